/*
 * Screen with empty lifecycle hooks, so subclasses override only what they need. render clears to
 * opaque black, so a subclass that calls super.render first draws on a cleared frame.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

/**
 * Base of the game's screens: nothing happens here but the clearing in render.
 */
public abstract class BaseScreen implements Screen {
    @Override
    public void show() {
    }

    /** Clears the screen to black. */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Only the colour buffer is cleared; depth and stencil are left as they are.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
