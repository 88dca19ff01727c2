/*
 * Abstract Android base activity that hosts a libGDX game with ads, in-app billing and rating
 * prompts. A subclass's initGame must set listener, config, adAdapter, skus and any other
 * protected settings, because onCreate uses them right after. onCreate reads the rated and buyer
 * flags from SharedPreferences, places the game view and the ad controllers in one layout, and
 * starts billing setup. Once setup succeeds, a broadcast receiver and an initial query both run
 * queryListener, which consumes any owned product listed in skus. Methods that touch views or
 * start activities post their work with runOnUiThread, so the game can call them from its own
 * thread.
 */
package com.syrivo.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.FacebookSdk;
import com.syrivo.common.ads.AdAdapter;
import com.syrivo.common.ads.BannerAdController;
import com.syrivo.common.ads.InterstitialAdsController;
import com.syrivo.common.ads.NativeAdController;
import com.syrivo.common.ads.RewardedVideoAdController;
import com.syrivo.common.billing.BillingHelper;
import com.syrivo.common.billing.BillingInventory;
import com.syrivo.common.billing.BillingPurchase;
import com.syrivo.common.billing.BillingReceiver;
import com.syrivo.common.billing.BillingResult;

public abstract class BillingGameActivity extends AndroidApplication {

  /**
   * Static, so these values are shared by every instance and the ad controllers created here.
   */
  public static String interstitialAdUnitId = "";
  public static String rewardedVideoAdUnitId = "";
  public static String nativeAdUnitId = "";
  public static String bannerAdUnitId = "";

  /**
   * Passed to BillingHelper in onCreate.
   */
  private static String publicKey = "";
  static String logTag = "CooYoGameActivity";

  public BillingHelper billingHelper;
  private RewardedVideoAdController videoAd;
  private InterstitialAdsController interstitialAd;
  private BannerAdController bannerAd;
  private NativeAdController nativeAd;

  /**
   * Loaded from the "isBuyer" preference and never written here; when set, interstitial and native
   * ads are not requested.
   */
  private boolean buyer = false;
  boolean rated = false;

  /**
   * Each entry is looked up in the inventory on every query, and any purchase found is consumed.
   */
  protected String[] skus = new String[]{"", ""};
  /**
   * Only compared with Configuration.ORIENTATION_LANDSCAPE; any other value locks portrait.
   */
  protected int orientation = 1;
  protected String storeUrl = "";
  protected ApplicationListener listener;
  protected AndroidApplicationConfiguration config;
  protected AdAdapter adAdapter = null;
  /**
   * Read in onCreate after initGame, so a subclass can change the file name there.
   */
  protected String prefsName = "setting";

  public final void updateBanner(float delta) {
    // Forwards the frame time; bannerAd exists only after onCreate.
    bannerAd.onUpdate(delta);
  }

  public abstract void initGame();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before content is set, so this precedes setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Must run before the lines below read prefsName, listener, config and adAdapter.
    this.initGame();

    this.prefs = this.getSharedPreferences(this.prefsName, MODE_PRIVATE);
    this.rated = this.prefs.getBoolean("isRate", false);
    this.buyer = this.prefs.getBoolean("isBuyer", false);
    FacebookSdk.sdkInitialize(this.getApplicationContext());
    RelativeLayout layout = new RelativeLayout(this);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    View gLView = this.initializeForView(listener, config);
    layout.addView(gLView);
    this.interstitialAd = new InterstitialAdsController(this, adAdapter);
    this.videoAd = new RewardedVideoAdController(this, adAdapter);
    // The native and banner controllers get the layout so they can add their views over the game
    // view.
    this.nativeAd = new NativeAdController(this, layout, adAdapter);
    this.bannerAd = new BannerAdController(this, layout, adAdapter);
    this.setContentView(layout);
    // Both start hidden until showNativeAd or showBannerAd is called.
    this.nativeAd.hideNativeAd();
    this.bannerAd.hideBanner();

