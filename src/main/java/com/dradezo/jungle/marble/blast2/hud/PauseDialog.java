/*
 * Pause overlay with a title, resume and menu buttons and an ad icon bar over a full-screen shade.
 * show() keeps the group hidden and passes a callback to GameScreen.showFullAd. That callback
 * makes the dialog visible, refreshes the ad bar, hides the native ad and fades the two buttons
 * in. hide() shows the native ad again. setLevel must be called before the menu button is used,
 * because selecting it reads the level's world and number.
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
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdIconGroup;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.OverlayGroup;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LevelSelectScreen;
import com.dradezo.jungle.marble.blast2.level.Level;

/**
 * Pause overlay with a resume button and a menu button, which fade in after the callback passed to
 * showFullAd runs.
 */
public final class PauseDialog extends OverlayGroup implements ItemSelectListener {
  /**
   * Each construction overwrites this, so it refers to the most recently built dialog.
   */
  public static PauseDialog instance;
  ButtonActor nextButton;
  ButtonActor menuButton;
  AdIconGroup adBar;

  @SuppressWarnings("FieldCanBeLocal")
  private TextureManager assets = TextureManager.getInstance();
  private TextureRegion shadowBackground;
  private Level level;

  public PauseDialog() {
    shadowBackground = assets.findRegion("shadowbg");

    Image title = new Image(assets.findRegion("pausetitle"));
    title.setPosition(0, 200);
    addActor(title);

    // Selecting this button only calls GameScreen.instance.resumeLevel(); onSelect does not call
    // hide() for it.
    nextButton = new ButtonActor(assets.findRegion("nextbtn"), "playbtn");
    nextButton.setListener(this);
    nextButton.setPosition(25, 10);
    addActor(nextButton);

    menuButton = new ButtonActor(assets.findRegion("menubtn"), "mainbtn");
    menuButton.setListener(this);
    // The menu button sits 60 px past the resume button's right edge, on the same baseline.
    menuButton.setPosition(nextButton.getX() + nextButton.getWidth() + 60, 10);
    addActor(menuButton);

    adBar = new AdIconGroup(2, "pause", 50);
    adBar.setPosition(-40, -150);
    addActor(adBar);

    instance = this;
  }

  @SuppressWarnings("RedundantCast")
  @Override
  public final void show() {
    PauseDialog dialog = this;
    // The group stays hidden until the ad callback runs, and the button alphas are reset to 0 so
    // every show fades them in from transparent.
    setVisible(false);

    nextButton.getColor().a = 0;
    menuButton.getColor().a = 0;

    GameScreen.instance.showFullAd(() -> {
      dialog.setVisible(true);
      dialog.adBar.refresh();

      MarbleGame.instance.hideNativeAd();

      // Resume fades in between 0.2 s and 0.4 s, and menu between 0.4 s and 0.8 s, giving a
      // staggered reveal.
      dialog.nextButton.addAction(Actions.delay(0.2f, Actions.alpha(1, 0.2f, Interpolation.circle)));
      dialog.menuButton.addAction(Actions.delay(0.4f, Actions.alpha(1, 0.4f, Interpolation.circle)));
    }, "PauseDialog");

  }

  @Override
  public final void hide() {
    super.hide();
    MarbleGame.instance.showNativeAd();
  }

  @Override
  protected final void drawContent(Batch batch, float parentAlpha) {
    super.drawContent(batch, parentAlpha);
    Color color = this.getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    // The shade is drawn from 0,0 at the full AppConfig width and height after the superclass
    // content.
    batch.draw(shadowBackground, 0, 0, AppConfig.width, AppConfig.height);
  }

  public final void setLevel(Level level) {
    this.level = level;
  }

  @SuppressWarnings("EqualityOperatorComparesObjects")
  @Override
  public final void onSelect(Identifiable item) {
    if (item == this.nextButton) {
      GameScreen.instance.resumeLevel();
    }
    if (this.menuButton == item) {
      // hide() runs before the screen switch so the native ad is restored; level must already be
      // set, or the next call fails.
      hide();
      MarbleGame.instance.setScreen(
        new LevelSelectScreen(level.getWorld(), level.getLevelNum())
      );
    }
  }
}
