package com.dradezo.common.ads;

/**
 * Requests the given URL once on its own thread. Unlike AdStatsThread, nothing is caught here.
 */
final class UrlReportThread extends Thread {
    private String url;

    UrlReportThread(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        android.support.graphics.drawable.c.a.a(this.url, "UTF-8");
    }
}
