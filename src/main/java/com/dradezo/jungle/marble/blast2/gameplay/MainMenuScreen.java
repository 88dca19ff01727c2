/*
 * Builds the main menu with a background, title, play, rate and sound buttons and a group of icon
 * ads, and restores saved progress and the sound setting when constructed. The constructor also
 * counts menu creations in preferences and asks for a full-screen ad on every creation after the
 * first. onSelect routes taps to a new WorldSelectScreen, to the app rating flow, or to a sound
 * toggle saved under "SoundOn". Other screens come back through the static instance, so
 * constructor work runs once per creation while show() runs on every return.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdIconGroup;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.BaseScreen;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;
import com.dradezo.jungle.marble.blast2.level.LevelManager;

public final class MainMenuScreen extends BaseScreen implements ItemSelectListener {
    private TextureManager assets;
    private AdStage stage;
    private Preferences prefs;
    private ButtonActor playButton;
    private ButtonActor rateButton;
    private ButtonActor helpButton;
    private ButtonActor soundButton;
    private AdIconGroup iconAds;

    private TextureRegion soundOnRegion;
    private TextureRegion soundOffRegion;

    /**
     * Assigned at the end of the constructor; the back actions of the selection screens navigate
     * to this object.
     */
    public static MainMenuScreen instance;

    public MainMenuScreen() {
        assets = TextureManager.getInstance();
        prefs = MarbleGame.instance.getSettings();
        // Saved progress is loaded before WorldSelectScreen asks LevelManager which worlds are
        // complete.
        LevelManager.getInstance().loadProgress();

        // The static flag is set from the saved value, defaulting to on, before the first
        // getInstance() call below.
        SoundManager.enabled = prefs.getBoolean("SoundOn", true);
        SoundManager.getInstance();
        stage = new AdStage();

        // The callback passed here shows the banner ad again.
        stage.setExitCallback(true, null, new Callback() {
            @Override
            public void invoke() {
                MarbleGame.instance.showBannerAd();
            }
        });


        SoundManager.getInstance().playBgMusic();


        soundOnRegion = assets.findRegion("soundon");
        soundOffRegion = assets.findRegion("soundoff");

        Image backgroundImage = new Image(assets.findRegion("mainbg"));
        backgroundImage.setPosition(0, 0);
        stage.addActor(backgroundImage);

        Image titleImage = new Image((assets.findRegion("maintitle")));
        // Centred on the stage width at a fixed height; the buttons below use the same centring,
        // stacked at y = 340, 230 and 130.
        titleImage.setPosition((stage.getWidth() - titleImage.getWidth()) / 2, 410);
        stage.addActor(titleImage);

        playButton = new ButtonActor(assets.findRegion("playbtn"), "start");
        playButton.setListener(this);
        playButton.setPosition((stage.getWidth() - playButton.getWidth()) / 2, 340);
        stage.addActor(playButton);

        rateButton = new ButtonActor(assets.findRegion("ratebtn"), "rate");
        rateButton.setListener(this);
        rateButton.setPosition((stage.getWidth() - rateButton.getWidth()) / 2, 230);
        stage.addActor(rateButton);

        helpButton = new ButtonActor(assets.findRegion("helpbtn"), "help");
        helpButton.setListener(this);
        helpButton.setPosition((stage.getWidth() - helpButton.getWidth()) / 2, 130);

        if (SoundManager.getInstance().isEnabled()) {
            soundButton = new ButtonActor(soundOffRegion,"btnSound");
        } else {
            soundButton = new ButtonActor(soundOnRegion,"btnSound");
        }
        soundButton.setListener(this);
        soundButton.setPosition(1180, 640);
        stage.addActor(soundButton);

        iconAds = new AdIconGroup(1, "main", 40);
        iconAds.setPosition(1140, 100);
        stage.addActor(iconAds);

        // a full-screen ad is shown on every menu creation except the first
        Gdx.app.log("fullAd", "adCount:" + prefs.getInteger("adCount", 0));
        if (prefs.getInteger("adCount", 0) > 0) {
            stage.showFullAdNow(new Callback() {
                @Override
                public void invoke() {
                    MarbleGame.instance.showBannerAd();
                }
            }, "Home");
        }
        // The counter is read before it is increased, so the first creation sees 0, shows no full
        // ad and stores 1; flushing at once keeps the count across restarts.
        prefs.putInteger("adCount", prefs.getInteger("adCount", 0) + 1);
        prefs.flush();
        instance = this;
    }


    @Override
    public void show() {
        super.show();
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);

        Gdx.input.setInputProcessor(multiplexer);
        Gdx.input.setCatchBackKey(true);
        MarbleGame.instance.showNativeAd();
        MarbleGame.instance.hideBannerAd();
        MarbleGame.instance.requestAds();
        // The icon-ad refresh and the banner are skipped while a full-screen ad is up.
        if (!stage.isAdShowing()) {
            iconAds.refresh();
            MarbleGame.instance.showBannerAd();
        }

        // Re-synced on each show since the other screens share and toggle the same SoundManager
        // state.
        if (SoundManager.getInstance().isEnabled()) {
            soundButton.setRegion(soundOffRegion);
        } else {
            soundButton.setRegion(soundOnRegion);
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        stage.act();
        stage.draw();

    }

    @Override
    public void onSelect(Identifiable actor) {
        // The checks are separate ifs, but "start", "rate" and the sound button never match the
        // same actor, so at most one branch runs per tap.
        if ("start".equals(actor.getId())) {
            MarbleGame.instance.setScreen(new WorldSelectScreen());
        }
        if ("rate".equals(actor.getId())) {
            MarbleGame.instance.rateApp();
        }
        // Matched by reference; the toggle flips SoundManager, starts the background music when
        // turning sound on, swaps the icon, then writes and flushes the flag.
        if (actor == soundButton) {

            if (SoundManager.getInstance().isEnabled()) {
                SoundManager.getInstance().setEnabled(false);
                soundButton.setRegion(soundOnRegion);
            } else {
                SoundManager.getInstance().setEnabled(true);
                SoundManager.getInstance().playBgMusic();
                soundButton.setRegion(soundOffRegion);
            }
            prefs.putBoolean("SoundOn", SoundManager.enabled);
            prefs.flush();
        }

    }
}
