// Stand-in for the Google Mobile Ads SDK's VideoController: the test ads have no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        // Always false here; the SDK reports whether the loaded ad holds video.
        return false;
    }

    /** Kept but never called back, as there is no video. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
