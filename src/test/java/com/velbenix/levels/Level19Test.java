/*
 * Checks level 19, which completes after a stretch of near-zero acceleration read as free fall.
 * Readings are pushed to an added accelerometer with a real sleep in between, because the level
 * times the fall with System.nanoTime.
 */
package com.velbenix.levels;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level19Test {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    private void accelerate(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    /** The level times the fall by System.nanoTime, the real clock: the fall takes real time. */
    @Test
    public void thirtyMillisecondsOfFreeFallComplete() throws Exception {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        LevelActivity level = LevelRun.start(19);
        // A normal gravity reading comes first, then near-zero on all three axes.
        accelerate(0, 0.2f, 9.8f);
        accelerate(0.1f, 0.2f, 0.3f);
        // One near-zero reading alone does not complete the level.
        assertFalse(LevelRun.completed(level));
        // 50 ms, so the next near-zero reading comes more than 30 ms into the fall.
        Thread.sleep(50);
        accelerate(0.1f, 0.2f, 0.3f);
        assertTrue(LevelRun.completed(level));
    }
}
