/*
 * Draws up to two rotated copies of one atlas region as aiming markers, one at a main point and
 * one at an alternate point, each placed and rotated by its own setter. Each point starts at (-1,
 * -1), which draw treats as hidden, so nothing shows until a setter gives it other coordinates.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.manager.TextureManager;

public final class AimIndicator extends Actor {

  private TextureManager atlas = null;

  private TextureRegion texture = null;

  private float pointX = -1f;

  private float pointY = -1f;

  private float pointRotation = 0f;

  private float altX = -1f;

  private float altY = -1f;

  private float altRotation = 0f;

  public AimIndicator () {
    super();

    atlas = TextureManager.getInstance();
    texture = atlas.findRegion("worldst1");
    // The size comes from the region and the origin is its center, so draw rotates each copy about
    // the region's middle.
    this.setSize(texture.getRegionWidth(), texture.getRegionHeight());
    this.setOrigin(Align.center);
  }

  public final void setPoint (float x, float y, float rotation) {
    pointX = x;
    pointY = y;
    pointRotation = rotation;
  }

  public final void setAltPoint (float x, float y, float rotation) {
    altX = x;
    altY = y;
    altRotation = rotation;
  }

  @Override
  public final void draw (Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

    // A point is skipped only when both coordinates equal -1, so (-1, 5) still draws. Coordinates
    // are shifted by 16 on each axis and do not use the actor's own position.
    if (pointX != -1 || pointY != -1) {
      batch.draw(texture, pointX - 16, pointY - 16, getOriginX(), getOriginY(),
          getWidth(), getHeight(), 1f, 1f, pointRotation);
    }
    if (altX != -1 || altY != -1) {
      batch.draw(texture, altX - 16, altY - 16, getOriginX(), getOriginY(),
          getWidth(), getHeight(), 1f, 1f, altRotation);
    }
  }
}
