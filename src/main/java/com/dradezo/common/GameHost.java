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
	boolean isConnected();

	boolean isLoggedIn();

	void rateApp();

	void restorePurchases();

	Map<String, Boolean> getPurchases();

	boolean isPremiumActive();

	void unlockItem(String key);

	void showLeaderboard();

	void shareScore();

	void openStore();

	void trackEvent(String key);

	/**
	 * Called from MarbleGame.create() after preferences are opened and ad loading starts; the
	 * returned screen becomes the first one shown.
	 */
	Screen createStartScreen();

	void setCallback(Callback callback);

	void askBoolean(ValueCallback<Boolean> callback);

	void hideBanner();

	void showBanner();

	void syncCloud();
}
