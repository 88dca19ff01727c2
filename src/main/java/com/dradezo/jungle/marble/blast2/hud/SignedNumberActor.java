/*
 * Draws an integer as a sign glyph followed by digit glyphs cut from the "fnum" strip, centred
 * horizontally on the actor's x. A first pass over the digits measures the total width, and a
 * second pass draws each glyph. Both passes scale widths by scaleX and heights by scaleY.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class SignedNumberActor extends Actor {
  /**
   * The first row of 40×60 cells is kept; digit d uses cell d, so the strip must provide cells 0
   * through 9.
   */
  private TextureRegion[] digitRegions = TextureManager.getInstance().findRegion("fnum").split(40, 60)[0];
  private TextureRegion plusRegion = TextureManager.getInstance().findRegion("plus");
  private TextureRegion minusRegion = TextureManager.getInstance().findRegion("jian");
  private TextureRegion signRegion;
  private int value;

  public final void setValue(int value) {
    this.value = value;
  }

  @Override
  public final void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = this.getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    String valueString = "";

    // Zero takes the plus sign. A negative value draws its magnitude after the minus sign, so -25
    // becomes minus, 2, 5.
    if (this.value >= 0) {
      signRegion = plusRegion;
      valueString = "" + this.value;
    }
    if (this.value < 0) {
      signRegion = minusRegion;
      valueString = "" + (-this.value);
    }

    float x = this.getX();
    float width = 0.0F;
    for (int i = 0; i < valueString.length(); i++) {
      TextureRegion digitRegion = digitRegions[Integer.parseInt("" + valueString.charAt(i))];
      width += digitRegion.getRegionWidth() * this.getScaleX();
    }

    float signPartWidth = signRegion.getRegionWidth() * this.getScaleX();
    // The start is shifted left by half the total width. With a 30 px sign, two 40 px digits,
    // scale 1 and x 100, drawing starts at 100 − 55 = 45.
    x = x - (signPartWidth + width) / 2.0F;
    // y is the shared bottom edge; the sign and the digits are aligned at the bottom, not centred
    // vertically.
    batch.draw(signRegion, x, this.getY(), signPartWidth, signRegion.getRegionHeight() * this.getScaleY());
    x += signPartWidth;

    for (int i = 0; i < valueString.length(); i++) {
      TextureRegion digitRegion = digitRegions[Integer.parseInt("" + valueString.charAt(i))];
      float w = digitRegion.getRegionWidth() * this.getScaleX();
      float h = digitRegion.getRegionHeight() * this.getScaleY();
      batch.draw(digitRegion, x, this.getY(), w, h);
      x += digitRegion.getRegionWidth() * this.getScaleX();
    }
  }
}
