/*
 * Shows an AdMob native ad, either app-install or content format, inside a fixed 280 by 250
 * container, and falls back to a stored house image when no ad is available. requestAd builds an
 * AdLoader whose format listeners fill a freshly inflated ad view and swap it into the container.
 * A load failure, or a failure while filling an app-install view, calls loadHouseAd, which places
 * the house image view in the parent layout at the same spot. The loader callbacks, showNativeAd
 * and requestAd share the loading and adLoaded flags. showNativeAd consumes a loaded ad by
 * clearing adLoaded, which lets the next requestAd go ahead.
 */
package com.syrivo.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ui.MaskImageView;

import java.util.List;

public final class NativeAdController {
    private BillingGameActivity activity;
    RelativeLayout parentLayout;
    private AdAdapter adapter;
    View nativeView;
    private MaskImageView imageView;
    private Bitmap houseBitmap;
    private String currentImagePath = "";
    /**
     * True from the start of a request until a format listener or the failure listener handles its
     * outcome; requestAd returns early while it is set.
     */
    private boolean loading = false;
    /**
     * Set when a native ad has loaded and showNativeAd has not yet consumed it; while it is true,
     * requestAd does nothing.
     */
    private boolean adLoaded = false;
    private RelativeLayout adContainer;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    private boolean logEnabled = true;

    private RelativeLayout.LayoutParams getLayoutParams() {
        return adapter.getNativeLayoutParams();
    }

