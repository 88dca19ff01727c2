/*
 * Full-screen exit prompt that AdStage opens on Back. It shows a black backdrop, a title and three
 * buttons, with exit left of a centred "more" and cancel right of it, plus the cached full ad as a
 * large button when one exists. It is its own ItemSelectListener, so each click arrives in
 * onSelect and is dispatched by the clicked button's id. AdStage sets onExit and onCancel before
 * calling show.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Utils;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.listener.ItemSelectListener;
import com.dradezo.common.manager.ResourceCache;
import com.dradezo.common.manager.SoundManager;
import com.dradezo.common.manager.TextureManager;

public final class ExitDialog extends OverlayGroup implements ItemSelectListener {
    Callback onCancel;
    Callback onExit;

    public ExitDialog() {
        setSize(AppConfig.width, AppConfig.height);
        setOrigin(Align.center);
        // Added first, so the black backdrop sits under every later child.
        addActor(Utils.colorActor(getWidth(), getHeight(), Color.BLACK));
        Image title = Utils.image("images/exit.png");
        // Top-aligned: the title is centred horizontally, with its top edge on the dialog's top
        // edge.
        title.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
        addActor(title);
        ButtonActor moreButton = new ButtonActor("images/more-anniu.png", "more");
        // Bottom-aligned, so the button's bottom centre sits 15 units above the dialog's bottom
        // edge.
        moreButton.setPosition(getWidth() / 2.0f, 15.0f, Align.bottom);
        moreButton.setListener(this);
        addActor(moreButton);
        ButtonActor exitButton = new ButtonActor("images/yes-anniu.png", "exit");
        // Left-aligned: the button ends 30 units left of "more" and is vertically
        // centred on it.
        exitButton.setPosition((moreButton.getX() - exitButton.getWidth()) - 30.0f, moreButton.getY() + (moreButton.getHeight() / 2.0f), Align.left);
        exitButton.setListener(this);
        addActor(exitButton);
        ButtonActor cancelButton = new ButtonActor("images/cancel-anniu.png", "cancel");
        // Mirrors the exit button: its left edge is 30 units right of "more", and it is vertically
        // centred on it.
        cancelButton.setPosition(moreButton.getX() + moreButton.getWidth() + 30.0f, moreButton.getY() + (moreButton.getHeight() / 2.0f), Align.left);
        cancelButton.setListener(this);
        addActor(cancelButton);
        // Shows a cached full-screen ad above the buttons when one is available
        String nextFullAd = AdImageLoader.getNextFullAd(true);
        if (AdImageLoader.isAdCached(nextFullAd, AdType.fullAd)) {
            // The ad button's id is the ad name, which onSelect's last branch uses to report the
            // click and open the app page.
            ButtonActor adButton = new ButtonActor(AdImageLoader.loadFullAdTexture(nextFullAd), nextFullAd);
            adButton.setOrigin(4);
            adButton.setListener(this);
            // Layout mode 1 fits the ad to the dialog width less 40 units on each side and rests
            // it 25 above "more". Otherwise it fills the height between "more" and the title, less
            // 10. For example, with height 800, a 100-tall title and an 80-tall "more" at y 15,
            // scale = 595 / ad height.
            if (AppConfig.layoutMode == 1) {
                adButton.setScale((getWidth() - 80.0f) / adButton.getWidth());
                adButton.setPosition(getWidth() / 2.0f, moreButton.getY() + moreButton.getHeight() + 25.0f, Align.bottom);
            } else {
                adButton.setScale((getHeight() - title.getHeight() - moreButton.getHeight() - moreButton.getY() - 10.0f) / adButton.getHeight());
                adButton.setPosition(getWidth() / 2.0f, moreButton.getY() + moreButton.getHeight() + 10.0f, Align.bottom);
            }
            addActor(adButton);
        }
    }

    @Override
    public final void show() {
        super.show();
        // Showing the dialog also hides the banner ad.
        MarbleGame.instance.hideBannerAd();
    }

    @Override
    public final void hide() {
        // Every hide runs onCancel, whether it comes from the cancel button or from AdStage's
        // second Back.
        super.hide();
        if (this.onCancel != null) {
            this.onCancel.invoke();
        }
    }

    @Override
    public final void onSelect(Identifiable item) {
        // Cancel hides the dialog but leaves it on the stage; only AdStage's Back path also
        // removes it.
        if ("cancel".equals(item.getId())) {
            hide();
        } else if ("exit".equals(item.getId())) {
            if (this.onExit != null) {
                this.onExit.invoke();
            }
            // onExit runs first, while textures and sounds are still loaded. The singletons are
            // then reset or disposed, and the application is asked to exit.
            TextureManager.reset();
            ResourceCache.getInstance().dispose();
            SoundManager.getInstance().dispose();
            Gdx.app.exit();
        } else if ("more".equals(item.getId())) {
            MarbleGame.instance.openPublisherPage();
        } else {
            // Any other id is an ad name. The event key is that name followed directly by
            // getIosAppId of it, reported with the position "exit", and then the app page for the
            // name is opened.
            AdImageLoader.reportAdEvent(item.getId() + AdImageLoader.getIosAppId(item.getId()), AdType.fullAd, "exit");
            MarbleGame.instance.openAppPage(item.getId());
        }
    }
}
