/*
 * Plays a one-shot bomb explosion from the ballbomb strip, cut into 150 by 150 frames at 0.06
 * seconds each. The animation is centred over a 44 pixel ball at the actor's position, and the
 * actor removes itself from its parent once the animation has finished.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class BombAnimation extends Actor {

    private Animation animation;

    private float stateTime = 0f;

    private TextureRegion[] frames;

    private boolean finished = true;

    private float offsetX = 0f;
    private float offsetY = 0f;

    public BombAnimation() {
        frames = TextureManager.getInstance().findRegion("ballbomb").split(150, 150)[0];
        animation = new Animation(0.06f, frames);
        // Integer arithmetic: a 150 pixel frame gives (150 - 44) / 2 = 53, which lines the frame's
        // centre up with the centre of a 44 pixel ball.
        offsetX = (frames[0].getRegionWidth() - 44) / 2;
        offsetY = (frames[0].getRegionHeight() - 44) / 2;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Time advances only while draw runs, so a hidden actor does not move through its frames.
        stateTime += Gdx.graphics.getDeltaTime();

        TextureRegion frame = (TextureRegion)animation.getKeyFrame(stateTime);

        batch.draw(frame, getX() - offsetX, getY() - offsetY, frame.getRegionWidth(), frame.getRegionHeight());

        finished = animation.isAnimationFinished(stateTime);

        if (finished) remove();
    }
}
