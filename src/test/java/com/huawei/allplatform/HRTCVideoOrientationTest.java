/*
 * Exercises HRTCVideoOrientation under Robolectric by feeding it simulated accelerometer readings.
 * The shadow catches each jniSwitchCamera call so the four pushed values can be compared. Each
 * test starts from a fresh singleton bound to the test application's context, with an
 * accelerometer registered with the shadow sensor manager. The tests cover tracking while an
 * identifier is registered, hysteresis between directions, a forced landscape layout and camera
 * switching.
 */
package com.huawei.allplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHRTCVideoOrientation.class)
public class HRTCVideoOrientationTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private HRTCVideoOrientation orientation;
    private ShadowHRTCVideoOrientation engine;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // OrientationEventListener reads the default accelerometer, so one must exist before the
        // singleton builds its listener.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The singleton outlives a test; drop it so that each test's listener is built from its own context.
        Field instance = HRTCVideoOrientation.class.getDeclaredField("instance");
        // The field is private and static, hence setAccessible and a null target.
        instance.setAccessible(true);
        instance.set(null, null);
        HRTCPlatFormAndroid.setContext(context);
        orientation = HRTCVideoOrientation.getInstance();
        // This is the shadow tied to this very object, and its lastSwitch holds the most recent
        // push.
        engine = Shadow.extract(orientation);
    }

    /** Sends an accelerometer reading that OrientationEventListener reads as the given angle. */
    private void tilt(int degrees) {
        // The values are {-g·sin d, g·cos d, 0}, and the listener negates them into X and Y before
        // taking its angle as 90 - atan2(-Y, X) in degrees, which comes out as d. For d = 90, X =
        // 9.81 and Y is about 0, so atan2 gives 0 and the angle is 90. Z stays 0, so the reading
        // never counts as lying flat.
        double radians = Math.toRadians(degrees);
        float[] gravity = {(float) (-9.81 * Math.sin(radians)), (float) (9.81 * Math.cos(radians)), 0f};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
    }

    @Test
    public void tracksTiltWhileAnIdentifierIsRegistered() {
        orientation.addOrientationEvent("local");
        tilt(90);
        // LANDSCAPE_RIGHT: camera rotation 2; portrait table row {1, 0, 3}.
        assertArrayEquals(new int[]{1, 2, HRTCVideoOrientation.WND_TYPE_LOCAL, 3}, engine.lastSwitch);
        tilt(0);
        // PORTRAIT_UP with the front camera: camera rotation 3; portrait table row {0, 0, 0}.
        assertArrayEquals(new int[]{1, 3, HRTCVideoOrientation.WND_TYPE_LOCAL, 0}, engine.lastSwitch);

        // Removing the last identifier unregisters the listener, so later tilts reach no one.
        orientation.removeOrientationEvent("local");
        assertTrue(sensors.getListeners().isEmpty());
        // Cleared so that a null afterwards proves no push happened.
        engine.lastSwitch = null;
        tilt(180);
        assertNull(engine.lastSwitch);
    }

    @Test
    public void keepsTheLastDirectionInsideTheHysteresisBand() {
        orientation.addOrientationEvent("local");
        tilt(90);
        engine.lastSwitch = null;
        // 30 degrees alone would be PORTRAIT_UP, but stays LANDSCAPE_RIGHT after it.
        tilt(30);
        assertNull(engine.lastSwitch);
        // A direct re-evaluation without forcing pushes nothing either, and it returns 90000005
        // instead of 0.
        assertEquals(90000005, orientation.orientationChanged(false, false));
        assertNull(engine.lastSwitch);
    }

    @Test
    public void forcedLandscapeUsesLandscapeLeftInLandscapeMode() {
        orientation.setLayoutDirect(HRTCEnums.HRTCOrientationMode.HRTC_ORIENTATION_MODE_LANDSCAPE);
        // The instance is fresh and has seen no tilt, so only the forced layout decides the
        // direction.
        assertEquals(0, orientation.orientationChanged(true, false));
        // LANDSCAPE_LEFT has camera rotation 0, where the sensed PORTRAIT_UP would give 3.
        assertEquals(0, engine.lastSwitch[1]);
    }

    @Test
    public void switchCameraCyclesThroughCamerasAndNeedsOne() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Settles the direction first, so the push checked below comes from the switch alone.
        orientation.orientationChanged(false, false);
        // With two cameras listed, the switch has somewhere to go and lands on index 0.
        assertEquals(0, orientation.switchCamera());
        // Back camera 0 in PORTRAIT_UP: camera rotation 1, pushed although the direction is unchanged.
        assertArrayEquals(new int[]{0, 1, HRTCVideoOrientation.WND_TYPE_LOCAL, 0}, engine.lastSwitch);

        ShadowCamera.clearCameraInfo();
        engine.lastSwitch = null;
        // With no cameras listed, the call still returns 0, but it keeps index 0 and pushes
        // nothing.
        assertEquals(0, orientation.switchCamera());
        assertEquals(0, orientation.getCurCameraIndex());
        assertNull(engine.lastSwitch);
    }
}
