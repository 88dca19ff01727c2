// Stand-in for the Google Mobile Ads SDK's content ad view (inflated from ad_content.xml).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Setters only store views; the SDK's also register them for click tracking.
 */
public final class NativeContentAdView extends NativeAdView {
    private View logoView;
    private View advertiserView;

    public NativeContentAdView(Context context) {
        this(context, null);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View v) { this.logoView = v; }
    public View getLogoView() { return this.logoView; }
    public void setAdvertiserView(View v) { this.advertiserView = v; }
    public View getAdvertiserView() { return this.advertiserView; }
}
