/*
 * Base stage that adds ad and exit handling to a screen. It keeps the virtual AppConfig size and,
 * when AppConfig.keepAspectRatio is set, letterboxes the root. showFullAd checks the buyer flag, a
 * loaded interstitial, the settings and the network, and falls back to a locally cached ad after a
 * short delay. Escape and Back go first to a visible ad, then to the exit dialog, then to
 * onBackPressed.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.callback.Callback;

import java.util.ArrayList;
import java.util.Iterator;

public class AdStage extends Stage {
    private FullScreenAd adDialog;
    private Callback exitCancelCallback;
    private ExitDialog exitDialog;
    private boolean exitDialogEnabled = false;
    private float offsetX;
    private float offsetY;
    private ArrayList<Actor> overlayActors = new ArrayList<>();
    private Callback exitConfirmCallback;
    private float scale;

    /**
     * The viewport stretches the virtual size over the whole screen, and applyScaling then undoes
     * that stretch on the root. It runs only here, at construction.
     */
    public AdStage() {
        super(new ScalingViewport(Scaling.stretch, AppConfig.width, AppConfig.height), new SpriteBatch());
        if (AppConfig.keepAspectRatio) {
            applyScaling();
        }
    }

    /** The batch made in the constructor is this stage's own, so it goes with the stage. */
    @Override
    public void dispose() {
        super.dispose();
        getBatch().dispose();
    }

    // Letterboxes the root so the virtual aspect ratio is kept on the real screen
    private void applyScaling() {
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        // scale is the virtual aspect ratio divided by the screen's; at 1 neither branch runs and
        // the offsets stay 0. For example, a 480x800 virtual size on a 720x1080 screen gives 0.6 *
        // 1080 / 720 = 0.9.
        this.scale = getWidth() / getHeight() * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
        // Screen wider than virtual: the root is narrowed in x and centred. With scale 0.9 and
        // width 480, offsetX = 0.1 * 480 / 2 = 24, so the 432-wide content sits between two
        // 24-unit bars.
        if (this.scale < 1.0f) {
            this.offsetX = ((1.0f - this.scale) * getWidth()) / 2.0f;
            this.offsetY = 0.0f;
            getRoot().setScale(this.scale, 1.0f);
            getRoot().setPosition(this.offsetX, 0.0f);
            // Overlay actors get the inverse factor on the other axis, (1, 1/scale) against the
            // root's (scale, 1). This keeps the root's x:y ratio while enlarging rather than
            // shrinking.
            for (Actor actor : this.overlayActors) {
                actor.setScale(1.0f, 1.0f / this.scale);
            }
        } else if (this.scale > 1.0f) {
            // Screen taller than virtual: the root is flattened in y by 1/scale and centred
            // vertically. For example, 480x800 on 1080x1920 gives scale 1.0667, a y scale of
            // 0.9375 and offsetY = 0.0625 * 800 / 2 = 25.
            this.offsetX = 0.0f;
            this.offsetY = ((1.0f - (1.0f / this.scale)) * getHeight()) / 2.0f;
            getRoot().setScale(1.0f, 1.0f / this.scale);
            getRoot().setPosition(0.0f, this.offsetY);
            for (Actor actor : this.overlayActors) {
                actor.setScale(this.scale, 1.0f);
            }
        }
    }

    public final void showFullAd(final Callback callback, final String position) {
        if (MarbleGame.instance.isBuyer()) {
            if (callback != null) {
                callback.invoke();
            }
            System.out.println("isBuyer not showFullAd!");
        } else if (MarbleGame.instance.isInterstitialLoaded()) {
            MarbleGame.instance.showInterstitial("game", callback);
        } else if (!("true".equals(MarbleGame.instance.getSettings().getString("showInGameFullAd", "true")) && MarbleGame.instance.isNetworkAvailable())) {
            if (callback != null) {
                callback.invoke();
            }
        } else {
            // Otherwise the local ad is tried after a 0.3 s stage action. The callback then runs
            // when that ad closes, or right after the delay if no image is cached.
            addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
                @Override
                public final void run() {
                    showFullAdNow(callback, position);
                }
            })));
        }
    }

    public final void showFullAdNow(Callback callback, String position) {
        // The dialog is built only if the next ad name's image is already cached; otherwise the
        // callback runs straight away.
        String nextFullAd = AdImageLoader.getNextFullAd(true);
        if (AdImageLoader.isAdCached(nextFullAd, AdType.fullAd)) {
            MarbleGame.instance.showNativeAd();
            MarbleGame.instance.hideBannerAd();
            // adDialog is replaced on every show, and it is what isAdShowing and keyDown check.
            // The dialog runs closeCallback from its hide.
            this.adDialog = new FullScreenAd(this, position, nextFullAd);
            this.adDialog.closeCallback = callback;
            addActor(this.adDialog);
            this.adDialog.show();
        } else if (callback != null) {
            callback.invoke();
        }
    }

    public final void setExitCallback(boolean enabled, Callback exitAction, Callback cancelAction) {
        // While enabled, Back opens the exit dialog, with exitAction as its onExit and
        // cancelAction as its onCancel.
        this.exitDialogEnabled = enabled;
        this.exitConfirmCallback = exitAction;
        this.exitCancelCallback = cancelAction;
    }

    /**
     * Called for Escape or Back when no ad is visible and the exit dialog is disabled. It is empty
     * here and can be overridden by subclasses.
     */
    public void onBackPressed() {
    }

    public final boolean isAdShowing() {
        return this.adDialog != null && this.adDialog.isVisible();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Escape and Back are always consumed. A visible ad is closed first, otherwise the exit
        // dialog is toggled, otherwise onBackPressed runs.
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            if (this.adDialog != null && this.adDialog.isVisible()) {
                this.adDialog.hide();
            } else if (this.exitDialogEnabled) {
                // A new ExitDialog is built each time it opens, picking up the current callbacks
                // and cached ad. A Back while it is visible hides it, which runs onCancel, and
                // removes it from the stage.
                if (this.exitDialog == null || !this.exitDialog.isVisible()) {
                    this.exitDialog = new ExitDialog();
                    this.exitDialog.onExit = this.exitConfirmCallback;
                    this.exitDialog.onCancel = this.exitCancelCallback;
                    addActor(this.exitDialog);
                    this.exitDialog.show();
                } else {
                    this.exitDialog.hide();
                    this.exitDialog.remove();
                }
            } else {
                onBackPressed();
            }
        } else if (!super.keyDown(keycode)) {
            return false;
        }
        return true;
    }

    public final float getOffsetX() {
        // Converts the screen-space bar width into root-local units. For example, offsetX 24 with
        // a root x scale of 0.9 gives about 26.7.
        return this.offsetX / getRoot().getScaleX();
    }

    public final float getOffsetY() {
        return this.offsetY / getRoot().getScaleY();
    }

    public final float getEffectiveWidth() {
        // Visible width in root units. In that example it is 480 + 2 * 26.7, about 533.3, which
        // equals 480 / 0.9.
        return getWidth() + ((this.offsetX / getRoot().getScaleX()) * 2.0f);
    }

    public final float getEffectiveHeight() {
        return getHeight() + ((this.offsetY / getRoot().getScaleY()) * 2.0f);
    }

    @Override
    public void draw() {
        if (this.overlayActors.size() != 0) {
            Batch batch = getBatch();
            batch.begin();
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            Iterator<Actor> it = this.overlayActors.iterator();
            while (it.hasNext()) {
                Actor actor = it.next();
                float x = actor.getX();
                float y = actor.getY();
                // Each overlay is shifted by the root's position less the offset only while it
                // draws, then put back so its stored position is unchanged. Overlays draw with the
                // root's alpha before the stage, so stage content appears above them.
                actor.setPosition((actor.getX() + getRoot().getX()) - this.offsetX, (actor.getY() + getRoot().getY()) - this.offsetY);
                actor.draw(batch, getRoot().getColor().a);
                actor.setPosition(x, y);
            }
            batch.end();
        }
        super.draw();
    }
}