    public NativeAdController(BillingGameActivity activity, RelativeLayout parentLayout, AdAdapter adapter) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.adapter = adapter;
        if (adapter == null) {
            throw new IllegalStateException("NativeAdController AdAdapter is NULL.");
        }
        nativeView = LayoutInflater.from(activity).inflate(marble.temple.quest.legend.R.layout.cooyo_native1, null);
        imageView = (MaskImageView) nativeView.findViewById(R.id.screen);
        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Clicks are ignored until loadHouseAd has decoded an image. The image name is the
                // key for both click logging and openMarket.
                if (currentImagePath != null && currentImagePath.length() > 0) {
                    adapter.logNativeClick(currentImagePath, "NoAdPos");
                    activity.openMarket(currentImagePath);
                }
            }
        });
        adContainer = new RelativeLayout(activity);
        // The container is added first so getLayoutParams below returns the params it was added
        // with, which are then resized.
        parentLayout.addView(adContainer, getLayoutParams());
        // AdSize takes density-independent units and converts them. On a screen with density 2.0,
        // the container becomes 560 by 500 pixels.
        AdSize adSize = new AdSize(280, 250);
        adContainer.getLayoutParams().width = adSize.getWidthInPixels(activity);
        adContainer.getLayoutParams().height = adSize.getHeightInPixels(activity);

        // A first request starts right away, so an ad may already be loaded when showNativeAd is
        // first called.
        requestAd();

    }

    public final boolean isAdLoaded() {
        return adLoaded;
    }

    public final void clearAdLoaded() {
        adLoaded = false;
    }

    public final void requestAd() {
        // An unconsumed ad is kept. clearAdLoaded or showNativeAd must run before a new request
        // can start.
        if (loading || adLoaded) return;
        adLoaded = false;
        loading = true;
        log("requestNewNativeAd");
        // The previous ad objects are released before the loader replaces them.
        if (contentAd != null) contentAd.destroy();
        if (appInstallAd != null) appInstallAd.destroy();
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
                .build();


        AdLoader.Builder builder = new AdLoader.Builder(activity, BillingGameActivity.nativeAdUnitId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                log("onAppInstallAdLoaded");
                NativeAdController.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        // A real ad replaces the house image, so the house view is removed from
                        // the parent layout.
                        nativeView.setVisibility(View.GONE);
                        parentLayout.removeView(nativeView);
                    }
                });
                // The flags are set before the view is filled; if filling throws, the catch block
                // puts them back to false.
                adLoaded = true;
                loading = false;
                appInstallAd = ad;
                // setMediaView(null) detaches the media view from the old ad view before that view
                // is destroyed and replaced by a new inflation.
                if (appInstallAdView != null) {
                    appInstallAdView.setMediaView(null);
                    appInstallAdView.destroy();
                }
                appInstallAdView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(marble.temple.quest.legend.R.layout.ad_app_install, null);

                try {
                    NativeAppInstallAdView adView = appInstallAdView;
                    VideoController vc = ad.getVideoController();
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                    // Each asset view is registered on the ad view before setNativeAd is called at
                    // the end, so the SDK knows which view holds which asset.
                    adView.setHeadlineView(adView.findViewById(R.id.progress_horizontal));
                    adView.setBodyView(adView.findViewById(marble.temple.quest.legend.R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.progress_circular));
                    adView.setIconView(adView.findViewById(R.id.home));
                    adView.setPriceView(adView.findViewById(marble.temple.quest.legend.R.id.appinstall_price));
                    adView.setStarRatingView(adView.findViewById(marble.temple.quest.legend.R.id.appinstall_stars));
                    adView.setStoreView(adView.findViewById(marble.temple.quest.legend.R.id.appinstall_store));

                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                    MediaView mediaView = (MediaView) adView.findViewById(marble.temple.quest.legend.R.id.appinstall_media);
                    ImageView mainImageView = (ImageView) adView.findViewById(R.id.split_action_bar);

                    // Apps can check the VideoController's hasVideoContent property to determine if
                    // the NativeAppInstallAd has a video asset.
                    if (vc.hasVideoContent()) {
                        // Video ads render in the MediaView and hide the static image view.
                        // Otherwise the static view shows the ad's first image and the MediaView
                        // is hidden.
                        adView.setMediaView(mediaView);
                        mainImageView.setVisibility(View.GONE);
                    } else {
                        adView.setImageView(mainImageView);
                        mediaView.setVisibility(View.GONE);

                        // If the ad has no images, get(0) throws and the catch block below falls
                        // back to the house ad.
                        mainImageView.setImageDrawable(ad.getImages().get(0).getDrawable());
                    }

                    if (ad.getPrice() == null) {
                        // Missing optional assets are made INVISIBLE rather than GONE, so they
                        // keep their space and the layout does not shift; store and rating follow
                        // the same rule.
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(ad.getPrice());
                    }

                    if (ad.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(ad.getStore());
                    }

                    if (ad.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }
                    // Binding comes last, after every asset view has been registered and filled.
                    adView.setNativeAd(ad);

                } catch (Exception e) {
                    loading = false;
                    adLoaded = false;
                    log("populateAppInstallAdView Fail");
                    // The failed view was never added; the previous ad view, which may be the one destroyed above, is taken out.
                    adContainer.removeAllViews();
                    loadHouseAd();
                    return;
                }
                // Only a fully filled view reaches the container; removeAllViews drops the
                // previous ad view first.
                adContainer.removeAllViews();
                adContainer.addView(appInstallAdView);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            public final void onContentAdLoaded(NativeContentAd ad) {
                log("onContentAdLoaded");
                NativeAdController.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        nativeView.setVisibility(View.GONE);
                        parentLayout.removeView(nativeView);
                    }
                });
                // The content format follows the same order: flags set, old view destroyed, new
                // view inflated, assets registered and filled, then bound and swapped in.
                adLoaded = true;
                loading = false;
                contentAd = ad;
                if (contentAdView != null) {
                    contentAdView.setMediaView(null);
                    contentAdView.destroy();
                }
                NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(marble.temple.quest.legend.R.layout.ad_content, null);
                contentAdView = adView;
                adView.setHeadlineView(adView.findViewById(marble.temple.quest.legend.R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.add));
                adView.setBodyView(adView.findViewById(marble.temple.quest.legend.R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(marble.temple.quest.legend.R.id.contentad_call_to_action));
                adView.setLogoView(adView.findViewById(R.id.multiply));
                adView.setAdvertiserView(adView.findViewById(marble.temple.quest.legend.R.id.contentad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                ((TextView) adView.getBodyView()).setText(ad.getBody());
                ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());

                List<NativeAd.Image> images = ad.getImages();

                // The main image is optional here; with an empty list, the image view keeps what
                // the layout gives it.
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }

                // Some assets are optional: may or may not be available.
                NativeAd.Image logoImage = ad.getLogo();

                // The logo, like the app-install price, store and rating, is hidden with INVISIBLE
                // so its space is kept.
                if (logoImage == null) {
                    adView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    adView.getLogoView().setVisibility(View.VISIBLE);

                }

                adView.setNativeAd(ad);
                adContainer.removeAllViews();
                adContainer.addView(contentAdView);
            }
        });

        // Video inside native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                // A failed load clears both flags so the next requestAd can retry, and shows a
                // house image meanwhile.
                loading = false;
                adLoaded = false;
                log("onAdFailedToLoad" + errorCode);
                loadHouseAd();
            }
        }).build();
        adLoader.loadAd(adRequest);
    }

    public final void showNativeAd() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Acts only on a change to visible. The container starts VISIBLE, so a call before
                // any hideNativeAd does nothing.
                if (adContainer != null && adContainer.getVisibility() != View.VISIBLE) {
                    adContainer.setVisibility(View.VISIBLE);
                    nativeView.setVisibility(View.VISIBLE);
                    // A loaded ad already sits in the container, so showing it only consumes it by
                    // clearing the flag. Otherwise a house image fills the spot while a new
                    // request runs.
                    if (isAdLoaded()) {
                        clearAdLoaded();
                    } else {
                        loadHouseAd();
                        requestAd();
                    }
                }
            }
        });
    }

    public final void hideNativeAd() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (adContainer != null && adContainer.getVisibility() != View.GONE) {
                    adContainer.setVisibility(View.GONE);
                    nativeView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadHouseAd() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Removing first allows re-adding without the already-has-a-parent error, and
                // leaves no house view if a check below returns early.
                parentLayout.removeView(nativeView);
                // The house view follows the container's visibility, so a hidden native area stays
                // hidden.
                nativeView.setVisibility(adContainer.getVisibility());
                if (activity.isBuyer() || !activity.isNetworkAvailable()) return;
                // also if not buyer then create house view
                String[] imageNames = adapter.getNativeImageNames();
                if (imageNames == null || imageNames.length == 0) return;
                String imageName = adapter.pickNativeImage(true);
                Bitmap bitmap = BitmapFactory.decodeFile(adapter.getNativeImagePath(imageName));
                if (bitmap == null) {
                    log("loadHouseNative " + imageName + " fail bitmap is null");
                    return;
                }
                // currentImagePath changes only after a successful decode, so the click target
                // matches the image on screen.
                currentImagePath = imageName;
                imageView.setImageBitmap(bitmap);
                // The new bitmap is set before the old one is recycled, so the view never draws a
                // recycled bitmap.
                if (houseBitmap != null && !houseBitmap.isRecycled()) {
                    houseBitmap.recycle();
                }
                houseBitmap = bitmap;
                // The house view goes into the parent layout itself, not the container, using the
                // same adapter params so it covers the same spot.
                parentLayout.addView(nativeView, getLayoutParams());
                log("loadHouseNative " + currentImagePath + " okay");
            }
        });
    }


    private void log(String text) {
        if (logEnabled) {
            System.out.println("nativeAd:" + text);
        }
    }
}
