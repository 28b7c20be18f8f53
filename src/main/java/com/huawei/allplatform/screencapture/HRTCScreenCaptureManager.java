package com.huawei.allplatform.screencapture;

import android.media.projection.MediaProjection;

/**
 * Process-wide holder of the projection that screen-capture consent produced; null after a denial
 * or a failure.
 */
public final class HRTCScreenCaptureManager {
    private static final HRTCScreenCaptureManager INSTANCE = new HRTCScreenCaptureManager();

    private volatile MediaProjection mMediaProjection;

    public static HRTCScreenCaptureManager getInstance() {
        return INSTANCE;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }
}
