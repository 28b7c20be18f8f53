/*
 * Asks the user for screen capture consent, hands the outcome to HRTCScreenCaptureManager, then
 * closes. onCreate launches the system consent screen. onActivityResult then either starts
 * HRTCScreenCaptureService with the result when the device and target are Android 10 or later, or
 * creates the MediaProjection directly. On denial or error it passes null instead. mHasResult
 * records that the outcome was dealt with, so onDestroy reports null only when the activity goes
 * away without one.
 */
package com.huawei.allplatform.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class HRTCScreenCaptureAssistantActivity extends Activity {
    private static final int PERMISSION_CODE = 100;
    private static final String TAG = "ScreenCaptureActivity";
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * True once this activity has dealt with the consent outcome; read in onDestroy to decide
     * whether null still needs reporting.
     */
    private volatile boolean mHasResult;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHasResult = false;
        mMediaProjectionManager =
                (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
        try {
            // If launching fails, the manager gets null and the flag is set, so onDestroy doesn't
            // report it a second time.
            startActivityForResult(permissionIntent, PERMISSION_CODE);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: " + e.toString());
            HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
            mHasResult = true;
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_CODE) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Both the running OS and the app's target SDK must be Android 10 or later;
                    // such apps must hold a media projection inside a foreground service, so the
                    // result code and data go to the service instead of being used here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent(getApplicationContext(), HRTCScreenCaptureService.class);
                        intent.putExtra("code", resultCode);
                        intent.putExtra("data", data);
                        startForegroundService(intent);
                    } else {
                        HRTCScreenCaptureManager.getInstance().setMediaProjection(
                                mMediaProjectionManager.getMediaProjection(resultCode, data));
                    }
                } else {
                    // Denied consent is reported as a null projection.
                    HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: " + e.toString());
                HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
            }
            mHasResult = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: " + mHasResult);
        if (!mHasResult) {
            HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
        }
        super.onDestroy();
    }
}
