/*
 * Robolectric tests of level 21, where the phone must be turned face down while the red block is
 * held. Each test gets a shadow accelerometer from phone(). turn() sends it one face-up reading
 * followed by face-down ones, and touch() builds a touch event at x with y fixed at 20. Holding
 * red through the turn and then swiping it right completes the level. Turning with nothing held
 * fails it once enough face-down readings arrive, and this still happens after a pause and resume.
 */
package com.velbenix.levels;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velbenix.AppStart;
import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level21Test {

    /**
     * Set again by phone() before every test.
     */
    private ShadowSensorManager sensors;
    private Sensor accel;

    @Before
    public void phone() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accel);
    }

    /** Face up, then n readings face down. */
    private void turn(int n) {
        // The loop runs n + 1 times: i == 0 sends z = 9.8 (face up) and the rest send z = -9.8
        // (face down), so turn(10) sends one up and ten down readings.
        for (int i = 0; i <= n; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[]{0, 0, i == 0 ? 9.8f : -9.8f}).build());
        }
    }

    private static void touch(View v, long down, int action, float x) {
        // A gesture's events share the down time passed in, while the event time is the current
        // uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 20, 0));
    }

    @Test
    public void holdingRedThroughTheTurnThenSwipingCompletes() throws Exception {
        LevelActivity level = LevelRun.start(21);
        View red = level.findViewById(R.id.unblock1);
        long t = SystemClock.uptimeMillis();
        touch(red, t, MotionEvent.ACTION_DOWN, 20);
        turn(10);
        LevelRun.idle(1000);
        touch(red, t, MotionEvent.ACTION_UP, 20);
        // After the held turn the red block stays visible and unblock2 is hidden.
        assertEquals(View.VISIBLE, red.getVisibility());
        assertEquals(View.INVISIBLE, level.findViewById(R.id.unblock2).getVisibility());
        // A fresh down time starts the swipe, which moves x from 10 to 100 to 200 with 20 ms idles
        // between.
        t = SystemClock.uptimeMillis();
        touch(red, t, MotionEvent.ACTION_DOWN, 10);
        LevelRun.idle(20);
        touch(red, t, MotionEvent.ACTION_MOVE, 100);
        LevelRun.idle(20);
        touch(red, t, MotionEvent.ACTION_UP, 200);
        // AppStart.frame runs on both sides of the 500 ms idle before completion is checked.
        AppStart.frame(level);
        LevelRun.idle(500);
        AppStart.frame(level);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void turningWithoutHoldingFails() {
        LevelActivity level = LevelRun.start(21);
        // One face-up and nine face-down readings leave the level running; the next call, with
        // ten, fails it.
        turn(9);
        assertNull(LevelRun.failedReason(level));
        turn(10);
        assertNotNull(LevelRun.failedReason(level));
    }

    @Test
    public void theTurnIsStillSeenAfterTheScreenWentOffAndOn() {
        ActivityController<LevelActivity> run = LevelRun.controller(21).setup();
        LevelRun.idle(0);
        // The pause and resume come before the turn, so the level has to be listening again after
        // resume.
        run.pause().resume();
        turn(10);
        assertNotNull(LevelRun.failedReason(run.get()));
    }
}
