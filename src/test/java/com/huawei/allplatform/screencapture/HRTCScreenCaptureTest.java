/*
 * Follows screen-capture consent from HRTCScreenCaptureAssistantActivity to
 * HRTCScreenCaptureManager under Robolectric. Setting up the activity issues a request for a
 * result, and each test answers it. At target SDK 29 and above, a grant finishes the activity and
 * starts HRTCScreenCaptureService, which the test then runs by hand. Below 29, the activity stores
 * the projection itself. A denial, or destroying the activity before any result, leaves the
 * manager null. The manager is process-wide, so setUp clears it before each test.
 */
package com.huawei.allplatform.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HRTCScreenCaptureTest {
    private Application application;
    private ActivityController<HRTCScreenCaptureAssistantActivity> controller;
    /**
     * The consent request the activity started, used to route a simulated result back to it.
     */
    private ShadowActivity.IntentForResult consent;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        HRTCScreenCaptureManager.getInstance().setMediaProjection(null);
    }

    private void startActivity() {
        controller = Robolectric.buildActivity(HRTCScreenCaptureAssistantActivity.class).setup();
        consent = shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    /** The data intent of a granted consent: a media-projection token that the real manager accepts. */
    private static Intent grantedData() {
        // MediaProjectionManager takes the binder from the extra and looks up its local interface
        // by descriptor. Attaching the proxy under that exact descriptor makes the lookup return
        // the proxy itself. asBinder hands back the token, and any other method returns false, 0
        // or null, so calls made while the projection is built do nothing.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? false : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    @Test
    public void grantedConsentReachesTheManagerThroughTheForegroundService() {
        startActivity();
        assertNotNull(consent);
        shadowOf(controller.get()).receiveResult(consent.intent, Activity.RESULT_OK, grantedData());
        assertTrue(controller.get().isFinishing());
        // Still null here, because at this SDK level the activity leaves the projection to the
        // service.
        assertNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());

        // Robolectric only records the start, so the test runs the service itself with that intent
        // and its code and data extras.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(HRTCScreenCaptureService.class.getName(), started.getComponent().getClassName());
        HRTCScreenCaptureService service =
                Robolectric.buildService(HRTCScreenCaptureService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());
    }

    private void holdAProjection() {
        // Seeds a projection so the denial tests show it being cleared, not merely never set.
        HRTCScreenCaptureManager.getInstance().setMediaProjection(application
                .getSystemService(MediaProjectionManager.class).getMediaProjection(Activity.RESULT_OK, grantedData()));
        assertNotNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());
    }

    @Test
    public void deniedConsentGivesTheManagerNull() {
        startActivity();
        holdAProjection();
        shadowOf(controller.get()).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void activityClosedWithoutResultGivesTheManagerNull() {
        startActivity();
        holdAProjection();
        controller.pause().stop().destroy();
        assertNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());
    }

    @Test
    public void belowTargetSdk29TheActivityGetsTheProjectionItself() {
        // Lowered before the activity is built, so its SDK check sees 28.
        application.getApplicationInfo().targetSdkVersion = 28;
        startActivity();
        shadowOf(controller.get()).receiveResult(consent.intent, Activity.RESULT_OK, grantedData());
        // Closing after a result reports nothing more.
        controller.pause().stop().destroy();
        assertNotNull(HRTCScreenCaptureManager.getInstance().getMediaProjection());
        assertNull(shadowOf(application).getNextStartedService());
    }
}
