/*
 * Callbacks and data the ad controllers pull from the game: click logging, choosing house-ad
 * images and their file paths, reward and interstitial-close results, and the layout params that
 * place the banner and native views.
 */
package com.syrivo.common.ads;

import android.widget.RelativeLayout;

public interface AdAdapter
{
    void logBannerClick(String imageName, String position);
    
    void logNativeClick(String imageName, String position);
    
    String[] getBannerImageNames();
    
    String pickBannerImage(boolean select);
    
    String getBannerImagePath(String imageName);
    
    String[] getNativeImageNames();
    
    String pickNativeImage(boolean select);
    
    String getNativeImagePath(String imageName);
    
    void onRewardResult(boolean success);
    
    void onInterstitialClosed();
    
    RelativeLayout.LayoutParams getBannerLayoutParams();
    
    RelativeLayout.LayoutParams getNativeLayoutParams();
}
