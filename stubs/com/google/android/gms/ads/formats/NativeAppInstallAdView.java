// Stand-in for the Google Mobile Ads SDK's app-install ad view (inflated from ad_app_install.xml).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Setters here only store the view; the SDK's setters also register it for click tracking.
 */
public final class NativeAppInstallAdView extends NativeAdView {
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;

    public NativeAppInstallAdView(Context context) {
        this(context, null);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View v) { this.iconView = v; }
    public View getIconView() { return this.iconView; }
    public void setPriceView(View v) { this.priceView = v; }
    public View getPriceView() { return this.priceView; }
    public void setStarRatingView(View v) { this.starRatingView = v; }
    public View getStarRatingView() { return this.starRatingView; }
    public void setStoreView(View v) { this.storeView = v; }
    public View getStoreView() { return this.storeView; }
}
