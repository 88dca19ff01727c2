/*
 * Level-failed overlay with a title, menu and retry buttons and a row of icon ads, drawn over a
 * full-screen shadow. Retry first goes through GameScreen.showFullAd, and it hides and retries
 * only inside that call's callback. Menu hides at once and opens level selection for the stored
 * level. Each hide also asks the game to show the native ad.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.ui.AdIconGroup;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.OverlayGroup;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LevelSelectScreen;
import com.dradezo.jungle.marble.blast2.level.Level;

public final class FailScreen extends OverlayGroup implements ItemSelectListener {
    private TextureRegion background;
    private TextureManager assets = TextureManager.getInstance();

    /**
     * onSelect compares these by reference to tell which button was pressed.
     */
    ButtonActor menuButton;
    ButtonActor retryButton;
    AdIconGroup adBar;
    /**
     * Must be set through setLevel before the menu button is pressed, since onSelect reads its
     * world and level number.
     */
    Level level;

    /**
     * Points to the most recently constructed instance.
     */
    public static FailScreen instance;

    public FailScreen() {
        background = assets.findRegion("shadowbg");

        Image title = new Image(assets.findRegion("failtitle"));
        title.setPosition(0, 200f);

        addActor(title);

        menuButton = new ButtonActor(assets.findRegion("menubtn"), "menubtn");
        menuButton.setListener(this);
        menuButton.setPosition(95f, 10f);
        addActor(menuButton);

        retryButton = new ButtonActor(assets.findRegion("retrybtn"), "retrybtn");
        retryButton.setListener(this);
        // Retry sits 60 units right of menu: with menu at 95 and 200 wide, retry lands at 355.
        retryButton.setPosition(menuButton.getX() + menuButton.getWidth() + 60f, 10f);
        addActor(retryButton);

        // A row layout with spacing 50, logged under gameover, and centred below the title: a
        // title 600 wide and a bar 400 wide give x 100.
        adBar = new AdIconGroup(2, "gameover", 50);
        adBar.setPosition((title.getWidth() - adBar.getWidth()) / 2f, -150f);
        addActor(adBar);

        instance = this;
    }

    @Override
    public void show() {
        setVisible(true);
        // Each button waits and then fades to full alpha, retry later and more slowly than menu;
        // show does not set a starting alpha itself.
        menuButton.addAction(Actions.delay(0.2f, Actions.alpha(1f, 0.2f, Interpolation.circle)));
        retryButton.addAction(Actions.delay(0.4f, Actions.alpha(1f, 0.4f, Interpolation.circle)));
    }

    @Override
    public void hide() {
        super.hide();
        // Every hide, from retry or menu alike, also calls showNativeAd.
        MarbleGame.instance.showNativeAd();
    }

    @Override
    protected void drawContent(Batch batch, float parentAlpha) {
        super.drawContent(batch, parentAlpha);

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Stretched over the whole virtual screen size.
        batch.draw(background, 0, 0, AppConfig.width, AppConfig.height);
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public void onSelect(Identifiable from) {
        if (retryButton == from) {
             // Hiding and closing the menu wait for showFullAd to invoke the callback tagged
             // "PauseDialog".
             GameScreen.instance.showFullAd(new Callback() {
                    @Override
                    public void invoke() {
                        hide();
                        GameScreen.instance.retryLevel();
                    }
                }, "PauseDialog");
        }
        if (menuButton == from) {
            hide();
            MarbleGame.instance.setScreen(new LevelSelectScreen(level.getWorld(), level.getLevelNum()));
        }
    }
}
