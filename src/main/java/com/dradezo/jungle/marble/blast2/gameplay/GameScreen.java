/*
 * Runs one marble level. The constructor loads the level, builds a Gameplay stage whose back
 * handling toggles pause, and adds the pause button and the pause, win, fail and revive dialogs to
 * it as actors. Each frame, render advances the stage, draws the world background and the level
 * path full-screen, then draws the stage's actors on top. Public methods such as pauseLevel,
 * revive, retryLevel and nextLevel forward to the stage. The path texture is owned by this screen
 * and is disposed when it is replaced or when the screen is disposed.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.ui.BaseScreen;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.jungle.marble.blast2.hud.FailScreen;
import com.dradezo.jungle.marble.blast2.hud.PauseDialog;
import com.dradezo.jungle.marble.blast2.hud.ReviveDialog;
import com.dradezo.jungle.marble.blast2.hud.WinDialog;
import com.dradezo.jungle.marble.blast2.level.Level;
import com.dradezo.jungle.marble.blast2.level.LevelManager;

public final class GameScreen 
extends BaseScreen 
implements ItemSelectListener { 
    /**
     * Assigned at the end of the constructor; the back handler reaches the stage through it, so it
     * refers to the most recently built screen.
     */
    public static GameScreen instance; 
    private ButtonActor pauseButton; 
    private Level level; 
    private TextureManager assets; 
    private TextureRegion background, pathRegion; 
    
    Gameplay stage;
    
    public GameScreen(int worldNum, int levelNum) { 
        level = LevelManager.getInstance().getLevel(worldNum, levelNum); 
        // Back pauses a running level and resumes a paused one, but does nothing while the win or
        // fail dialog is visible.
        stage = new Gameplay(level) { 
            @Override 
            public void onBackPressed() {
                // back is ignored while a result dialog is showing
                if (!WinDialog.instance.isVisible()&& !FailScreen.instance.isVisible()) { 
                    if (isPaused()) { 
                        GameScreen.instance.stage.resume(); 
                    } else { 
                        GameScreen.instance.pauseLevel(); 
                    } 
                } 
            } 
        }; 
        assets = TextureManager.getInstance(); 
        background = assets.findRegion("world" + level.getWorld() + "bg"); 
        // Loaded as its own Texture rather than from the atlas, so this screen must dispose it.
        // World 2, level 5 resolves "paths/world2/path5.png".
        pathRegion = new TextureRegion(new Texture(TextureManager.resolveFile("paths/world" + level.getWorld() + "/path" + level.getLevelNum() + ".png"))); 
        pauseButton = new ButtonActor(assets.findRegion("pausebtn"), "btnPause"); 
        pauseButton.setListener(this); 
        pauseButton.setPosition(1190, 650); 
        pauseButton.setScale(1.2f); 
        stage.addActor(pauseButton); 
        // The positioning below reaches these dialogs through their static instance fields, not
        // through these new objects.
        stage.addActor(new PauseDialog()); 
        stage.addActor(new WinDialog()); 
        stage.addActor(new FailScreen()); 
        stage.addActor(new ReviveDialog()); 
        PauseDialog.instance.setPosition(200, 340); 
        WinDialog.instance.setPosition(100, 340); 
        FailScreen.instance.setPosition(100, 340); 
        // On iOS, the default positions set just above are overridden with larger x offsets.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) { 
            PauseDialog.instance.setPosition(457, 340); 
            WinDialog.instance.setPosition(394, 340); 
            FailScreen.instance.setPosition(403, 340); 
        } 
        FailScreen.instance.setLevel(level); 
        PauseDialog.instance.setLevel(level); 
        instance = this; 
    } 
    public void showFullAd(Callback callback, String position) { 
        stage.showFullAd(callback, position); 
    } 
    @Override 
    public void show() { 
        super.show(); 
        InputMultiplexer multiplexer = new InputMultiplexer(); 
        multiplexer.addProcessor(stage); 
        Gdx.input.setInputProcessor(multiplexer); 
        // Keeps the platform back key from leaving the app, so the key is delivered to the input
        // processor.
        Gdx.input.setCatchBackKey(true); 
        MarbleGame.instance.hideBannerAd(); 
        MarbleGame.instance.requestAds(); 
    } 
    @Override 
    public void resize(int width, int height) { 
        // Passing true recenters the camera on the resized viewport.
        stage.getViewport().update(width, height, true); 
    } 
    public void pauseLevel() { 
        PauseDialog.instance.toFront(); 
        PauseDialog.instance.show(); 
        // The dialog is brought to the front and shown before the stage is paused.
        stage.pause(); 
    } 
    public void failLevel() { 
        stage.stopGame(); 
    } 
    public void revive() { 
        stage.addAction(new ReadyWaitAction(stage)); 
    } 
    public void resumeLevel() { 
        stage.resume(); 
    } 
    public void retryLevel() { 
        stage.retry(); 
    } 
    public void nextLevel() { 
        // If world has no level numbered one past the current one, the player returns to level
        // select instead of advancing.
        if (!LevelManager.getInstance().hasLevel(level.getWorld(), level.getLevelNum() + 1)) { 
            MarbleGame.instance.setScreen(LevelSelectScreen.instance); 
        } else { 
            // The level is replaced before the stage advances, so the path reload below uses the
            // new world and number.
            level = LevelManager.getInstance().getLevelByIndex(level.getWorld(), level.getLevelNum()); 
            stage.nextLevel(); 
            // The old path texture is released before a new one is created, so only one path
            // texture is held at a time.
            pathRegion.getTexture().dispose();
            pathRegion = new TextureRegion(new Texture(TextureManager.resolveFile("paths/world" + level.getWorld() + "/path" + level.getLevelNum() + ".png"))); 
        } 
    } 
    @Override 
    public void render(float delta) { 
        // Stage.act() with no argument advances by the frame's delta time from Gdx.graphics.
        stage.act(); 
        super.render(delta); 
        Batch batch = stage.getBatch(); 
        // Resets any tint left on the shared batch so the background draws in its own colors.
        batch.setColor(Color.WHITE); 
        batch.begin(); 
        batch.draw(background, 0, 0, stage.getWidth(), stage.getHeight()); 
        batch.draw(pathRegion, 0, 0, stage.getWidth(), stage.getHeight()); 
        batch.end(); 
        // Drawn after the background pass, so the actors and dialogs appear above the path.
        stage.draw(); 
    } 
    @Override
    public void dispose() {
        // Only the path texture is released here; the atlas regions from TextureManager are not.
        pathRegion.getTexture().dispose();
    }
    @Override 
    public void onSelect(Identifiable item) { 
        // Compared by identity, so only this screen's own pause button triggers a pause.
        if (item == pauseButton) { 
            pauseLevel(); 
        } 
    } 
}
