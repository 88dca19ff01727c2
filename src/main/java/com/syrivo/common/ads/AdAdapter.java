package com.syrivo.common.ads;

import android.widget.RelativeLayout;

/**
 * Supplies house-ad images, click logging and layout to the ad controllers. Reward and
 * interstitial results are delivered through Gdx.app.postRunnable.
 */
public interface AdAdapter
{
    void logBannerClick(String imageName, String adtype);
    
    void logNativeClick(String imageName, String adtype);
    
    String[] getBannerImageNames();
    
    String pickBannerImage(boolean select);
    
    String getBannerImagePath(String imagename);
    
    String[] getNativeImageNames();
    
    String pickNativeImage(boolean select);
    
    String getNativeImagePath(String imagename);
    
    void onRewardResult(boolean success);
    
    void onInterstitialClosed();
    
    RelativeLayout.LayoutParams getBannerLayoutParams();
    
    RelativeLayout.LayoutParams getNativeLayoutParams();
}
