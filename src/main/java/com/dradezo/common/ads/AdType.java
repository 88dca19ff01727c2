/*
 * Names the four kinds of ad; fullAd is the only one the stage and dialogs here check and report.
 */
package com.dradezo.common.ads;

public enum AdType {
    fullAd,
    iconAd,
    bannerAd,
    nativeAd;
}
