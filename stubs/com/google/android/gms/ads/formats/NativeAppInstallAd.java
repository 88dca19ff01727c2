// Stand-in for the Google Mobile Ads SDK's app-install native ad: a test ad with plain assets.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public final class NativeAppInstallAd extends NativeAd {
    private final Image icon = new Image(0xFF2E7D32, "icon");
    private final VideoController videoController = new VideoController();

    /** The test ad numbered n (made by AdLoader). */
    public NativeAppInstallAd(int n) {
        super("Test app " + n, "An app to install, served by the test ad loader.", "Install", 0xFF1565C0);
    }

    public VideoController getVideoController() {
        return this.videoController;
    }

    public Image getIcon() {
        return this.icon;
    }

    /**
     * Fixed values here, like the other assets; the SDK returns what came with the ad, and the
     * price and store may be null.
     */
    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Test store";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
