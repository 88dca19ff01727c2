/*
 * Draws a ball-selection marker at the actor's position, using the selected or the unselected
 * atlas region according to the flag set by setSelected.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class BallSelector extends Actor {

    private TextureRegion selectedRegion;
    private TextureRegion unselectedRegion;
    private boolean selected = false;

    public BallSelector() {
        TextureManager assets = TextureManager.getInstance();
        selectedRegion = assets.findRegion("ballsel");
        unselectedRegion = assets.findRegion("ballunsel");
    };

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        // The tint is the actor's colour with its alpha scaled by the parent's, so a fade on a
        // parent also fades the marker. Regions draw at their own size, ignoring scale and
        // rotation.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (selected) {
            batch.draw(selectedRegion, getX(), getY());
        } else {
            batch.draw(unselectedRegion, getX(), getY());
        }
    }
}
