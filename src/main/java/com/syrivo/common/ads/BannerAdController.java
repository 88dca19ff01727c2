/*
 * Shows an AdMob banner inside a wrapper layout and falls back to a locally stored house banner
 * image when AdMob fails to load. The constructor builds both views and attaches the wrapper. The
 * AdMob listener flips needsHouseAd, which loadHouseBanner, showBanner and onUpdate all read to
 * decide whether a house image should be shown or rotated. View changes are posted to the UI
 * thread, while onUpdate is driven from the game loop with elapsed time. The activity must forward
 * onResume, onPause and onDestroy so the AdView follows its lifecycle.
 */
package com.syrivo.common.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syrivo.common.activity.BillingGameActivity;
import com.syrivo.common.ui.MaskImageView;

import marble.temple.quest.legend.R;

public final class BannerAdController {
    private BillingGameActivity activity;
    RelativeLayout container;
    private AdAdapter adapter;
    private AdView adView;
    private RelativeLayout adWrapper;
    View houseAdView;
    private Bitmap bannerBitmap;
    /**
     * Starts true so a house image may be shown before AdMob has answered. Only onAdLoaded clears
     * it, and only onAdFailedToLoad sets it again.
     */
    private boolean needsHouseAd = true;
    /**
     * Time since the last house image was placed or the last rotation check, in the caller's
     * deltaTime units, compared against 30 in onUpdate.
     */
    private float refreshTimer = 0;
    private MaskImageView imageView;
    private String currentImagePath = "";
    /**
     * Set once a house image has been added and never cleared here. After the first image,
     * showBanner stops loading new ones and rotation is left to onUpdate.
     */
    private boolean houseAdShown = false;

    private boolean logEnabled = true;

    public final RelativeLayout.LayoutParams getLayoutParams() {
        return adapter.getBannerLayoutParams();
    }

