// Stand-in for the Google Mobile Ads SDK's content native ad: a test ad with plain assets.
package com.google.android.gms.ads.formats;

public final class NativeContentAd extends NativeAd {
    private final Image logo = new Image(0xFFEF6C00, "logo");

    /** The test ad numbered n (made by AdLoader). */
    public NativeContentAd(int n) {
        super("Test article " + n, "Content served by the test ad loader.", "Open", 0xFF6A1B9A);
    }

    /**
     * Fixed text here; the SDK returns the advertiser name that came with the ad.
     */
    public String getAdvertiser() {
        return "Test advertiser";
    }

    public Image getLogo() {
        return this.logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
