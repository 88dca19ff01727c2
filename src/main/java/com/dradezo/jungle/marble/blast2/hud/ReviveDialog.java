package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Utils;
import com.dradezo.common.callback.ValueCallback;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.numbers.NumberActor;
import com.dradezo.common.ui.AdStage;
import com.dradezo.common.ui.ButtonActor;
import com.dradezo.common.ui.Identifiable;
import com.dradezo.common.ui.OverlayGroup;
import com.dradezo.jungle.marble.blast2.gameplay.GameScreen;

/**
 * Revive offer with a countdown that starts at 5. When the countdown runs out or the close button
 * is pressed, the level fails. Accepting the revive instead calls revive.
 */
public final class ReviveDialog extends OverlayGroup implements ItemSelectListener {
  public static ReviveDialog instance;
  int levelNum;
  boolean waitingForAd;
  @SuppressWarnings("RedundantFieldInitialization")
  private TextureManager assets = TextureManager.getInstance();
  private ButtonActor reviveButton, closeButton;
  private TextureRegion shadowBackground;
  float countdown = 5;
  NumberActor countdownLabel;
  boolean cancelled = false;

  public ReviveDialog() {
    setSize(AppConfig.width, AppConfig.height);
    // Centred, matching the centre-aligned positions used below.
    setOrigin(Align.center);

    shadowBackground = assets.findRegion("shadowbg");

    Image title = Utils.image("revive-zi");
    title.setPosition(AppConfig.width / 2 - 20, AppConfig.height / 2 + 110, Align.center);
    addActor(title);

    // Countdown
    countdownLabel = new NumberActor("r");
    // Left-aligned: the label's left edge sits 10 px right of the title and 30 px
    // below the title's centre line.
    countdownLabel.setPosition(title.getRight() + 10, title.getY(Align.center) - 30, Align.left);
    addActor(countdownLabel);

    reviveButton = new ButtonActor(assets.findRegion("free-anniu"), "mianfeifuhuo");
    reviveButton.setPosition(AppConfig.width / 2, AppConfig.height / 2 - 30, Align.center);
    reviveButton.setListener(this);
    addActor(reviveButton);

    closeButton = new ButtonActor(assets.findRegion("close-butten"), "closeBtn");
    closeButton.setScale(0.8F);
    // The close button is centred 100 px right of the countdown label and level with the title's
    // top.
    closeButton.setPosition(countdownLabel.getRight() + 100, title.getTop(), Align.center);
    closeButton.setListener(this);
    addActor(closeButton);

    ReviveDialog.instance = this;
  }

  public final void setLevel(int levelNum) {
    this.levelNum = levelNum;
  }

  @SuppressWarnings({"RedundantCast"})
  @Override
  public final void show() {
    super.show();
    MarbleGame.instance.showNativeAd();

    // These values are reset on every show so that a reused dialog restarts its countdown.
    cancelled = false;
    waitingForAd = false;
    ReviveDialog dialog = this;
    countdown = 5;
    // This runs each frame. Returning true removes the action, which happens when the dialog is
    // cancelled or the countdown ends.
    this.addAction(new Action() {
      @Override
      public final boolean act(float delta) {
        // Return true if finished
        if (dialog.cancelled) {
          return true;
        } else if (dialog.waitingForAd) {
          // The count holds while the video asked for by the revive button is out.
          return false;
        } else {
          dialog.countdown -= delta;
          // The label shows the truncated value: 4.98 shows 4. The dialog closes once the value
          // drops below 1, about 4 s after show, so the label shows 4, 3, 2 and 1 but never 0.
          if (dialog.countdown < 1) {
            dialog.hide();
            GameScreen.instance.failLevel();
            return true;
          } else {
            dialog.countdownLabel.setValue((int) dialog.countdown);
          }
          return false;
        }
      }
    });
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
    AdStage stage = (AdStage) getStage();
    // The shade is offset by the stage offset and sized to the stage's effective size rather than
    // AppConfig width and height.
    batch.draw(shadowBackground, -stage.getOffsetX(), -stage.getOffsetY(), stage.getEffectiveWidth(), stage.getEffectiveHeight());
  }

  @SuppressWarnings("EqualityOperatorComparesObjects")
  @Override
  public final void onSelect(Identifiable item) {
    // A second press is ignored while the first one's video is out.
    if (item == this.reviveButton && !this.waitingForAd) {
      ReviveDialog dialog = this;
      // Only a loaded video answers, so only then does the countdown wait for it.
      this.waitingForAd = MarbleGame.instance.isVideoLoaded();
      MarbleGame.instance.showRewardedVideo("revive", new ValueCallback() {
        @SuppressWarnings("EqualityOperatorComparesObjects")
        @Override
        public final void accept(Object result) {
          // The cast unboxes the result, so a null result throws a NullPointerException. A false
          // result only clears waitingForAd.
          if ((Boolean) result == true) {
            dialog.hide();
            GameScreen.instance.revive();
            // Setting cancelled ends the countdown action on its next act, so it does not also
            // call failLevel.
            dialog.cancelled = true;

            MarbleGame.instance.trackEvent("reviveLevelAd" + dialog.levelNum);
          }
          dialog.waitingForAd = false;
        }
      });
    }
    if (item == this.closeButton) {
      // cancelled is set first so the countdown action stops instead of failing the level a second
      // time.
      this.cancelled = true;
      this.hide();
      GameScreen.instance.failLevel();
    }
  }

}
