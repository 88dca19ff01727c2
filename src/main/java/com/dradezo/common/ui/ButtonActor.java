/*
 * Clickable image actor identified by a string id. It draws one TextureRegion with its own size,
 * scale and rotation around a centred origin, then draws its children over it. Clicks go through
 * ClickHighlightListener to an ItemSelectListener, and the size comes from the region's pixel size
 * until a caller sets another.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.listener.ClickHighlightListener;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;

public final class ButtonActor extends Group implements Identifiable {
    private String id;
    private String clickSound;
    private TextureRegion region;

    public ButtonActor(String regionName, String id) {
        // findRegion returns null for an unknown name, and setRegion then throws
        // NullPointerException, so the name must exist in the atlas or as a file.
        this(TextureManager.getInstance().findRegion(regionName), id);
    }

    public ButtonActor(TextureRegion textureRegion, String id) {
        this(textureRegion, id, null);
    }

    /**
     * soundName is not stored, and clickSound stays null, so clicks on these buttons play no
     * sound.
     */
    private ButtonActor(TextureRegion textureRegion, String id, String soundName) {
        this.id = id;
        this.clickSound = null;
        setRegion(textureRegion);
    }

    public final void setRegion(TextureRegion textureRegion) {
        this.region = textureRegion;
        // The actor is resized to the region's pixel size, replacing any earlier setSize.
        setSize(this.region.getRegionWidth(), this.region.getRegionHeight());
        // With a centred origin, scale and rotation pivot on the middle; setting a new region
        // centres the origin again for the new size.
        setOrigin(Align.center);
    }

    @Override
    public final String getId() {
        return this.id;
    }

    public final void setListener(ItemSelectListener itemSelectListener) {
        // clearListeners drops every earlier listener, so a button keeps one selection listener at
        // a time. A null listener leaves a button that only highlights.
        clearListeners();
        addListener(new ClickHighlightListener(this, itemSelectListener, this.clickSound));
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // The actor's colour, which ClickHighlightListener switches between grey and white, tints
        // the region, and its alpha is multiplied by the parent's.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(this.region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        super.draw(batch, parentAlpha);
    }
}
