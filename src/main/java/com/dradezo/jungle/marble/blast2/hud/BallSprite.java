/*
 * A 44 by 44 ball actor that takes its texture from the atlas region nball plus its type and takes
 * its pose from a point on a path. placeAt reads x, y and rotation from the entry at index. It
 * hides the ball for indices below 5 or past the end of the path.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.manager.TextureManager;

public final class BallSprite extends Actor {

    private int slot = 0;

    private int ballType;

    private TextureRegion[] frames;

    private TextureManager assets = TextureManager.getInstance();

    private int index;

    public BallSprite(int type) {
        ballType = type;
        setBallType(ballType);
        setSize(44f, 44f);
        setOrigin(Align.center);
    }

    public int getBallType() { return ballType; }

    public void setBallType(int type) {
        ballType = type;
        // Cuts the region into 100 by 100 tiles and keeps only the first row as frames.
        frames = assets.findRegion("nball" + type).split(100, 100)[0];
    }

    public int getIndex() { return index; }

    /**
     * Each path entry holds x, y and rotation, in that order. For example, index 3, or an index
     * equal to path.size, hides the ball but still records index.
     */
    public void placeAt(int index, Array<Array<Float>> path) {

        this.index = index;

        if (index >= path.size || index < 5){
            setVisible(false);
            return;
        }

        setX(path.get(index).get(0));
        setY(path.get(index).get(1));
        setRotation(path.get(index).get(2));
        setVisible(true);
    }

    private float frameTime = 0f;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        frameTime += Gdx.graphics.getDeltaTime();
        if (frameTime >= 1/10f) {
            frameTime = 0f;
        }

        // The 100 pixel tile is drawn into the 44 by 44 actor size, shifted 2 units left and down,
        // and scaled and rotated about the centre origin.
        batch.draw(frames[0], getX() - 2f, getY() - 2f,
                        getOriginX(), getOriginY(),
                            getWidth(), getHeight(),
                                getScaleX(), getScaleY(),
                                    getRotation());

    }
}
