package com.huawei.allplatform;

import android.content.Context;

/**
 * Holds the application context for the platform layer. The caller sets it before the first
 * HRTCVideoOrientation.getInstance().
 */
public final class HRTCPlatFormAndroid {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
