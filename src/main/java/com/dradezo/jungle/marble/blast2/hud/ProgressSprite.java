/*
 * Shows part of a texture region as a bar whose drawn width is the distance between current and
 * target as a percentage of 100. The constructor copies the region's bounds and sets defaults of 0
 * and 100; setTarget changes the target and resets current to 0, and draw recomputes the source
 * rectangle every frame.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A ProgressSprite can be used like a Sprite, but draws only
 * a percentage of its region's width, like a progress bar.
 */
public final class ProgressSprite extends Actor {

  private Texture texture;

  private int regionX;

  private int regionY;

  private int regionWidth;

  private int regionHeight;

  private int srcWidth;

  private int srcHeight;

  private int current;

  private int startValue;

  private int target;

  private int maxValue;

  private int scaledWidth;

  private int scaledHeight;

  private float scaleX;

  private float scaleY;

  public ProgressSprite (TextureRegion region) {
    super();
    texture = region.getTexture();
    regionX = region.getRegionX();
    regionY = region.getRegionY();
    regionWidth = region.getRegionWidth();
    regionHeight = region.getRegionHeight();
    srcWidth = regionWidth;
    srcHeight = regionHeight;
    current = 0;
    startValue = 0;
    target = 100;
    maxValue = 100;

    scaledWidth = regionWidth;
    scaledHeight = regionHeight;
    // scaledWidth and scaledHeight equal the region size here, so both scale factors are 1 and the
    // drawn size matches the source size.
    scaleX = (float) scaledWidth / regionWidth;
    scaleY = (float) scaledHeight / regionHeight;
  }

  public final void setTarget (int value, int target) {
    this.current = 0;
    this.target = target;
  }

  @Override
  public final void draw (Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

    // Example: with current 0 and target 40 on a 200-wide region, srcWidth = 40 / 100 * 200 = 80,
    // so only the left 80 pixels are drawn; the height stays full because startValue 0 and
    // maxValue 100 give 100%.
    srcWidth = (int) ((Math.abs((current - target)) / 100f)
        * regionWidth);
    srcHeight = (int) ((Math.abs(startValue - maxValue) / 100f)
        * regionHeight);
    // With current at 0 this term adds nothing, so the source starts at the region's left edge.
    int texX = regionX + (int) ((current / 100f) * regionX);
    int texY = regionY + (int) ((startValue / 100f) * regionY);

    scaledWidth = (int) (scaleX * srcWidth);
    scaledHeight = (int) (scaleY * srcHeight);

    // Drawn at the actor's position with its origin at the bottom-left, no rotation and no
    // flipping.
    batch.draw(texture, getX(), getY(), 0f, 0f, scaledWidth, scaledHeight, 1f,
        1f, 0f, texX, texY, srcWidth, srcHeight, false, false);
  }
}