    try {
      // Any exception from creating or starting the helper is swallowed, so the game runs without
      // billing.
      billingHelper = new BillingHelper(this, publicKey);

      billingHelper.enableDebugLogging(true);
      billingHelper.startSetup(new BillingHelper.SetupListener() {
        public void onSetup(BillingResult result) {
          if (!result.isSuccess()) {
            logMessage("Problem setting up in-app billing: " + result);
            return;
          }
          // billingHelper is set to null in onDestroy, so a setup result arriving later stops
          // here.
          if (billingHelper == null) return;
          // Register for purchase-update broadcasts once billing is set up.
          receiver = new BillingReceiver(new BillingReceiver.Callback() {
            public void onPurchasesUpdated() {
              try {
                billingHelper.queryInventoryAsync(queryListener);
              } catch (Exception e) {
                logMessage("Error querying inventory. Another async operation in progress.");
              }

            }
          });
          IntentFilter purchasesUpdatedFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
          registerReceiver(receiver, purchasesUpdatedFilter);

          try {
            // queryListener is an instance field initialized at construction, so it is already set
            // when this callback runs.
            billingHelper.queryInventoryAsync(queryListener);
          } catch (Exception e) {
            logMessage("Error querying inventory. Another async operation in progress.");
          }

        }
      });
    } catch (Exception e) {
      ;
    }
  }

  public final boolean isInterstitialLoaded() {
    return this.interstitialAd.isAdLoaded();
  }

  public final void showInterstitial() {
    this.interstitialAd.showAd();
  }

  public final boolean isVideoLoaded() {
    return this.videoAd.isAdLoaded();
  }

  public final void showRewardedVideo() {
    this.videoAd.showAd();
  }

  public final void requestAds() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        // Each ad is requested only when not already loaded, so repeated calls do not start
        // duplicate loads; rewarded video is requested for buyers too.
        if (!interstitialAd.isAdLoaded() && !buyer) {
          interstitialAd.requestAd();
        }

        if (!videoAd.isAdLoaded()) {
          videoAd.requestAd();
        }

        if (!nativeAd.isAdLoaded() && !buyer) {
          nativeAd.requestAd();
        }

      }
    });
  }

  public final void showNativeAd() {
    nativeAd.showNativeAd();
  }

  public final void hideNativeAd() {
    nativeAd.hideNativeAd();
  }

  public final void showBannerAd() {
    bannerAd.showBanner();
  }

  public final void hideBannerAd() {
    bannerAd.hideBanner();
  }

  public final void rateApp() {
    // commit writes synchronously, so the flag is stored before the store opens and promptRate
    // will not show again.
    SharedPreferences.Editor editor = this.prefs.edit();
    this.rated = true;
    editor.putBoolean("isRate", true);
    editor.commit();
    this.openMarket(this.getPackageName());
  }

  public final void promptRate() {
    // Once rated nothing is shown; Cancel leaves rated false, so the next call prompts again.
    if (!this.rated) {
      this.runOnUiThread(new Runnable() {
        public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(BillingGameActivity.this);
          builder.setPositiveButton("Rate Me", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              SharedPreferences.Editor editor = prefs.edit();
              rated = true;
              editor.putBoolean("isRate", true);
              editor.commit();
              openMarket(getPackageName());
            }
          });
          builder.setNeutralButton("Cancel", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
          });
          AlertDialog dialog = builder.create();

          try {
            // A failure to show the dialog is ignored.
            dialog.show();
          } catch (Exception e) {
            ;
          }

        }
      });
    }
  }

  public final boolean isBuyer() {
    return this.buyer;
  }

  /**
   * Returns false when there is no connectivity service, no active network, or any exception.
   */
  public final boolean isNetworkAvailable() {
    try {
      ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
      if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
        return connectivity.getActiveNetworkInfo().isAvailable();
      }
    } catch (Exception e) {
      ;
    }

    return false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-requests the fixed orientation on every configuration change, so rotating the device
    // never changes the layout.
    if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

  }

  public final void openMarket(final String packageName) {
    this.runOnUiThread(new Runnable() {
      public void run() {
        try {
          // Opens the store's details page for the given package; the intent is limited to one
          // store package, and if that app is missing the exception is printed and nothing opens.
          Uri uri = Uri.parse("market://details?id=" + packageName);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setPackage("com.android.vending");
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  public final void openStoreUrl() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        try {
          // storeUrl is parsed as it is, with the same store-package restriction as openMarket.
          Uri uri = Uri.parse(storeUrl);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setPackage("com.android.vending");
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing helper sees the result first; only results it does not handle reach the default
    // handling.
    if (this.billingHelper != null && !this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    try {
      // Exceptions from starting an activity are swallowed so the caller keeps running.
      super.startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      ;
    }

  }

  static void logMessage(String message) {
    StringBuilder sb = new StringBuilder();
    sb.append("**** Penguin Run: ");
    sb.append(message);
  }


  static boolean verifyPurchase(BillingPurchase purchase) {
	boolean verifyResult = true;
    return verifyResult;
  }

  BillingHelper.InventoryListener queryListener = new BillingHelper.InventoryListener() {
    public void onInventory(BillingResult result, BillingInventory inventory) {
      if (billingHelper != null) {
        if (result.isFailure()) {
          logMessage("Failed to query inventory: " + result);
        } else {
          // Each SKU is checked separately, so several owned products are each consumed by their
          // own async call.
          String[] skuArray = skus;
          int skuCount = skuArray.length;

          for (int i = 0; i < skuCount; ++i) {
            String tmpSku = skuArray[i];
            BillingPurchase purchase = inventory.getPurchase(tmpSku);
            if (purchase != null && verifyPurchase(purchase)) {
              try {
                billingHelper.consumeAsync(purchase, consumeListener);
              } catch (Exception e) {
                ;
              }
            }
          }
        }
      }
    }
  };
  BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
  };
  public BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
    public void onConsume(BillingPurchase purchase, BillingResult result) {
      new StringBuilder("Consumption finished. Purchase: ").append(purchase).append(", result: ").append(result);
      if (billingHelper != null) {
        if (!result.isSuccess()) {
          new StringBuilder("Error while consuming: ").append(result);
        }
      }
    }
  };
  /**
   * Assigned in onCreate; rateApp and promptRate need it, so they must not run earlier.
   */
  SharedPreferences prefs;
  /**
   * Assigned only once billing setup succeeds, and stays null otherwise.
   */
  BillingReceiver receiver;

  @Override
  protected void onPause() {
    super.onPause();
    // Wrapped so that a controller failing or not yet created cannot break the lifecycle call.
    try {
      bannerAd.onPause();
      videoAd.pause();
    } catch (Exception e) {
    }

  }

  @Override
  protected synchronized void onResume() {
    super.onResume();
    try {
      bannerAd.onResume();
      videoAd.resume();
    } catch (Exception e) {
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The helper is disposed and then set to null, so any callback still pending sees null and
    // returns.
    if (billingHelper != null) {
      try {
        billingHelper.dispose();
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
    billingHelper = null;
    try {
      bannerAd.onDestroy();
      videoAd.destroy();
    } catch (Exception e) {
    }
    // Ends the whole process after cleanup, so no static state, such as the singletons, survives
    // into the next launch.
    System.exit(0);
  }

}
