/*
 * Declares the platform-dependent operations that the shared game code calls through MarbleGame:
 * ad display and ad-loaded checks, store and publisher pages, rating, event tracking,
 * installed-app lookup, network state, and creation of the first screen.
 */
package com.dradezo.common;

import com.badlogic.gdx.Screen;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.callback.ValueCallback;

import java.util.Map;

/**
 * Platforma bağımlı işlemleri soyutlan ortak host arayüzü
 * 
 */
public interface GameHost {
	boolean isInterstitialLoaded();

	boolean isNetworkAvailable();

	void hideBannerAd();

	void showNativeAd();

	Map<String, Boolean> getInstalledApps();

	boolean isVideoLoaded();

	void openAppPage(String key);

	void openPublisherPage();

	void hideNativeAd();

	void showBannerAd();

	void trackEvent(String key);

	Screen createStartScreen();

	void showInterstitial(Callback callback);

	/**
	 * The rewarded-video result comes back only as the Boolean passed to the callback.
	 */
	void showRewardedVideo(ValueCallback<Boolean> callback);

	void promptRate();

	void rateApp();

	void requestAds();
}
