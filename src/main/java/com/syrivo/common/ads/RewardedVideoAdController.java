/*
 * Loads and shows AdMob rewarded videos, reporting each viewing's result to the adapter on the
 * libGDX thread. The controller is its own listener. The loaded and failed callbacks update
 * adLoaded and adLoading, and onRewarded marks the viewing as rewarded. onRewardedVideoAdClosed
 * reports false if no reward came, dismisses the loading dialog and requests the next video. The
 * activity must forward resume, pause and destroy.
 */
package com.syrivo.common.ads;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ui.LoadingDialog;

public final class RewardedVideoAdController implements RewardedVideoAdListener {
    private RewardedVideoAd rewardedVideoAd;
    private BillingGameActivity activity;
    private boolean adLoaded = false;
    private boolean adLoading = false;
    /**
     * Set by onRewarded and reset on each close, so it covers exactly one viewing.
     */
    private boolean rewarded = false;
    LoadingDialog loadingDialog;
    AdAdapter adapter;

    public RewardedVideoAdController(BillingGameActivity activity, AdAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        if(adapter == null) {
            throw new IllegalStateException("RewardedVideoAdController AdAdapter is NULL.");
        }
        loadingDialog = new LoadingDialog(activity, "loading...");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Loading starts in the constructor so a video can be ready by the first showAd.
        requestAd();
    }

    public final boolean isAdLoaded() {
        return adLoaded;
    }

    public final void showAd() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (rewardedVideoAd.isLoaded()) {
                    // The loading dialog covers the screen while the video starts; it is dismissed
                    // only in onRewardedVideoAdClosed.
                    loadingDialog.show();
                    rewardedVideoAd.show();
                    // Cleared here so that the requestAd after close can start the next load; the
                    // shown video is used up.
                    adLoading = false;
                    adLoaded = false;

                } else {
                    // If nothing is loaded, the call only starts a load and nothing is reported to
                    // the adapter.
                    requestAd();
                }
            }
        });
    }

    public final void requestAd() {
        if (!rewardedVideoAd.isLoaded()) {
            // Calls made while a load runs are dropped, so only one request is in flight.
            if (adLoading) {
                return;
            }
            System.out.println("Gads:loadRewardedVideoAd a new");
            adLoading = true;
            adLoaded = false;
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("8C58854008300083BE05570792893D43")
                    .build();
            rewardedVideoAd.loadAd(BillingGameActivity.rewardedVideoAdUnitId, adRequest);
        }
    }

    public final void destroy() {
        rewardedVideoAd.destroy(activity);
    }

    public final void resume() {
        rewardedVideoAd.resume(activity);
    }

    public final void pause() {
        rewardedVideoAd.pause(activity);
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        adLoading = false;
        adLoaded = true;
        System.out.println("onRewardedVideoAdLoaded");
    }

    @Override
    public final void onRewardedVideoAdOpened() {
    }

    @Override
    public final void onRewardedVideoStarted() {
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        // A close reports false only when no reward came, so a rewarded view yields true alone.
        if (!rewarded) Gdx.app.postRunnable(new Runnable() {
            public final void run() {
                adapter.onRewardResult(false);
            }
        });
        rewarded = false;

        activity.runOnUiThread(new Runnable() {
            public final void run() {
                loadingDialog.dismiss();
                requestAd();
            }
        });

    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        // The flag is set before the close callback, so that callback skips the false report. The
        // true result is posted to the game thread.
        rewarded = true;
        Gdx.app.postRunnable(new Runnable() {
            public final void run() {
                adapter.onRewardResult(true);
            }
        });
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only the in-flight flag is cleared. No retry is made here, so the next load waits for a
        // later requestAd.
        adLoading = false;
        System.out.println("onRewardedVideoAdFailedToLoad");
    }
}
