// Stand-in for the Google Mobile Ads SDK's native ad loader: a filled load alternates app-install
// and content test ads (MobileAds.nativeFills counts them).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall = this.builder.appInstall;
        NativeContentAd.OnContentAdLoadedListener content = this.builder.content;
        AdListener listener = this.builder.listener;
        MobileAds.answer(() -> {
            int n = MobileAds.nativeFills++;
            // A loader that asks for only one kind always gets that kind.
            if (appInstall != null && (n % 2 == 0 || content == null)) {
                appInstall.onAppInstallAdLoaded(new NativeAppInstallAd(n));
            } else if (content != null) {
                content.onContentAdLoaded(new NativeContentAd(n));
            }
        }, code -> {
            if (listener != null) listener.onAdFailedToLoad(code);
        });
    }

    public static final class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstall;
        private NativeContentAd.OnContentAdLoadedListener content;
        private AdListener listener;

        /**
         * Drops the context and ad unit id, so the unit id plays no part in what a load returns.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstall = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.content = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the options, where the SDK applies them to the ads it loads, for example to
         * image loading or the AdChoices placement.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
