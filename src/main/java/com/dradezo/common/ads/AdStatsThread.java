/*
 * Sends one stats GET request on its own thread, with AppConfig.platform, AppConfig.imei, the ad,
 * its type and the position as query parameters. The three fields are set once in the constructor
 * and read only in run.
 */
package com.dradezo.common.ads;

import com.badlogic.gdx.Gdx;
import com.dradezo.common.AppConfig;
import com.dradezo.common.Utils;

final class AdStatsThread extends Thread {
    private String ad;
    private String adType;
    private String position;

    AdStatsThread(String ad, String adType, String position) {
        this.ad = ad;
        this.adType = adType;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            // Reports an ad click to the stats server
            Utils.httpGet("https://api.stats.example/api/cps?plat=" + AppConfig.platform + "&imei=" + AppConfig.imei + "&ad=" + this.ad + "&adType=" + this.adType + "&pos=" + this.position, "UTF-8");
        } catch (Exception e) {
            // Any exception from the request is only logged with an empty tag; nothing is retried
            // or rethrown to the starter.
            Gdx.app.log("", e.getMessage());
        }
    }
}
