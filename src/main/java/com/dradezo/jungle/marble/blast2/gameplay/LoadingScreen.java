/*
 * Shows a centred loading image that fades in and then out, and afterwards replaces itself with a
 * GameScreen for the world and level it was built with. The whole transition is an action sequence
 * started in show(), so render must keep calling stage.act for it to advance.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.BaseScreen;

public final class LoadingScreen extends BaseScreen {
    private Stage stage;
    private Image loadingImage;

    int world = 1;
    int level = 1;


    public LoadingScreen(int worldId, int levelId) {
        stage = new AdStage();
        world = worldId;
        level = levelId;

        loadingImage = new Image(TextureManager.getInstance().findRegion("loading"));
        // Centres the image in the AppConfig design size by offsetting it by half the spare width
        // and half the spare height.
        loadingImage.setPosition((AppConfig.width - loadingImage.getWidth()) / 2, (AppConfig.height - loadingImage.getHeight()) / 2);
        stage.addActor(loadingImage);
    }

    @Override
    public void show() {
        super.show();
        MarbleGame.instance.showNativeAd();
        // Alpha is reset to zero so every fade-in begins from invisible.
        loadingImage.getColor().a = 0.0f;
        loadingImage.addAction(Actions.sequence(Actions.fadeIn(0.75f), new Action() {
            @Override
            public boolean act(float delta) {
                // Returns true on its first call, so it ends at once and adds no pause between the
                // two fades.
                return true;
            }
        }, Actions.fadeOut(0.75f), new Action() {
            @Override
            public boolean act(float delta) {
                // Reached after about 1.5 s of fading (0.75 s in plus 0.75 s out); returning true
                // ends the sequence.
                MarbleGame.instance.setScreen(new GameScreen(world, level));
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
        stage.act();
        super.render(delta);
        stage.draw();

    }
}
