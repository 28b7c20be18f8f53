package com.huawei.allplatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media engine's native library behind HRTCVideoOrientation.jniSwitchCamera, which
 * can't be had here: a Robolectric shadow that keeps the four values it was last given and returns 0.
 */
@Implements(HRTCVideoOrientation.class)
public class ShadowHRTCVideoOrientation {
    /** cameraId, deviceOrientation, displayOrientationMode, localDisplayView; null before any call. */
    public int[] lastSwitch;

    @Implementation
    protected int jniSwitchCamera(int cameraId, int deviceOrientation, int displayOrientationMode,
        int localDisplayView) {
        lastSwitch = new int[]{cameraId, deviceOrientation, displayOrientationMode, localDisplayView};
        return 0;
    }
}
