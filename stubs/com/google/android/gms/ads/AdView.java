// Stand-in for the Google Mobile Ads SDK's banner view. A filled load shows a "Test Ad" label of
// the ad size; a failed one leaves the view empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ID is ignored here; the SDK keeps it, and its loadAd throws when the ad unit ID or size
     * was never set, a check this loadAd skips.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Read when the load answers, so it may be set after loadAd. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(() -> {
            if (this.destroyed) return;
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Test Ad");
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.LTGRAY);
            addView(label, new LayoutParams(this.adSize.getWidthInPixels(getContext()),
                    this.adSize.getHeightInPixels(getContext())));
            if (this.listener != null) this.listener.onAdLoaded();
        }, code -> {
            if (!this.destroyed && this.listener != null) this.listener.onAdFailedToLoad(code);
        });
    }

    /**
     * Pause and resume do nothing here, as no request or video runs in the background.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** Clears the view; loads still on their way are dropped. */
    public void destroy() {
        this.destroyed = true;
        removeAllViews();
    }
}
