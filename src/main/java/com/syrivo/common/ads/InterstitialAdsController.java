/*
 * Keeps one AdMob interstitial loaded, shows it on request and reloads after each close. adLoading
 * prevents overlapping requests, and adLoaded tracks whether an unshown ad is ready. The listener,
 * showAd and requestAd all update both flags. When an ad closes, the adapter is told on the libGDX
 * thread through Gdx.app.postRunnable.
 */
package com.syrivo.common.ads;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syrivo.common.activity.BillingGameActivity;

public final class InterstitialAdsController {
    private String tag = "AdsController";
    boolean adLoaded = false;
    boolean adLoading = false;
    private BillingGameActivity activity;
    private InterstitialAd interstitialAd;
    AdAdapter adapter;

    public InterstitialAdsController(BillingGameActivity activity, AdAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        if (adapter == null) {
            throw new IllegalStateException("InterstitialAdsController AdAdapter is NULL.");
        }

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(BillingGameActivity.interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                // The next ad is requested as soon as one closes, so a later showAd usually finds
                // one ready.
                requestAd();
                Gdx.app.postRunnable(new Runnable() {
                    public final void run() {
                        adapter.onInterstitialClosed();
                    }
                });
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoading = false;
                adLoaded = false;
                System.out.println("InterstitialAdsController~onAdFailedToLoad~" + errorCode);
            }

            @Override
            public final void onAdOpened() {
                // An opened ad is used up, so isAdLoaded reports false from here on, even before
                // the next load starts.
                adLoaded = false;
            }

            @Override
            public final void onAdLoaded() {
                adLoaded = true;
                adLoading = false;
                System.out.println("InterstitialAdsController~onAdLoaded");
            }
        });
        requestAd();

    }

    public final void showAd() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {

                if (interstitialAd.isLoaded()) {
                    System.out.println("InterstitialAdsController~showAd");
                    interstitialAd.show();
                    adLoading = false;
                } else {
                    // With nothing loaded, the call only starts a load; showAd must be called
                    // again later to display it.
                    requestAd();
                }
            }
        });
    }

    public final boolean isAdLoaded() {
        return adLoaded;
    }

    public final void requestAd() {
        // Skips when the SDK already holds an unshown ad or a load is still running, so repeated
        // calls from showAd and onAdClosed issue one request.
        if (!interstitialAd.isLoaded() && !adLoading) {
            System.out.println("InterstitialAdsController~requestNewInterstitial");
            adLoading = true;
            adLoaded = false;

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }
}
