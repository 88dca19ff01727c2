// Stand-in for the Google Mobile Ads SDK's full-screen ad: show opens and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here; the SDK keeps it and needs it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(() -> {
            this.loaded = true;
            if (this.listener != null) this.listener.onAdLoaded();
        }, code -> {
            this.loaded = false;
            if (this.listener != null) this.listener.onAdFailedToLoad(code);
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /** Posts onAdOpened, then onAdClosed. The ad is used up until the next load. */
    public void show() {
        // Nothing is drawn here; the SDK opens a full-screen ad between the opened and closed
        // calls.
        if (!this.loaded) return;
        this.loaded = false;
        AdListener l = this.listener;
        if (l == null) return;
        MobileAds.post(l::onAdOpened);
        MobileAds.post(l::onAdClosed);
    }
}
