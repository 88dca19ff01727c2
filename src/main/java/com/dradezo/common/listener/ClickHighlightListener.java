/*
 * Gives press feedback on a scene2d actor and reports a finished click. touchDown greys the
 * touched actor and all its descendants and may play a sound; touchUp restores white and, if the
 * release lands on that actor, passes the stored Identifiable to the ItemSelectListener.
 */
package com.dradezo.common.listener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.dradezo.common.manager.SoundManager;
import com.dradezo.common.ui.Identifiable;

public final class ClickHighlightListener extends InputListener {
    private Identifiable target;
    private String soundName;
    private ItemSelectListener listener;

    public ClickHighlightListener(Identifiable item, ItemSelectListener listener) {
        this(item, listener, null);
    }

    public ClickHighlightListener(Identifiable item, ItemSelectListener listener, String soundName) {
        target = item;
        this.listener = listener;
        this.soundName = soundName;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        tint(event.getTarget(), Color.GRAY);
        // A null or empty sound name plays nothing.
        if (this.soundName != null && this.soundName.length() > 0) {
            SoundManager.getInstance().playSound(this.soundName);
        }
        // Returning true claims the touch, which is what makes scene2d deliver the matching
        // touchUp to this listener.
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Only fire when the touch is released over the pressed actor
        if (event.getTarget().hit(x, y, true) != null && this.listener != null) {
            this.listener.onSelect(this.target);
        }
        // White is restored after the callback, whether or not it fired, so a release outside the
        // actor still clears the grey.
        tint(event.getTarget(), Color.WHITE);
    }

    /**
     * Recurses through Group children so nested actors darken with their parent. setColor replaces
     * the whole colour, so any earlier tint is lost.
     */
    private void tint(Actor actor, Color color) {
        actor.setColor(color);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                tint(child, color);
            }
        }
    }
}
