/*
 * Lets the player pick a world from a paged strip holding world 1, world 2 and a placeholder page,
 * with back and sound buttons and the current page's title drawn over the stage. show() asks
 * LevelManager again each time the screen appears: a world that passes its completion check gets
 * its normal image, a listener and touch input, and its first level is unlocked, while the others
 * get the dimmed image and no input. onPageChanged swaps the title region, render draws it, and
 * onSelect opens a LevelSelectScreen at level 1 of the chosen world, returns to the main menu
 * instance, or toggles and saves sound.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.BaseScreen;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.PageListener;
import com.dradezo.common.ui.PagedScrollPane;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;
import com.dradezo.jungle.marble.blast2.level.LevelManager;

public final class WorldSelectScreen extends BaseScreen implements ItemSelectListener, PageListener {

    private Preferences prefs;
    private TextureRegion titleRegion;
    private TextureRegion bgRegion;
    private TextureRegion soundOnRegion;
    private TextureRegion soundOffRegion;
    private TextureManager assets;
    private AdStage stage;
    private Table rootTable;
    private PagedScrollPane pager;
    private ButtonActor world1Button;
    private ButtonActor world2Button;
    private ButtonActor world3Button;
    private ButtonActor world4Button;
    private ButtonActor world5Button;
    private ButtonActor backButton;
    private ButtonActor soundButton;

    /**
     * Assigned at the end of the constructor; LevelSelectScreen's back button returns to this
     * object.
     */
    public static WorldSelectScreen instance;

    public WorldSelectScreen() {
        prefs = MarbleGame.instance.getSettings();
        assets = TextureManager.getInstance();
        // The back key leads to the existing MainMenuScreen instance.
        stage = new AdStage() {

            @Override
            public void onBackPressed() {
                MarbleGame.instance.setScreen(MainMenuScreen.instance);
            }
        };

        // Starts on world 1's title to match the first page; onPageChanged replaces it as pages
        // change.
        titleRegion = assets.findRegion("world1title");
        bgRegion = assets.findRegion("levelbg");

        soundOnRegion = assets.findRegion("soundon");
        soundOffRegion = assets.findRegion("soundoff");

        rootTable = new Table();
        stage.addActor(rootTable);
        rootTable.setFillParent(true);
        rootTable.setBackground(new TextureRegionDrawable(bgRegion));
        pager = new PagedScrollPane(this);
        pager.setFlingTime(0.1f);
        pager.applySpacing(50.0f);
        pager.setScrollbarsOnTop(true);

        world1Button = new ButtonActor(assets.findRegion("world1"), "world1btn");
        world2Button = new ButtonActor(assets.findRegion("world2"), "world2btn");
        world3Button = new ButtonActor(assets.findRegion("world3"), "world3btn");
        world4Button = new ButtonActor(assets.findRegion("world4"), "world4btn");
        // The fifth button uses the placeholder image, and show() keeps it untouchable.
        world5Button = new ButtonActor(assets.findRegion("noworld"), "world5btn");

        Table page1Table = new Table();
        // Only the first and last pages get 400 of outer padding, on the left and right sides,
        // which holds the first and last buttons away from the ends of the strip.
        page1Table.pad(0, 400, 0, 50);
        Table page2Table = new Table();
        page2Table.pad(0, 50, 0, 50);
        Table page3Table = new Table();
        page3Table.pad(0, 50, 0, 50);
        Table page4Table = new Table();
        page4Table.pad(0, 50, 0, 50);
        Table page5Table = new Table();
        page5Table.pad(0, 50, 0, 400);

        page1Table.add(world1Button);
        page2Table.add(world2Button);
        page3Table.add(world3Button);
        page4Table.add(world4Button);
        page5Table.add(world5Button);

        // only worlds 1 and 2 and the placeholder page are shown
        pager.addPage(page1Table);
        pager.addPage(page2Table);
        // page5Table becomes the third page, index 2, in the page numbers passed to onPageChanged.
        pager.addPage(page5Table);

        rootTable.add(pager).expand().fill();


        backButton = new ButtonActor(assets.findRegion("backbtn"), "backBtn");
        backButton.setPosition(100, 50);
        backButton.setListener(this);
        stage.addActor(backButton);

        if (SoundManager.getInstance().isEnabled()) {
            soundButton = new ButtonActor(soundOffRegion,"btnSound");
        } else {
            soundButton = new ButtonActor(soundOnRegion,"btnSound");
        }
        soundButton.setListener(this);
        soundButton.setPosition(1180, 640);
        stage.addActor(soundButton);
        instance = this;
    }

    @Override
    public void show() {
        super.show();
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);

        Gdx.input.setInputProcessor(multiplexer);
        // Stops the platform from acting on the back key itself, so the key reaches the stage.
        Gdx.input.setCatchBackKey(true);
        MarbleGame.instance.showNativeAd();
        MarbleGame.instance.showBannerAd();

        // World 1 is selectable on every show; its listener is set again each time.
        world1Button.setListener(this);

        // Checked on every show, so a world that passes this check during play is opened when the
        // player returns here.
        if (LevelManager.getInstance().isWorldCompleted(2)) {
            world2Button.setRegion(assets.findRegion("world2"));
            world2Button.setListener(this);
            world2Button.setTouchable(Touchable.enabled);
            // Also clears the lock on level 1 of world 2 in LevelManager.
            LevelManager.getInstance().getLevel(2, 1).setLocked(false);
        } else {
            world2Button.setRegion(assets.findRegion("world2off"));
            // clearListeners drops a listener that an earlier show may have set, and disabled
            // touch stops taps from reaching the button at all.
            world2Button.clearListeners();
            world2Button.setTouchable(Touchable.disabled);
        }

        if (LevelManager.getInstance().isWorldCompleted(3)) {
            world3Button.setRegion(assets.findRegion("world3"));
            world3Button.setListener(this);
            world3Button.setTouchable(Touchable.enabled);
            LevelManager.getInstance().getLevel(3, 1).setLocked(false);
        } else {
            world3Button.setRegion(assets.findRegion("world3off"));
            world3Button.clearListeners();
            world3Button.setTouchable(Touchable.disabled);
        }

        if (LevelManager.getInstance().isWorldCompleted(4)) {
            world4Button.setRegion(assets.findRegion("world4"));
            world4Button.setListener(this);
            world4Button.setTouchable(Touchable.enabled);
            LevelManager.getInstance().getLevel(4, 1).setLocked(false);
        } else {
            world4Button.setRegion(assets.findRegion("world4off"));
            world4Button.clearListeners();
            world4Button.setTouchable(Touchable.disabled);
        }

        world5Button.setTouchable(Touchable.disabled);

        MarbleGame.instance.requestAds();
        // Re-synced on each show because the SoundManager state is shared with the other screens'
        // toggles.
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
    public void onPageChanged(int page) {
        // Pages map to title regions by index; the world-count test runs last, so it wins a tie:
        // with a count of 2, page 2 shows "noworldtitle".
        if (page == 0) {
            titleRegion = assets.findRegion("world1title");
        }
        if (page == 1) {
            titleRegion = assets.findRegion("world2title");
        }
        if (page == 2) {
            titleRegion = assets.findRegion("world3title");
        }
        if (page == 3) {
            titleRegion = assets.findRegion("world4title");
        }
        if (page == LevelManager.getInstance().getWorldCount()) {
            titleRegion = assets.findRegion("noworldtitle");
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The stage is drawn before it acts, and the title goes down afterwards in a separate pass
        // so it lies above the actors.
        stage.draw();
        stage.act();
        Batch batch = stage.getBatch();
        // Reset to white so a tint left on the batch does not shade the title.
        batch.setColor(Color.WHITE);
        batch.begin();
        batch.draw(titleRegion, 390, 560, titleRegion.getRegionWidth(), titleRegion.getRegionHeight());
        batch.end();
    }

    @Override
    public void onSelect(Identifiable actor) {
        if ("world1btn".equals(actor.getId())) {
            // Every world opens at level 1, so the level pager starts on its first page.
            MarbleGame.instance.setScreen(new LevelSelectScreen(1, 1));
        }
        if ("world2btn".equals(actor.getId())) {
            MarbleGame.instance.setScreen(new LevelSelectScreen(2, 1));
        }
        if ("world3btn".equals(actor.getId())) {
            MarbleGame.instance.setScreen(new LevelSelectScreen(3, 1));
        }
        if ("world4btn".equals(actor.getId())) {
            MarbleGame.instance.setScreen(new LevelSelectScreen(4, 1));
        }
        if ("backBtn".equals(actor.getId())) {
            MarbleGame.instance.setScreen(MainMenuScreen.instance);
        }


        // Matched by reference; the toggle flips SoundManager, starts the background music when
        // turning sound on, and swaps the icon.
        if (actor == soundButton) {
            if (SoundManager.getInstance().isEnabled()) {
                SoundManager.getInstance().setEnabled(false);
                soundButton.setRegion(soundOnRegion);
            } else {
                SoundManager.getInstance().setEnabled(true);
                SoundManager.getInstance().playBgMusic();
                soundButton.setRegion(soundOffRegion);
            }
            // Written and flushed at once so the choice is in storage before the player leaves the
            // screen.
            prefs.putBoolean("SoundOn", SoundManager.enabled);
            prefs.flush();
        }
    }
}
