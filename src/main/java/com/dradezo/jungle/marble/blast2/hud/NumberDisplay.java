/*
 * Draws a non-negative integer as a row of digit images, looking up regions named base followed by
 * 0 to 9 in the shared texture manager. draw renders the stored value left-aligned at the actor's
 * position, while drawNumber can be called directly with any value and alignment.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class NumberDisplay extends Actor {

  private int value = 0;
  
  private boolean visible = false;

  /**
   * Indexed by digit value, so digits[7] is the region named base + "7".
   */
  private TextureRegion[] digits = new TextureRegion[10];

  public NumberDisplay (String base) {
    super();
    for (int i = 0; i < 10; i++) {
      digits[i] = TextureManager.getInstance().findRegion(base + i);
    }
  }
  
  public final void setValue (int value) {
    this.value = value;
  }
  
  /**
   * Widths are summed first so that, when centered is true, x can move left by half the total.
   * Example: 123 with 8-wide digits has width 24, so drawing starts 12 left of x.
   */
  public final void drawNumber (Batch batch, int value, float x, float y, boolean centered) {
    String disp = value + "";
    int width = 0;
    for (int i = 0; i < disp.length(); i++) {
      // Each character is parsed as one digit; the minus sign of a negative value would make
      // parseInt throw NumberFormatException.
      int digit = Integer.parseInt(disp.charAt(i) + "");
      width += digits[digit].getRegionWidth();
    }
    
    if (centered) {
      x -= width / 2f;
    }
    
    for (int i = 0; i < disp.length(); i++) {
      int digit = Integer.parseInt(disp.charAt(i) + "");
      batch.draw(digits[digit], x, y, digits[digit].getRegionWidth(), digits[digit].getRegionHeight());
      // Advancing by each region's own width lets digits of different widths sit flush against
      // each other.
      x += digits[digit].getRegionWidth();
    }
  }

  @Override
  public final void draw (Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    
    drawNumber(batch, value, getX(), getY(), false);
  }
}
