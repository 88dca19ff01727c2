// Stand-in for the Google Mobile Ads SDK's native ad base: the assets both kinds of test ad share.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final List<Image> images;

    NativeAd(String headline, String body, String callToAction, int color) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        // Always one image of a plain colour here, where the SDK gives the images that came with
        // the ad.
        this.images = Collections.singletonList(new Image(color, "image"));
    }

    public String getHeadline() {
        return this.headline;
    }

    public String getBody() {
        return this.body;
    }

    public String getCallToAction() {
        return this.callToAction;
    }

    /** One image. */
    public List<Image> getImages() {
        return this.images;
    }

    public void destroy() {
    }

    /** A plain colour standing for a downloaded picture, with a made-up address. */
    public static final class Image {
        private final int color;
        private final Uri uri;

        Image(int color, String name) {
            this.color = color;
            this.uri = Uri.parse("test://ads/" + name + ".png");
        }

        /** A new drawable each call, as each view needs its own. */
        public Drawable getDrawable() {
            return new ColorDrawable(this.color);
        }

        public Uri getUri() {
            return this.uri;
        }
    }
}
