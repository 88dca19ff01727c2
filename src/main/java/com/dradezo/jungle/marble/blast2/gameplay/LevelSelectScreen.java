/*
 * Shows the level grid for one world: thirty level buttons split over three swipeable pages, page
 * dots, a back button and a sound toggle, with the world's title drawn over everything each frame.
 * Taps reach onSelect, which starts a LoadingScreen for the chosen level, returns to the shared
 * WorldSelectScreen instance, or flips the shared SoundManager state and saves it. Page swipes
 * reach onPageChanged, which lights the dot for the current page. The constructor schedules a
 * short delayed scroll so the pager opens on the page holding the requested level.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.listener.ClickHighlightListener;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.BaseScreen;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.PageListener;
import com.dradezo.common.ui.PagedScrollPane;
import com.dradezo.jungle.marble.blast2.hud.BallSelector;
import com.dradezo.jungle.marble.blast2.hud.LevelButton;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;

public final class LevelSelectScreen extends BaseScreen implements ItemSelectListener, PageListener {

    /**
     * Read when the object is built, so MarbleGame.instance must already exist; the sound choice
     * is written here under "SoundOn".
     */
    private Preferences prefs = MarbleGame.instance.getSettings();

    private TextureManager assets;
    private AdStage stage;

    private TextureRegion titleRegion;
    private TextureRegion bgRegion;
    private TextureRegion soundOnRegion;
    private TextureRegion soundOffRegion;

    private Table rootTable;
    private PagedScrollPane pager;
    /**
     * Indicator dots indexed by page number; the constructor fills indexes 0 to 2, one per page.
     */
    private BallSelector[] pageDots = new BallSelector[4];
    private ButtonActor backButton;
    private ButtonActor soundButton;

    /**
     * World number handed to each LoadingScreen, taken from worldId in the constructor.
     */
    private int world = 1;

    public static LevelSelectScreen instance;


    public LevelSelectScreen(final int worldId, final int levelId) {


        world = worldId;
        assets = TextureManager.getInstance();
        // The back key returns to the existing MainMenuScreen instance rather than building a new
        // menu.
        stage = new AdStage() {

            @Override
            public void onBackPressed() {
                MarbleGame.instance.setScreen(MainMenuScreen.instance);
            }
        };

        // The title region name is built from the world number; world 3 gives "world3title".
        titleRegion = assets.findRegion("world" + worldId + "title");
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

        // three pages of 2 rows x 5 level buttons
        int level = 1;
        // level keeps counting across pages, so the first button on page index 1 is level 11 and
        // the last on page index 2 is level 30.
        for (int i = 0; i < 3; i++) {
            Table pageTable = new Table();
            // Each page is padded 130 at the bottom and aligned to the bottom, leaving room under
            // the rows for the dots at y = 110.
            pageTable.pad(0, 70, 130, 60);
            pageTable.bottom();
            pageTable.defaults().pad(0, 40, 40, 40);

            for (int j = 0; j < 2; j++) {
                pageTable.row();
                for (int k = 0; k < 5; k++) {
                    final LevelButton button = new LevelButton(worldId, level);
                    // The button adds no listener itself, so the ClickHighlightListener added next
                    // is the only route from a tap to onSelect.
                    button.clearListeners();

                    button.addListener(new ClickHighlightListener(button, LevelSelectScreen.this));

                    pageTable.add(button);
                    // Numbers run left to right, row by row; after all loops level holds 31.
                    level++;
                }
            }

            pager.addPage(pageTable);
            pageDots[i] = new BallSelector();
            // Dots sit 80 units apart from x = 540, at 540, 620 and 700.
            pageDots[i].setPosition(540 + i * 80, 110);
            stage.addActor(pageDots[i]);

        }

        rootTable.add(pager).expand().fill();
        pageDots[0].setSelected(true);

        backButton = new ButtonActor(assets.findRegion("backbtn"), "backBtn");
        backButton.setPosition(100, 50);
        backButton.setListener(this);
        stage.addActor(backButton);


        // While sound is enabled the toggle carries soundOffRegion, and soundOnRegion while it is
        // disabled; show() and onSelect keep the same pairing.
        if (SoundManager.getInstance().isEnabled()) {
            soundButton = new ButtonActor(soundOffRegion,"btnSound");
        } else {
            soundButton = new ButtonActor(soundOnRegion,"btnSound");
        }
        soundButton.setListener(this);
        soundButton.setPosition(1180, 640);
        stage.addActor(soundButton);
        instance = this;

        // jump to the page holding the requested level once the layout is ready
        stage.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Ten levels per page, so integer division picks the page: level 14 gives (14 - 1)
                // / 10 = 1, the second page, and level 10 gives 0, the first.
                pager.scrollToPage((levelId-1)/10, false);
            }
        })));
    }

    @Override
    public void onPageChanged(int pageNum) {
        // A page number outside 0 to 2 changes no dot.
        if (pageNum == 0) {
            pageDots[0].setSelected(true);
            pageDots[1].setSelected(false);
            pageDots[2].setSelected(false);
        }
        if (pageNum == 1) {
            pageDots[0].setSelected(false);
            pageDots[1].setSelected(true);
            pageDots[2].setSelected(false);
        }
        if (pageNum == 2  ) {
            pageDots[0].setSelected(false);
            pageDots[1].setSelected(false);
            pageDots[2].setSelected(true);
        }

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
        MarbleGame.instance.requestAds();

        // Re-synced on each show because the SoundManager state is shared with the toggles on the
        // other screens.
        if (SoundManager.getInstance().isEnabled()) {
            soundButton.setRegion(soundOffRegion);
        } else {
            soundButton.setRegion(soundOnRegion);
        }

    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres the camera on the resized viewport.
        stage.getViewport().update(width, height, true);
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        // Acting before drawing lets actions, including the delayed scroll, take effect in the
        // same frame.
        stage.act();
        stage.draw();

        Batch batch = stage.getBatch();
        // The title is drawn in its own pass after the stage, so it lies above every actor; the
        // colour is reset to white so a tint left on the batch does not shade it.
        batch.setColor(Color.WHITE);
        batch.begin();
        batch.draw(titleRegion, 390, 560, titleRegion.getRegionWidth(), titleRegion.getRegionHeight());
        batch.end();

    }

    @Override
    public void onSelect(Identifiable actor) {
        // Matched by reference; a tap while enabled turns sound off, otherwise it turns sound on
        // and starts the background music, and the icon swaps either way.
        if (actor == soundButton) {
            if (SoundManager.getInstance().isEnabled()) {
                SoundManager.getInstance().setEnabled(false);
                soundButton.setRegion(soundOnRegion);
            } else {
                SoundManager.getInstance().setEnabled(true);
                SoundManager.getInstance().playBgMusic();
                soundButton.setRegion(soundOffRegion);
            }
            // Flushed at once so the new setting is in storage before the player leaves the
            // screen.
            prefs.putBoolean("SoundOn", SoundManager.enabled);
            prefs.flush();
        } else if ("backBtn".equals(actor.getId())) {
            MarbleGame.instance.setScreen(WorldSelectScreen.instance);
        } else {
            // level buttons carry their level number as id
            int levelId = Integer.parseInt(actor.getId());
            MarbleGame.instance.setScreen(new LoadingScreen(world, levelId));
        }
    }
}
