/*
 * Holds the game object, which shared code reaches through the static instance, and forwards ad,
 * rating, store and tracking requests to the platform GameHost. create loads the "setting"
 * preferences, starts the ad image config load, shows the host's start screen and touches the
 * sound manager. isBuyer reads the settings field directly, so create or getSettings must run
 * before it is called. On each frame, render draws the current screen and then ticks every
 * registered updatable with the frame delta.
 */
package com.dradezo.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.callback.ValueCallback;
import com.dradezo.common.listener.AnimationListener;
import com.dradezo.common.manager.SoundManager;

public final class MarbleGame extends Game {
	private Preferences settings;

	/**
	 * Each construction overwrites this, so it refers to the most recently built game.
	 */
	public static MarbleGame instance = null;

	private GameHost host;

	public MarbleGame(GameHost host) {
		instance = this;
		this.host = host;
	}

	@Override
	public final void create() {
		settings = Gdx.app.getPreferences("setting");

		AdImageLoader.initAdLists();
		AdImageLoader.startConfigLoad();

		setScreen(host.createStartScreen());

		// The returned object is discarded, so this call runs only for getInstance's side effects.
		SoundManager.getInstance();
	}

	/**
	 * Loads the preferences on first use, so callers that run before create still get a non-null
	 * object.
	 */
	public final Preferences getSettings() {
		if (settings == null) {
			settings = Gdx.app.getPreferences("setting");
		}
		return settings;
	}

	public final GameHost getHost() {
		return host;
	}

	public final void rateApp() {
		host.rateApp();
	}

	public final void promptRate() {
		host.promptRate();
	}

	/**
	 * Reads "isBuyer" from the "setting" preferences, false when absent. While it is true,
	 * showBannerAd, hideNativeAd and showInterstitial do nothing.
	 */
	public final boolean isBuyer() {
		return settings.getBoolean("isBuyer", false);
	}

	public final void openPublisherPage() {
		host.openPublisherPage();
	}

	public final boolean isInterstitialLoaded() {
		return host.isInterstitialLoaded();
	}

	public final boolean isNetworkAvailable() {
		return host.isNetworkAvailable();
	}

	public final void showBannerAd() {
		if (!isBuyer())
			host.showBannerAd();
	}

	public final void hideBannerAd() {
		host.hideBannerAd();
	}

	public final void hideNativeAd() {
		if (!isBuyer())
			host.hideNativeAd();
	}

	public final void showNativeAd() {
		host.showNativeAd();
	}

	public final boolean isVideoLoaded() {
		return host.isVideoLoaded();
	}

	public final void showInterstitial(String key, Callback callback) {
		if (!isBuyer())
			host.showInterstitial(callback);
	}

	public final void trackEvent(String value) {
		host.trackEvent(value);
	}

	public final void showRewardedVideo(String title, ValueCallback<Boolean> handler) {
		host.showRewardedVideo(handler);
	}

	public final void openAppPage(String key) {
		host.openAppPage(key);
	}

	/**
	 * Listeners are ticked in the order they were added, and nothing in this class ever removes
	 * one.
	 */
	private Array<AnimationListener> updatables = new Array<AnimationListener>();

	public final void addUpdatable(AnimationListener listener) {
		updatables.add(listener);
	}

	@Override
	public final void render() {
		// The screen renders first, so the updatables run after that frame's drawing.
		super.render();

		if (updatables.size > 0) {
			for (int i = 0; i < updatables.size; i++) {
				// The try sits inside the loop, so an exception thrown by one listener skips only
				// that listener for this frame.
				try {
					updatables.get(i).update(Gdx.graphics.getDeltaTime());
				} catch (Exception e) {
					// a failing listener must not stop the others
				}
			}
		}
	}

	public final void requestAds() {
		host.requestAds();
	}
}
