/*
 * Draws up to two copies of a worldhole texture, each at its own point and rotation set by
 * setFirstHole and setSecondHole. The actor's own position is not used for drawing. A point left
 * at -1, -1 counts as unset and is skipped.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.manager.TextureManager;

public final class WorldHole extends Actor {

    private TextureRegion region;

    /**
     * -1 in both coordinates marks an unset hole, and either coordinate differing from -1 is
     * enough to draw, so a hole at exactly (-1, -1) never draws.
     */
    private float x1 = -1f;
    private float y1 = -1f;
    private float rotation1 = 0f;

    private float x2 = -1f;
    private float y2 = -1f;
    private float rotation2 = 0f;

    public WorldHole(int type) {
        region = assets.findRegion("worldhole" + type);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    /**
     * Declared after the constructor, but Java runs field initialisers before the constructor
     * body, so the constructor can use it.
     */
    private TextureManager assets = TextureManager.getInstance();

    public void setFirstHole(float x, float y, float rotation) {
        x1 = x;
        y1 = y;
        rotation1 = rotation;
    }

    public void setSecondHole(float x, float y, float rotation) {
        x2 = x;
        y2 = y;
        rotation2 = rotation;
    }

    /**
     * Each hole is drawn RADIUS units left of and below its point: a hole set at (200, 100) is
     * drawn from (185, 85).
     */
    static final float RADIUS = 15f;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (x1 != -1f || y1 != -1f) {
            batch.draw(region, x1 - RADIUS, y1 - RADIUS,
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    1f, 1f, rotation1);
        }

        if (x2 != -1f || y2 != -1f) {
            batch.draw(region, x2 - RADIUS, y2 - RADIUS,
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    1f, 1f, rotation2);
        }
    }
}
