/*
 * Keeps the local video view and camera rotation in step with how the device is held, and passes
 * both to native code. A sensor listener runs only while at least one identifier is registered. It
 * stores each raw angle and calls orientationChanged. That method snaps the angle to one of four
 * quarter-turn directions with hysteresis, skips repeats, looks up the local view rotation in a
 * table chosen by the layout mode, and maps the direction to a camera rotation. switchCamera moves
 * to the next camera index and reuses the same path as a forced update. All state lives in one
 * lazily created shared instance.
 */
package com.huawei.allplatform;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class HRTCVideoOrientation {
    public static final int FRONT_CAMERA = 1;

    public static final int WND_TYPE_LOCAL = 1;

    private static final int ORIENTATION_UNKNOWN = -1;

    /**
     * Directions count quarter turns clockwise from the natural upright position (0 = 0°, 1 = 90°,
     * 2 = 180°, 3 = 270°) and match the first column of the layout tables.
     */
    private static final int ORIENTATION_PORTRAIT_UP = 0;

    private static final int ORIENTATION_LANDSCAPE_RIGHT = 1;

    private static final int ORIENTATION_PORTRAIT_DOWN = 2;

    private static final int ORIENTATION_LANDSCAPE_LEFT = 3;

    private static HRTCVideoOrientation instance = null;

    /**
     * Registered identifiers; the sensor listener is enabled when the first one is added and
     * disabled when the list becomes empty.
     */
    private final List<String> orientationEventList = new ArrayList<>();

    private OrientationEventListener orientationEventListener;

    /**
     * Last direction sent to native code; drives both the hysteresis in getOrientation and the
     * skipping of unchanged updates.
     */
    private int lastDirection = ORIENTATION_UNKNOWN;

    private int curCameraIndex = FRONT_CAMERA;

    /**
     * Latest raw sensor angle in degrees, kept so that forced updates such as switchCamera use the
     * last known pose.
     */
    private int curOrientation;

    /**
     * Selects which layout table getLocalDisplayRotation searches and whether forced landscape
     * overrides the direction.
     */
    private HRTCEnums.HRTCOrientationMode layoutDirect = HRTCEnums.HRTCOrientationMode.HRTC_ORIENTATION_MODE_PORTRAIT;

    private HRTCVideoOrientation() {
        initVideoRotation();
    }

    /**
     * Built on first call; the constructor creates the sensor listener from
     * HRTCPlatFormAndroid.getContext() but leaves it disabled until an identifier is added.
     */
    public static HRTCVideoOrientation getInstance() {
        if (instance == null) {
            instance = new HRTCVideoOrientation();
        }
        return instance;
    }

    /**
     * Rows are {device direction, display rotation, local view rotation}, searched for the first
     * match; combinations not listed fall back to 0.
     */
    private static final int[][] SENSORLANDSCAPETABLE = new int[][]{{0, 1, 3}, {0, 3, 1}, {1, 1, 0}, {1, 3, 0},
        {2, 1, 1}, {2, 3, 3}, {3, 1, 0}};

    private static final int[][] SENSORTABLE = new int[][]{{0, 1, 0}, {0, 3, 0}, {1, 0, 0}, {1, 3, 0}, {1, 1, 0},
        {2, 0, 2}, {2, 1, 1}, {2, 3, 3}, {3, 0, 0}, {3, 1, 0}, {3, 3, 0}};

    // layout table for Portrait mode
    // 0 means 0 degree, 1 means 90 degrees, 2 means 180 degrees, 3 means 270 degrees
    // column1 : device direction(or called natural direction) clockwise
    // column2 : display orientation mode clockwise
    // column3 : local display view rotation clockwise
    private static final int[][] PORTRAITTABLE = new int[][]{{0, 0, 0}, {1, 0, 3}, {2, 0, 2}, {3, 0, 1}};

    // layout table for LANDSCAPE mode
    private static final int[][] LANDSCAPETABLE = new int[][]{{0, 1, 3}, {1, 1, 2}, {2, 1, 1}, {3, 1, 0}};

    private native int jniSwitchCamera(int cameraId, int deviceOrientation, int displayOrientationMode,
        int localDisplayView);

    public void setLayoutDirect(HRTCEnums.HRTCOrientationMode layoutDirect) {
        this.layoutDirect = layoutDirect;
    }

    public void addOrientationEvent(String identifier) {
        // The emptiness check runs before adding, so enable is called only on the step from no
        // identifiers to one; a duplicate identifier is not stored twice.
        if (orientationEventList.isEmpty()) {
            orientationEventListener.enable();
        }
        if (!orientationEventList.contains(identifier)) {
            orientationEventList.add(identifier);
        }
    }

    public void removeOrientationEvent(String identifier) {
        // Clearing the last direction turns off hysteresis and the repeat check, so the next event
        // is classified afresh and always forwarded.
        lastDirection = ORIENTATION_UNKNOWN;
        orientationEventList.remove(identifier);
        if (orientationEventList.isEmpty()) {
            orientationEventListener.disable();
        }
    }

    /**
     * Returns 90000005 without calling native code when the snapped direction equals the last one
     * and neither flag is set; otherwise returns the result of jniSwitchCamera.
     */
    public int orientationChanged(boolean isForceLandscape, boolean isForce) {
        int direction = getOrientation(curOrientation);
        if (!isForceLandscape && direction == lastDirection && !isForce) {
            return 90000005;
        }

        // Forced landscape overrides the direction only in the two landscape layout modes; in
        // portrait or sensor mode the sensed direction is kept.
        if (isForceLandscape) {
            switch (layoutDirect) {
                case HRTC_ORIENTATION_MODE_SENSOR_LANDSCAPE:
                case HRTC_ORIENTATION_MODE_LANDSCAPE:
                    direction = ORIENTATION_LANDSCAPE_LEFT;
                    break;
                default:
                    break;
            }
        }
        lastDirection = direction;
        // Display.getRotation gives 0 to 3 quarter turns, matching the second table column.
        int displayRotation = ((WindowManager) HRTCPlatFormAndroid.getContext()
            .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRotation();
        // Example: in portrait layout with the device turned right (1) and the display at rotation
        // 0, row {1, 0, 3} matches, giving 3 (270°).
        int localDisplayRotation = getLocalDisplayRotation(direction, displayRotation);
        int curCameraRot = getCameraRotation(
                direction);
        Log.d("HRTCEngine", "orientationChanged, deviceDir:" + direction + ", viewRot:" + displayRotation
                + ", layoutDir:"
                + layoutDirect + ", localDispRot:" + localDisplayRotation);

        // Arguments are passed in this order: camera index, camera rotation, window type for the
        // local view, then local view rotation.
        return this.jniSwitchCamera(curCameraIndex, curCameraRot, WND_TYPE_LOCAL, localDisplayRotation);
    }

    private void initVideoRotation() {
        orientationEventListener = new OrientationEventListener(HRTCPlatFormAndroid.getContext(),
            SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int currentAngle) {
                // OrientationEventListener reports -1 when the device lies flat, so no direction
                // can be derived.
                if (currentAngle == ORIENTATION_UNKNOWN) {
                    return;
                }

                curOrientation = currentAngle;
                if (orientationEventList.isEmpty()) {
                    return;
                }
                orientationChanged(false, false);
            }
        };
    }

    /**
     * Each held direction keeps a 70° margin around its center instead of 45°, so small wobbles
     * near a boundary don't flip it. Example: after landscape right (1), an angle of 150 stays 1,
     * although a fresh reading would give portrait down (2).
     */
    private int getOrientation(int currentAngle) {
        int direction = ORIENTATION_UNKNOWN;

        boolean isWithinLastDirection =
                (lastDirection == ORIENTATION_PORTRAIT_UP) ? ((currentAngle < 70 || currentAngle > 290))
                : ((lastDirection == ORIENTATION_LANDSCAPE_RIGHT) ? (currentAngle > 20 && currentAngle < 160)
                : (lastDirection == ORIENTATION_PORTRAIT_DOWN) ? (currentAngle > 110 && currentAngle < 250)
                : (lastDirection == ORIENTATION_LANDSCAPE_LEFT) ? (currentAngle < 340 && currentAngle > 200)
                : false);
        if (isWithinLastDirection) {
            return lastDirection;
        }

        // Fresh classification maps 45–134 to 1, 135–224 to 2 and 225–314 to 3. Angles 0–44 and
        // 315–360 fall to the else branch as portrait up.
        if (currentAngle >= 45 && (currentAngle < 315 || currentAngle > 360)) {
            if (currentAngle < 135) {
                direction = ORIENTATION_LANDSCAPE_RIGHT;
            } else if (currentAngle < 225) {
                direction = ORIENTATION_PORTRAIT_DOWN;
            } else if (currentAngle < 315) {
                direction = ORIENTATION_LANDSCAPE_LEFT;
            } else {
                direction = ORIENTATION_UNKNOWN;
            }
        } else {
            direction = ORIENTATION_PORTRAIT_UP;
        }

        return direction;
    }

    /**
     * Linear search on the first two columns; a row whose length is not 3, or no match at all,
     * logs an error and yields 0.
     */
    private int calLocalDisplayRotation(int[][] table, int nowDir, int nowRotation) {
        for (int i = 0; i < table.length; ++i) {
            if (table[i].length != 3) {
                Log.e("HRTCEngine", "internal error, local display rotation table is not correctly set!");
                return 0;
            }
            if (nowDir == table[i][0] && nowRotation == table[i][1]) {
                return table[i][2];
            }
        }

        Log.e("HRTCEngine", "no suitable display rotation found! deviceDirection:" + nowDir + ", viewRotation:" +
                nowRotation);
        return 0;
    }

    /**
     * Landscape directions give the same rotation for every camera, while portrait ones swap
     * between front and back. Portrait up gives 3 for the front camera and 1 for the others.
     * Unknown directions log an error and return 0.
     */
    private int getCameraRotation(int deviceDirection) {
        int cameraRot = 0;
        switch (deviceDirection) {
            case ORIENTATION_LANDSCAPE_RIGHT:
                cameraRot = 2;
                break;
            case ORIENTATION_LANDSCAPE_LEFT:
                cameraRot = 0;
                break;
            case ORIENTATION_PORTRAIT_DOWN:
                cameraRot = isFrontCamera() ? 1 : 3;
                break;
            case ORIENTATION_PORTRAIT_UP:
                cameraRot = isFrontCamera() ? 3 : 1;
                break;
            default:
                Log.e("HRTCEngine", "layout direct not supported:" + deviceDirection);
        }
        return cameraRot;
    }

    /**
     * A layout mode with no table logs an error and returns 0.
     */
    private int getLocalDisplayRotation(int deviceDirection, int viewRotation) {
        int localDisplayView = 0;
        switch (layoutDirect) {
            case HRTC_ORIENTATION_MODE_LANDSCAPE:
                localDisplayView = calLocalDisplayRotation(LANDSCAPETABLE, deviceDirection, viewRotation);
                break;
            case HRTC_ORIENTATION_MODE_SENSOR_LANDSCAPE:
                localDisplayView = calLocalDisplayRotation(SENSORLANDSCAPETABLE, deviceDirection,
                        viewRotation);
                break;
            case HRTC_ORIENTATION_MODE_PORTRAIT:
                localDisplayView = calLocalDisplayRotation(PORTRAITTABLE, deviceDirection, viewRotation);
                break;
            case HRTC_ORIENTATION_MODE_SENSOR:
                localDisplayView = calLocalDisplayRotation(SENSORTABLE, deviceDirection, viewRotation);
                break;
            default:
                Log.e("HRTCEngine", "layout direct not supported:" + layoutDirect);
        }
        return localDisplayView;
    }

    private boolean isLayoutPortrait() {
        if (HRTCEnums.HRTCOrientationMode.HRTC_ORIENTATION_MODE_PORTRAIT == layoutDirect) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFrontCamera() {
        return FRONT_CAMERA == curCameraIndex;
    }

    public int getCurCameraIndex() {
        return curCameraIndex;
    }

    public void setCurCameraIndex(int curCameraIndex) {
        this.curCameraIndex = curCameraIndex;
    }

    /**
     * Cycles the camera index modulo the camera count; for example, with two cameras index 1
     * becomes 0. Returns 0 without switching when the device has no cameras.
     */
    public int switchCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if (0 == cameraCount) {
            Log.e("HRTCEngine", "switchCamera fail: this device has no camera!");
            return 0;
        }
        setCurCameraIndex((curCameraIndex + 1) % cameraCount);
        // Forced so native code gets the new camera and its rotation even when the direction
        // hasn't changed.
        return orientationChanged(false, true);
    }
}
