/*
 * Level-complete overlay with a title, three glow slots, three stars, menu, retry and next
 * buttons, and an ad icon bar over a full-screen shade. show() hides everything and hands a
 * callback to GameScreen.showFullAd. That callback reveals the dialog and runs a chained star
 * animation: each star, when finished, starts the next one only if the score reaches it, up to
 * three. Whichever link ends the chain fades the buttons in. setLevel must be called before show,
 * because both the callback and the menu button read the level.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdIconGroup;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.OverlayGroup;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;
import com.dradezo.jungle.marble.blast2.gameplay.LevelSelectScreen;
import com.dradezo.jungle.marble.blast2.level.Level;

public final class WinDialog extends OverlayGroup implements ItemSelectListener {
  /**
   * Each construction overwrites this, so it refers to the most recently built dialog.
   */
  public static WinDialog instance;
  Image glowMiddle;
  Image glowRight;
  Image starMiddle;
  Image starRight;
  Level level;
  AdIconGroup resultPanel;

  @SuppressWarnings("RedundantFieldInitialization")
  private TextureManager assets = TextureManager.getInstance();
  private ButtonActor nextButton, menuButton, retryButton;
  private Image glowLeft;
  private Image starLeft;
  private TextureRegion background;

  @SuppressWarnings("SuspiciousNameCombination")
  public WinDialog() {
    MarbleGame.instance.getSettings();
    background = assets.findRegion("shadowbg");

    Image title = new Image(assets.findRegion("completetitle"));
    title.setPosition(0, 200);
    addActor(title);
    // The glow images mark the final star spots at x 80, 200 and 320, y 90, which the stars fly
    // to.
    glowLeft = new Image(assets.findRegion("star10"));
    glowLeft.setPosition(80, 90);
    addActor(glowLeft);
    glowMiddle = new Image(assets.findRegion("star10"));
    glowMiddle.setPosition(200, 90);
    addActor(glowMiddle);
    glowRight = new Image(assets.findRegion("star10"));
    glowRight.setPosition(320, 90);
    addActor(glowRight);

    menuButton = new ButtonActor(assets.findRegion("menubtn"), "menubtn");
    menuButton.setListener(this);
    menuButton.setPosition(30, -90);
    addActor(menuButton);

    retryButton = new ButtonActor(assets.findRegion("retrybtn"), "retrybtn");
    retryButton.setListener(this);
    // The buttons are laid out left to right with 60 px gaps: menu at x 30, then retry and next
    // each 60 px past the previous button's right edge.
    retryButton.setPosition(menuButton.getX() + menuButton.getWidth() + 60, -90);
    addActor(retryButton);

    nextButton = new ButtonActor(assets.findRegion("nextbtn"), "playbtn");
    nextButton.setListener(this);
    nextButton.setPosition(retryButton.getX() + retryButton.getWidth() + 60, -90);
    addActor(nextButton);

    resultPanel = new AdIconGroup(2, "gamepass", 50);
    // The ad bar is centred under the title's width.
    resultPanel.setPosition((title.getWidth() - resultPanel.getWidth()) / 2, -250);
    addActor(resultPanel);

    // All three stars start stacked at (200, 20) with a centre origin, so their scaling grows from
    // the middle.
    starLeft = new Image(assets.findRegion("star11"));
    starLeft.setOrigin(Align.center);
    starLeft.setPosition(200, 20);
    addActor(starLeft);
    starMiddle = new Image(assets.findRegion("star11"));
    starMiddle.setOrigin(Align.center);
    starMiddle.setPosition(200, 20);
    addActor(starMiddle);
    starRight = new Image(assets.findRegion("star11"));
    starRight.setOrigin(Align.center);
    starRight.setPosition(200, 20);
    addActor(starRight);

    instance = this;
  }

  @SuppressWarnings("RedundantCast")
  @Override
  public final void show() {
    WinDialog dialog = this;

    setVisible(false);

    // Hide stars
    starLeft.setPosition(200, 20);
    // The stars are moved back to the start point because a previous show left them on the glow
    // slots.
    starMiddle.setPosition(200, 20);
    starRight.setPosition(200, 20);
    starLeft.setVisible(false);
    starMiddle.setVisible(false);
    starRight.setVisible(false);

    // The buttons stay transparent until showButtons fades them in.
    nextButton.getColor().a = 0;
    menuButton.getColor().a = 0;
    retryButton.getColor().a = 0;

    // The dialog only becomes visible inside the callback given to showFullAd, not at the moment
    // show() is called.
    GameScreen.instance.showFullAd(() -> {
      dialog.setVisible(true);
      dialog.resultPanel.refresh();

      MarbleGame.instance.hideNativeAd();

      // A score of 0 skips the stars and fades the buttons in at once. A score of 2 runs the left
      // star, then the middle star, then the buttons, because 2 < 3.
      if (dialog.level.getScore() > 0) {
        SoundManager.getInstance().playSound(7);
        // Each star becomes visible, grows to 3× over 0.3 s with pow5, holds for 0.2 s, then
        // shrinks to 1× while moving to its glow slot over 0.2 s, about 0.7 s per star.
        dialog.starLeft.addAction(Actions.sequence(
          Actions.visible(true),
          Actions.scaleTo(3f, 3f, 0.3f, Interpolation.pow5),
          Actions.delay(0.2f),
          Actions.parallel(
            Actions.scaleTo(1f, 1f, 0.2f),
            Actions.moveTo(dialog.glowLeft.getX(), dialog.glowLeft.getY(), 0.2f)
          ),
          Actions.run(() -> {
            // The score is read again when this step runs, not when show() was called.
            if (dialog.level.getScore() < 2) dialog.showButtons();
            else {
              SoundManager.getInstance().playSound(7);
              dialog.starMiddle.addAction(Actions.sequence(
                Actions.visible(true),
                Actions.scaleTo(3f, 3f, 0.3f, Interpolation.pow5),
                Actions.delay(0.2f),
                Actions.parallel(
                  Actions.scaleTo(1f, 1f, 0.2f),
                  Actions.moveTo(dialog.glowMiddle.getX(), dialog.glowMiddle.getY(), 0.2f)
                ),
                Actions.run(() -> {
                  // Only a score of 3 or more reaches the third star; there is no fourth.
                  if (dialog.level.getScore() < 3) {
                    dialog.showButtons();
                  } else {
                    SoundManager.getInstance().playSound(7);
                    dialog.starRight.addAction(Actions.sequence(
                      Actions.visible(true),
                      Actions.scaleTo(3f, 3f, 0.3f, Interpolation.pow5),
                      Actions.delay(0.2f),
                      Actions.parallel(
                        Actions.scaleTo(1f, 1f, 0.2f),
                        Actions.moveTo(dialog.glowRight.getX(), dialog.glowRight.getY(), 0.2f)
                      ),
                      Actions.run(dialog::showButtons)
                    ));
                  }
                })
              ));
            }
          })
        ));
      } else {
        dialog.showButtons();
      }

      // The rate prompt is shown only for level numbers above 3.
      if (dialog.level.getLevelNum() > 3) {
        // The rate prompt is requested right after the star chain starts, not after it finishes.
        MarbleGame.instance.promptRate();
      }
    }, "WinDialog");
  }

  final void showButtons() {
    // Menu fades in from 0.2 s to 0.4 s, retry from 0.4 s to 0.6 s, and next from 0.6 s to 0.8 s
    // after the call.
    menuButton.addAction(Actions.delay(0.2f, Actions.alpha(1, 0.2f, Interpolation.circle)));
    retryButton.addAction(Actions.delay(0.4f, Actions.alpha(1, 0.2f, Interpolation.circle)));
    nextButton.addAction(Actions.delay(0.6f, Actions.alpha(1, 0.2f, Interpolation.circle)));
  }

  @Override
  public final void hide() {
    super.hide();
    MarbleGame.instance.showNativeAd();
  }

  public final void setLevel(Level level) {
    this.level = level;
  }

  @Override
  protected final void drawContent(Batch batch, float parentAlpha) {
    super.drawContent(batch, parentAlpha);
    Color color = this.getColor();
    batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    // The shade is drawn from 0,0 at the full AppConfig width and height after the superclass
    // content.
    batch.draw(background, 0, 0, AppConfig.width, AppConfig.height);
  }

  @SuppressWarnings("EqualityOperatorComparesObjects")
  @Override
  public final void onSelect(Identifiable item) {
    if (this.nextButton == item) {
      // Every button hides the dialog first, which restores the native ad before the game moves
      // on.
      hide();
      GameScreen.instance.nextLevel();
    }
    if (this.menuButton == item) {
      hide();
      // level must have been set with setLevel, since its world and level number choose where the
      // level-select screen opens.
      MarbleGame.instance.setScreen(
        new LevelSelectScreen(level.getWorld(), level.getLevelNum())
      );
    }
    if (this.retryButton == item) {
      hide();
      GameScreen.instance.retryLevel();
    }
  }

}