    public BannerAdController(BillingGameActivity activity, RelativeLayout container, AdAdapter adapter) {
        this.activity = activity;
        this.container = container;
        this.adapter = adapter;
        // Fails fast because the rest of the constructor, including the wrapper's layout params,
        // calls into the adapter.
        if (adapter == null) {
            throw new IllegalStateException("BannerAdController AdAdapter is NULL.");
        }
        houseAdView = LayoutInflater.from(activity).inflate(R.layout.cooyo_banner1, null);
        imageView = (MaskImageView) houseAdView.findViewById(com.facebook.R.id.screen);
        imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                log("clickAd:" + currentImagePath);
                // Clicks are ignored until a house image name has been picked. That name is both
                // the click-log key and the value passed to openMarket.
                if (currentImagePath != null && currentImagePath.length() > 0) {
                    adapter.logBannerClick(currentImagePath, "NoAdPos");
                    activity.openMarket(currentImagePath);
                }
            }
        });
        // Create an ad.
        adView = new AdView(this.activity);
        adView.setAdUnitId(BillingGameActivity.bannerAdUnitId);
        adView.setAdSize(AdSize.BANNER);
        adWrapper = new RelativeLayout(this.activity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adWrapper.addView(adView, p);
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        if (!this.activity.isBuyer()) {
            // Buyers get no AdMob request, so needsHouseAd stays true for them, but
            // loadHouseBanner also refuses buyers and the spot stays empty.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("771F4BC30CDFF471B673CC7315DCA148")
                    .build();
            // Start loading the ad.
            adView.loadAd(adRequest);
        }

        // The house view is later added with these same adapter params, so both views occupy one
        // spot in the container.
        this.container.addView(adWrapper, getLayoutParams());
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int error) {
                // A failed load re-enables house banners and immediately tries to show one.
                needsHouseAd = true;
                BannerAdController.this.log("onAdFailedToLoad" + error);
                BannerAdController.this.loadHouseBanner();
            }

            @Override
            public final void onAdLoaded() {
                needsHouseAd = false;
                BannerAdController.this.log("onAdLoaded");
                BannerAdController.this.activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        // Once AdMob has a banner, the house view is taken out so only the AdMob
                        // banner remains in that spot.
                        houseAdView.setVisibility(View.GONE);
                        container.removeView(houseAdView);
                    }
                });
            }
        });

    }

    public final void loadHouseBanner() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                log("start loadHouseBanner");
                // Removing first lets the view be added again below without the
                // already-has-a-parent error. It also leaves nothing shown if a check below
                // returns early.
                container.removeView(houseAdView);
                // The house view copies the wrapper's visibility, so a banner hidden with
                // hideBanner stays hidden when a new image arrives.
                houseAdView.setVisibility(adWrapper.getVisibility());
                if (!activity.isBuyer() && activity.isNetworkAvailable()) { // if not buyer then create house view
                    String[] imageNames = adapter.getBannerImageNames();
                    if (imageNames == null || imageNames.length == 0) {
                        return;
                    }
                    currentImagePath = adapter.pickBannerImage(true);
                    Bitmap bitmap = BitmapFactory.decodeFile(adapter.getBannerImagePath(currentImagePath));
                    if (bitmap == null) {
                        log("loadHouseBanner~" + currentImagePath + " fail bitmap is null");
                    } else {
                        imageView.setImageBitmap(bitmap);
                        // The new bitmap goes into the view before the old one is recycled, so the
                        // view never draws a recycled bitmap.
                        if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
                            bannerBitmap.recycle();
                        }
                        bannerBitmap = bitmap;
                        container.addView(houseAdView, getLayoutParams());
                        houseAdShown = true;
                        // Resetting the timer makes the next rotation happen a full 30 units after
                        // this image appeared.
                        refreshTimer = 0;
                        log("loadHouseBanner~" + currentImagePath + " okay");
                    }
                }

            }
        });
    }

    public final void showBanner() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Acts only on a change from hidden to visible. The wrapper starts out VISIBLE
                // like any Android view, so a call before any hideBanner does nothing.
                if (adWrapper != null && adWrapper.getVisibility() != View.VISIBLE) {
                    adWrapper.setVisibility(View.VISIBLE);
                    houseAdView.setVisibility(View.VISIBLE);
                    // A house image is loaded here only while AdMob has no banner and no house
                    // image has been shown yet.
                    if (needsHouseAd && !houseAdShown) {
                        loadHouseBanner();
                    }
                }
            }
        });
    }

    public final void hideBanner() {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (adWrapper != null && adWrapper.getVisibility() != View.GONE) {
                    adWrapper.setVisibility(View.GONE);
                    houseAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void onResume() {
        adView.resume();
    }

    public final void onPause() {
        adView.pause();
    }

    public final void onDestroy() {
        adView.destroy();
    }

    public final void onUpdate(float deltaTime) {
        // deltaTime is summed in whatever unit the caller uses. With seconds at 60 frames per
        // second, about 1800 calls pass before each check.
        refreshTimer += deltaTime;
        if (refreshTimer >= 30) {
            // The timer resets whether or not a rotation follows, so the checks below run at most
            // once per 30 units.
            refreshTimer = 0;
            if (!activity.isNetworkAvailable())
                log("refreshhouseBannerAd Fail network is not available");
            else if (activity.isBuyer()) {
                log("refreshhouseBannerAd Fail is buyer");
            } else if (!needsHouseAd) {
                log("refreshhouseBannerAd Fail AdView admob not fail");
            } else {
                // Rotation only happens while the house view is visible, so a hidden banner keeps
                // its current image.
                if (houseAdView != null && houseAdView.getVisibility() == View.VISIBLE) {
                    loadHouseBanner();
                } else {
                    log("refreshhouseBannerAd Fail AdView is not visible");
                }
            }
        }

    }

    private void log(String text) {
        if (logEnabled) {
            System.out.println("bannerAd:" + text);
        }
    }
}
