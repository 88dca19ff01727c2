package com.syrivo.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

  public static String productId1 = "";
  public static String productId2 = "";
  public static String productId3 = "";
  public static String productId4 = "";

  private static String publicKey = "";
  static String logTag = "CooYoGameActivity";

  public BillingHelper billingHelper;
  private RewardedVideoAdController videoAd;
  private InterstitialAdsController interstitialAd;
  private BannerAdController bannerAd;
  private NativeAdController rewardAd;

  private boolean buyer = false;
  boolean rated = false;

  protected String[] skus = new String[]{"", ""};
  protected int orientation = 1;
  protected String storeUrl = "";
  protected ApplicationListener listener;
  protected AndroidApplicationConfiguration config;
  protected AdAdapter adConfig = null;
  protected String prefsName = "setting";

  public final void setVolume(float vol) {
    bannerAd.onUpdate(vol);
  }

  public abstract void initGame();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    this.initGame();

    this.prefs = this.getSharedPreferences(this.prefsName, 0);
    this.rated = this.prefs.getBoolean("isRate", false);
    this.buyer = this.prefs.getBoolean("isBuyer", false);
    FacebookSdk.sdkInitialize(this.getApplicationContext());
    RelativeLayout layout = new RelativeLayout(this);
    this.getWindow().setFlags(1024, 1024);
    this.getWindow().clearFlags(2048);
    View gLView = this.initializeForView(listener, config);
    layout.addView(gLView);
    this.interstitialAd = new InterstitialAdsController(this, adConfig);
    this.videoAd = new RewardedVideoAdController(this, adConfig);
    this.rewardAd = new NativeAdController(this, layout, adConfig);
    this.bannerAd = new BannerAdController(this, layout, adConfig);
    this.setContentView(layout);
    this.rewardAd.hideNativeAd();
    this.bannerAd.hideBanner();

    try {
      billingHelper = new BillingHelper(this, publicKey);

      billingHelper.enableDebugLogging(true);
      billingHelper.startSetup(new BillingHelper.SetupListener() {
        public void onSetup(BillingResult result) {
          if (!result.isSuccess()) {
            logMessage("Problem setting up in-app billing: " + result);
            return;
          }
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

  public final void loadInterstitial() {
    this.interstitialAd.showAd();
  }

  public final boolean isVideoLoaded() {
    return this.videoAd.isAdLoaded();
  }

  public final void loadVideo() {
    this.videoAd.showAd();
  }

  public final void showAdsIfNeeded() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        if (!interstitialAd.isAdLoaded() && !buyer) {
          interstitialAd.requestAd();
        }

        if (!videoAd.isAdLoaded()) {
          videoAd.requestAd();
        }

        if (!rewardAd.isAdLoaded() && !buyer) {
          rewardAd.requestAd();
        }

      }
    });
  }

  public final void showBanner() {
    rewardAd.showNativeAd();
  }

  public final void hideBanner() {
    rewardAd.hideNativeAd();
  }

  public final void showInterstitial() {
    bannerAd.showBanner();
  }

  public final void hideInterstitial() {
    bannerAd.hideBanner();
  }

  public final void rateApp() {
    SharedPreferences.Editor editor = this.prefs.edit();
    this.rated = true;
    editor.putBoolean("isRate", true);
    editor.commit();
    this.openMarket(this.getPackageName());
  }

  public final void promptRate() {
    if (!this.rated) {
      this.runOnUiThread(new Runnable() {
        public void run() {
          AlertDialog.Builder alert_box = new AlertDialog.Builder(BillingGameActivity.this);
          alert_box.setPositiveButton("Rate Me", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              SharedPreferences.Editor editor = prefs.edit();
              rated = true;
              editor.putBoolean("isRate", true);
              editor.commit();
              openMarket(getPackageName());
            }
          });
          alert_box.setNeutralButton("Cancel", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
          });
          AlertDialog title = alert_box.create();

          try {
            title.show();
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

  public final boolean isNetworkAvailable() {
    try {
      ConnectivityManager is = (ConnectivityManager) this.getSystemService("connectivity");
      if (is != null && is.getActiveNetworkInfo() != null) {
        return is.getActiveNetworkInfo().isAvailable();
      }
    } catch (Exception e) {
      ;
    }

    return false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (this.orientation == 2) {
      this.setRequestedOrientation(0);
    } else {
      this.setRequestedOrientation(1);
    }

  }

  public final void openMarket(final String packageName) {
    this.runOnUiThread(new Runnable() {
      public void run() {
        try {
          String exception = "market://details?id=" + packageName;
          Uri market_url = Uri.parse(exception);
          Intent openmarket = new Intent("android.intent.action.VIEW", market_url);
          openmarket.setPackage("com.android.vending");
          openmarket.addFlags(268435456);
          startActivity(openmarket);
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
          String exception = storeUrl;
          Uri market_url = Uri.parse(exception);
          Intent openmarket = new Intent("android.intent.action.VIEW", market_url);
          openmarket.setPackage("com.android.vending");
          openmarket.addFlags(268435456);
          startActivity(openmarket);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (this.billingHelper != null && !this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    try {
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
  SharedPreferences prefs;
  BillingReceiver receiver;

  @Override
  protected void onPause() {
    super.onPause();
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
    System.exit(0);
  }

}
