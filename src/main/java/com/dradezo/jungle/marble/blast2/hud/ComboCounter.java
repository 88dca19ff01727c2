/*
 * Draws a combo box with one digit to its right. The digit strip fnum is split into ten equal
 * columns, and count picks the column.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class ComboCounter extends Actor {

    private TextureRegion[] digits;
    private TextureRegion box;
    private int count = 0;

    public ComboCounter(int combo) {

        // count indexes digits directly, so it must be 0 to 9; any other value throws
        // ArrayIndexOutOfBoundsException when drawn.
        count = combo;

        box = TextureManager.getInstance().findRegion("combox");

        final TextureRegion digitStrip = TextureManager.getInstance().findRegion("fnum");
        digits = digitStrip.split(digitStrip.getRegionWidth()/ 10, digitStrip.getRegionHeight())[0];
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        batch.draw(box, getX(), getY(),
                            getOriginX(), getOriginY(),
                                box.getRegionWidth(), box.getRegionHeight(),
                                    getScaleX(), getScaleY(), getRotation());

        // The digit sits 10 units past the scaled box: a box 120 wide at scale 1.5 puts it at x +
        // 190.
        batch.draw(digits[count], getX() + box.getRegionWidth() * getScaleX() + 10, getY(),
                            getOriginX(), getOriginY(),
                                digits[count].getRegionWidth(), digits[count].getRegionHeight(),
                                        getScaleX(), getScaleY(), getRotation());
    }
}
