// Stand-in for the Google Mobile Ads SDK's MobileAds, and holds the switches of the whole SDK
// stand-in: no network, every load answers on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.function.IntConsumer;

public final class MobileAds {
    /** The error code of a load that found no ad. */
    static final int NO_FILL = 3;

    /**
     * When true, every banner, interstitial, native and rewarded load fails with error 3 (no fill),
     * which sends the controllers to their house ads. Read as each load answers; tests set it and
     * reset it.
     */
    public static boolean noFill;

    /** Native fills so far: an even count serves an app-install ad, an odd one a content ad. */
    public static int nativeFills;

    private MobileAds() {
    }

    /** A new rewarded video ad per call (the app asks once per activity). */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object per call here; the SDK hands out one shared instance, so two activities
        // asking would get the same ad.
        return new Rewarded();
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Answers a load on the main looper: filled, or failed with no fill while noFill is set. */
    static void answer(Runnable filled, IntConsumer failed) {
        post(() -> {
            // No network is used: the answer depends only on noFill as read when the posted task
            // runs, where the SDK would fetch an ad.
            if (noFill) {
                failed.accept(NO_FILL);
            } else {
                filled.run();
            }
        });
    }

    /** A test video: show plays it through at once and rewards one coin. */
    private static final class Rewarded implements RewardedVideoAd {
        private static final RewardItem COIN = new RewardItem() {
            public String getType() { return "coin"; }
            public int getAmount() { return 1; }
        };
        private RewardedVideoAdListener listener;
        private boolean loaded;

        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        public void loadAd(String adUnitId, AdRequest request) {
            answer(() -> {
                this.loaded = true;
                if (this.listener != null) this.listener.onRewardedVideoAdLoaded();
            }, code -> {
                this.loaded = false;
                if (this.listener != null) this.listener.onRewardedVideoAdFailedToLoad(code);
            });
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        /** Opened, started, rewarded and closed, each posted in turn. The video is then used up. */
        public void show() {
            if (!this.loaded) return;
            this.loaded = false;
            RewardedVideoAdListener l = this.listener;
            if (l == null) return;
            post(l::onRewardedVideoAdOpened);
            post(l::onRewardedVideoStarted);
            // Always one coin here; the SDK pays the reward type and amount set for the ad unit,
            // only after a real video plays.
            post(() -> l.onRewarded(COIN));
            post(l::onRewardedVideoAdClosed);
        }

        public void pause(Context context) {
        }

        public void resume(Context context) {
        }

        /** Drops the listener; answers still on their way reach nobody. */
        public void destroy(Context context) {
            this.listener = null;
            this.loaded = false;
        }
    }
}
