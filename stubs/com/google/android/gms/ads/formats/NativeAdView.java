// Stand-in for the Google Mobile Ads SDK's native ad view base: a frame that keeps the asset views
// registered with it; the app fills those views itself.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View imageView;

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) { this.headlineView = v; }
    public View getHeadlineView() { return this.headlineView; }
    public void setBodyView(View v) { this.bodyView = v; }
    public View getBodyView() { return this.bodyView; }
    public void setCallToActionView(View v) { this.callToActionView = v; }
    public View getCallToActionView() { return this.callToActionView; }
    public void setImageView(View v) { this.imageView = v; }
    public View getImageView() { return this.imageView; }

    /** No video here, so the media view is not used. */
    public void setMediaView(MediaView v) {
    }

    /** The test ads have no click-through, so there is nothing to tie to the views. */
    public void setNativeAd(NativeAd ad) {
    }

    /**
     * Does nothing here; the SDK's destroy releases the view's hold on its ad.
     */
    public void destroy() {
    }
}
