/*
 * Draws the shooter region across the full size of its parent group and adds no transform of its
 * own. Position comes from the actor, and size and rotation come from the parent.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

/**
 * The shooter's body: the "shooter" region drawn over the whole BallLauncher it belongs to, so it
 * takes the launcher's size and turns with it.
 */
public final class LauncherBase extends Actor {
    private TextureRegion region = TextureManager.getInstance().findRegion("shooter");

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        Color color = this.getColor();
        // Multiplying alpha by parentAlpha lets fades on the launcher group reach the drawing.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Width and height are read from the parent, so the actor must be in a group before it
        // draws.
        batch.draw(this.region, this.getX(), this.getY(), this.getParent().getWidth(), this.getParent().getHeight());
    }
}
