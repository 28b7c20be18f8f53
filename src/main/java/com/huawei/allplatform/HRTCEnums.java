/*
 * Declares four orientation modes; the tests pass one to HRTCVideoOrientation.setLayoutDirect.
 */
package com.huawei.allplatform;

public final class HRTCEnums {
    public enum HRTCOrientationMode {
        HRTC_ORIENTATION_MODE_PORTRAIT,
        HRTC_ORIENTATION_MODE_LANDSCAPE,
        HRTC_ORIENTATION_MODE_SENSOR_LANDSCAPE,
        HRTC_ORIENTATION_MODE_SENSOR
    }
}
