// Stand-in for the Google Mobile Ads SDK's AdSize: a size in dp and its pixels on a screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
    /** The standard 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return pixels(context, this.width);
    }

    public int getHeightInPixels(Context context) {
        return pixels(context, this.height);
    }

    /**
     * Plain dp-to-pixel scaling only; the SDK's AdSize also gives screen-based values for its
     * full-width and auto-height sizes, which get no special handling here.
     */
    private static int pixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
