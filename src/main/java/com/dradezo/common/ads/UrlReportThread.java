/*
 * Issues one GET to the given URL, as UTF-8, on its own thread when started; the response from
 * Utils.httpGet is discarded.
 */
package com.dradezo.common.ads;

import com.dradezo.common.Utils;

final class UrlReportThread extends Thread {
    private String url;

    UrlReportThread(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        Utils.httpGet(this.url, "UTF-8");
    }
}
