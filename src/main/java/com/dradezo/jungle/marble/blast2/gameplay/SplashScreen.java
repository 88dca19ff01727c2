/*
 * Shows a logo on a white background that fades in over 0.5 s, holds for 1.5 s, and then replaces
 * itself with a new MainMenuScreen. The timing lives in an action sequence started in show(),
 * which render advances by calling stage.act every frame.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.BaseScreen;

public final class SplashScreen extends BaseScreen {
    private Stage stage;
    private Image logo;

    public SplashScreen() {
        stage = new AdStage();

        logo = new Image(TextureManager.getInstance().findRegion("dradezo.png"));
        // Align.center places the logo's centre, not its corner, at the point 30 units above the
        // middle of the design area.
        logo.setPosition(AppConfig.width / 2, AppConfig.height / 2 + 30, Align.center);
        stage.addActor(logo);
    }

    @Override
    public void show() {
        super.show();
        MarbleGame.instance.showNativeAd();
        // Alpha starts at zero so the fade-in begins from invisible.
        logo.getColor().a = 0.0f;
        logo.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(1.5f), new Action() {

            @Override
            public boolean act(float delta) {
                // Runs about 2 s after show(), then returns true so the sequence finishes.
                MarbleGame.instance.setScreen(new MainMenuScreen());
                return true;
            }
        }));
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void render(float delta) {
        // Cleared to opaque white every frame before the stage draws over it.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }
}
