/*
 * Android entry point that fills in the base activity's settings and AppConfig, then builds the
 * MarbleGame with a GameHost that forwards the game's requests to this activity. An AdAdapter
 * works the other way: it feeds banner and native house-ad images, paths and layouts from
 * AdImageLoader to the base activity. It also passes interstitial-closed and reward results back
 * to the callbacks that the GameHost stored. A per-frame updatable drives the banner.
 */
package com.dradezo.jungle.marble.blast2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dradezo.common.AppConfig;
import com.dradezo.common.GameHost;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Utils;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.callback.ValueCallback;
import com.dradezo.common.listener.AnimationListener;
import com.dradezo.jungle.marble.blast2.gameplay.SplashScreen;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ads.AdAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android activity that launches the MarbleGame.
 */
public class GameActivity extends BillingGameActivity {

    /**
     * Hold the callback from the latest showRewardedVideo and showInterstitial calls; each new
     * call replaces the previous one, and the adapter's close and reward handlers invoke it.
     */
    private ValueCallback<Boolean> rewardCallback;
    private Callback interstitialCallback;


	/* Initialize AppConfig, the game host and the ad adapter
	 *
	 */
    @Override
	public final void initGame() {

        prefsName = "setting";

        // Ad unit ids
        interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000001";
        rewardedVideoAdUnitId = "ca-app-pub-0000000000000000/0000000002";
        nativeAdUnitId = "ca-app-pub-0000000000000000/0000000003";
        bannerAdUnitId = "ca-app-pub-0000000000000000/0000000004";

        AppConfig.debug = false;
        // Screen size and orientation
        AppConfig.width = 1280;
        AppConfig.height = 720;
        orientation = 2;
        AppConfig.scaleMode = 2;
        storeUrl = "market://search?q=pub:Example+Publisher";

        // Filled in before MarbleGame is created, since the game receives only the host.
        AppConfig.imei = Utils.deviceId(this);
        AppConfig.platform = Utils.platform(this);

        // Accelerometer and compass input are switched off.
        config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;

        listener = new MarbleGame(new GameHost() {

            @Override
            public void showInterstitial(Callback callback) {
                // The callback is stored before the ad is shown, so that onInterstitialClosed can
                // find it.
                GameActivity.this.interstitialCallback = callback;
                GameActivity.this.showInterstitial();
            }

            @Override
            public boolean isNetworkAvailable() {
                return GameActivity.this.isNetworkAvailable();
            }

            @Override
            public void openPublisherPage() {
                openStoreUrl();
            }

            @Override
            public void requestAds() {
                GameActivity.this.requestAds();
            }
            @Override
            public boolean isVideoLoaded() {
                return GameActivity.this.isVideoLoaded();
            }

            // @return a map of all installed non-system applications
            // <package / true />
            @Override
            public Map<String, Boolean> getInstalledApps() {
                // Packages whose FLAG_SYSTEM bit is set are skipped. Every other package name maps
                // to true, so the map acts as a set.
                PackageManager packageManager = getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                Map<String, Boolean> installedApps = new HashMap<String, Boolean>();

                for (int i=0; i<packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        installedApps.put(packageInfo.packageName, true);
                    }
                }
                return installedApps;
            }

            @Override
            public void openAppPage(String packageName) {
                openMarket(packageName);
            }

            @Override
            public boolean isInterstitialLoaded() {
                return GameActivity.this.isInterstitialLoaded();
            }

            @Override
            public void trackEvent(final String key) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void hideBannerAd() {
                GameActivity.this.hideBannerAd();
            }

            @Override
            public void rateApp() {
                GameActivity.this.rateApp();
            }
            @Override
            public void promptRate() {
                GameActivity.this.promptRate();
            }

            @Override
            public void showBannerAd() {
                GameActivity.this.showBannerAd();
            }

            @Override
            public void hideNativeAd() {
                GameActivity.this.hideNativeAd();
            }

            @Override
            public Screen createStartScreen() {
                return new SplashScreen();
            }

            @Override
            public void showNativeAd() {
                GameActivity.this.showNativeAd();
            }

            @Override
            public void showRewardedVideo(ValueCallback<Boolean> callback) {
                // Stored before the video is shown, so that onRewardResult can pass the outcome to
                // it.
                rewardCallback = callback;
                GameActivity.this.showRewardedVideo();
            }

        });

        final GameActivity activity = this;
        // The banner and native picks ignore randomList and always pass true to AdImageLoader.
        adAdapter = new AdAdapter() {
            @Override
            public final String pickBannerImage(boolean randomList) {
                return AdImageLoader.getNextBannerAd(true);
            }
            @Override
            public final String pickNativeImage(boolean randomList) {
                return AdImageLoader.getNextNativeAd(true);
            }
            @Override
            public final String[] getBannerImageNames() {
                return AdImageLoader.bannerAdList;
            }
            @Override
            public final String[] getNativeImageNames() {
                return AdImageLoader.nativeAdList;
            }
            @Override
            public final String getBannerImagePath(String imageName) {
                return AdImageLoader.getAdPath(imageName, AdType.bannerAd);
            }
            @Override
            public final String getNativeImagePath(String imageName) {
                return AdImageLoader.getAdPath(imageName, AdType.nativeAd);
            }
            @Override
            public final RelativeLayout.LayoutParams getBannerLayoutParams() {
                // Banner: wrap-content size, at the bottom of the parent, with no margins.
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                bannerParams.setMargins(0,0,0,0);
                return bannerParams;
            }
            @Override
            public final RelativeLayout.LayoutParams getNativeLayoutParams() {
                // Native ad: wrap-content size, aligned to the parent's right edge, with no
                // margins.
                RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                nativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                nativeParams.setMargins(0,0,0,0);
                return nativeParams;
            }
            @Override
            public final void logBannerClick(String imageName, String position) {
                AdImageLoader.reportAdEvent(imageName, AdType.bannerAd, position);
            }
            @Override
            public final void logNativeClick(String imageName, String position) {
                AdImageLoader.reportAdEvent(imageName, AdType.nativeAd, position);
            }

            @Override
            public final void onInterstitialClosed() {
                // May run before showInterstitial has stored a callback, hence the null check.
                if (activity.interstitialCallback != null) activity.interstitialCallback.invoke();
            }

            @Override
            public final void onRewardResult(boolean success) {
                // May run before showRewardedVideo has stored a callback, hence the null check.
                if (activity.rewardCallback != null) activity.rewardCallback.accept(success);
            }
        };

        // Uses MarbleGame.instance rather than listener, so it relies on that static being set
        // once the game is built above.
        MarbleGame.instance.addUpdatable(new AnimationListener() {
            @Override
            public void update(float delta) {
                // Each frame's delta is passed to updateBanner.
                activity.updateBanner(delta);
            }
        });
	}
	 
}
