/*
 * Runs as a foreground service with a low-importance notification. It then asks
 * MediaProjectionManager for a projection, using the result code and consent data from its start
 * intent, and publishes the result in the HRTCScreenCaptureManager singleton. Any exception on the
 * way publishes null instead, so a reader of the manager sees either a fresh projection or none.
 */
package com.huawei.allplatform.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Foreground service that turns the consent passed on by HRTCScreenCaptureAssistantActivity in the
 * "code" and "data" extras into a media projection, as Android 10+ requires.
 */
public class HRTCScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";
    private static final String CHANNEL_ID = "hrtc_screen_capture";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Re-creating a channel that already exists changes nothing, so repeated starts are
            // harmless.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_camera)
                    .setContentTitle("Screen capture")
                    .build();
            // This must come before getMediaProjection, because the platform expects a running
            // media-projection foreground service before it hands out a projection.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A missing code defaults to RESULT_CANCELED, and for that code getMediaProjection
            // returns null rather than a projection.
            HRTCScreenCaptureManager.getInstance().setMediaProjection(manager.getMediaProjection(
                    intent.getIntExtra("code", Activity.RESULT_CANCELED), intent.getParcelableExtra("data")));
        } catch (Exception e) {
            Log.e(TAG, "onStartCommand: " + e.toString());
            // Clears any projection left from an earlier grant.
            HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
        }
        // The service is not recreated after being killed, so no later call arrives with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
