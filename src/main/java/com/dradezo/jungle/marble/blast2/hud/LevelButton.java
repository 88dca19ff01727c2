/*
 * Draws one level tile for a level-select grid. A locked level shows a lock icon; an unlocked one
 * shows a star frame chosen by its score, with the level number drawn on top. The Level is looked
 * up once from LevelManager and read again on every draw, so changes to its lock state or score
 * appear without rebuilding the button.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.numbers.NumberActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.jungle.marble.blast2.level.Level;
import com.dradezo.jungle.marble.blast2.level.LevelManager;

public final class LevelButton extends Actor implements Identifiable {
  private NumberActor levelLabel;
  private Level level;
  private int levelNumber;
  private TextureRegion lockRegion;
  /**
   * Frames are indexed by score 0 to 3; draw uses level.getScore() directly as the index.
   */
  private TextureRegion[] starFrames = new TextureRegion[4];

  @SuppressWarnings("RedundantFieldInitialization")
  public LevelButton(int worldNum, int levelNum) {
    this.levelNumber = levelNum;
    levelLabel = new NumberActor("levelnumber");
    levelLabel.setCentered(true);
    levelLabel.setValue(levelNum);
    this.level = LevelManager.getInstance().getLevel(worldNum, levelNum);
    lockRegion = TextureManager.getInstance().findRegion("lock");
    starFrames[0] = TextureManager.getInstance().findRegion("star0");
    starFrames[1] = TextureManager.getInstance().findRegion("star1");
    starFrames[2] = TextureManager.getInstance().findRegion("star2");
    starFrames[3] = TextureManager.getInstance().findRegion("star3");

    // The size comes from star0 alone, and the lock and the other star frames are stretched to it.
    this.setSize(starFrames[0].getRegionWidth(), starFrames[0].getRegionHeight());
  }

  @Override
  public final String getId() {
    // The id is the level number as a decimal string, for example "7"; the world number is not
    // included.
    return "" + levelNumber;
  }

  @Override
  public final void draw(Batch batch, float parentAlpha) {
    Color color = this.getColor();
    // Alpha is multiplied by parentAlpha so fades applied to ancestors reach the tile.
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    TextureRegion region = this.lockRegion;
    if (!this.level.isLocked()) {
      region = this.starFrames[this.level.getScore()];
      // Touchability is switched here during drawing, so input follows the level's current lock
      // state.
      this.setTouchable(Touchable.enabled);
    } else {
      this.setTouchable(Touchable.disabled);
    }

    batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), this.getRotation());
    if (!this.level.isLocked()) {
      // The label sits at the tile's horizontal centre and 15 px below its vertical centre; it was
      // set to centred in the constructor.
      this.levelLabel.setPosition(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2 - 15);
      this.levelLabel.setColor(this.getColor());
      levelLabel.draw(batch, parentAlpha);
    }
  }
}
