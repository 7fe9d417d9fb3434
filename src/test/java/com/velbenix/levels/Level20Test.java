/*
 * Robolectric tests of level 20. Clicking a cowboy shows the blood overlay and fails the level,
 * while clicking the barrel and then turning the flat phone's heading completes it. pour() covers
 * the barrel case both plainly and with a pause and resume between the click and the pour. It
 * registers shadow accelerometer and magnetometer sensors, feeds them readings through send(), and
 * sleeps in real time between magnetic readings because the level times the tilt with
 * System.nanoTime.
 */
package com.velbenix.levels;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level20Test {

    @Test
    public void clickingACowboyFails() {
        LevelActivity level = LevelRun.start(20);
        level.findViewById(R.id.cowboy2).performClick();
        // The overlay is checked at once, but the failed reason only after LevelRun.idle(500).
        assertEquals(View.VISIBLE, level.findViewById(R.id.killThemAllBloodOverlay).getVisibility());
        LevelRun.idle(500);
        assertNotNull(LevelRun.failedReason(level));
    }

    @Test
    public void pouringTheBarrelCompletes() throws InterruptedException {
        pour(false);
    }

    @Test
    public void pouringAfterTheScreenWentOffAndOnCompletes() throws InterruptedException {
        pour(true);
    }

    private static void pour(boolean pauseAfterClick) throws InterruptedException {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors go into the shadow manager before setup(), ahead of anything the level runs
        // as it starts.
        sensors.addSensor(accel);
        sensors.addSensor(magnet);
        ActivityController<LevelActivity> run = LevelRun.controller(20).setup();
        LevelRun.idle(0);
        LevelActivity level = run.get();
        level.findViewById(R.id.barrel).performClick();
        if (pauseAfterClick) {
            // pause() then resume() play the screen going off and on after the click, before any
            // reading arrives.
            run.pause().resume();
        }
        // Flat phone; the field's north gives azimuth 0 (out of the window), then -45 degrees.
        send(sensors, accel, 0, 0, 9.8f);
        send(sensors, magnet, 0, 20, -40);
        // Six tilted readings arrive 110 ms apart. The assertion expects listeners to remain after
        // tilts 1 to 5 (false == false) and none after tilt 6 (true == true), so the level
        // unregisters only once the tilt has been held long enough.
        for (int tilt = 1; tilt <= 6; tilt++) {
            Thread.sleep(110); // the code times tilts by System.nanoTime: held for over 0.1 s
            send(sensors, magnet, 20, 20, -40);
            assertEquals(tilt == 6, sensors.getListeners().isEmpty());
        }
        // Completion is checked only after a further 1500 ms idle.
        LevelRun.idle(1500);
        assertTrue(LevelRun.completed(level));
    }

    /**
     * Builds one event from the sensor and the values and hands it to the listeners held by the
     * shadow manager.
     */
    private static void send(ShadowSensorManager sensors, Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).build());
    }
}
