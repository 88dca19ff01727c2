/*
 * Draws the "lv" icon at the actor's position with the score number beside it through
 * NumberDisplay. setScore also repositions the actor according to how many digits the score has.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class ScoreActor extends Actor {
  private TextureManager assets = TextureManager.getInstance();
  private int score = 0;
  private TextureRegion scoreIcon = assets.findRegion("lv");
  private NumberDisplay scoreFont = new NumberDisplay("scorenum");

  public final void setScore(int score) {
    this.score = score;
    // A single-digit score is placed 10 px further right: 9 goes at x 82, while 10 goes at x 72.
    if (score < 10) {
      this.setPosition(82, 671);
    } else {
      this.setPosition(72, 671);
    }
  }

  @Override
  public final void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = this.getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    batch.draw(scoreIcon, this.getX(), this.getY());
    // The number starts 45 px right of the icon's left edge and 1 px above its bottom.
    scoreFont.drawNumber(batch, this.score, 44 + 1 + this.getX(), this.getY() + 1, false);
  }
}
