/*
 * Base for dialogs that start hidden and, when shown, move to the top of their parent's draw order
 * and take touches meant for anything beneath. Subclasses can draw extra content in drawContent,
 * which runs before the children.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class OverlayGroup extends Group {
    public OverlayGroup() {
        // setZIndex has no effect before the group has a parent, so show sets it again after the
        // overlay has been added.
        setZIndex(Integer.MAX_VALUE);
        hide();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawContent(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    protected void drawContent(Batch batch, float parentAlpha) {
    }

    // While shown, swallows touches that miss every child so nothing below the overlay receives them
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        return hit != null || !isVisible() ? hit : this;
    }

    protected void show() {
        setZIndex(Integer.MAX_VALUE);
        setVisible(true);
    }

    protected void hide() {
        setVisible(false);
    }
}
