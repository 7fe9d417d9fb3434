/*
 * Checks level 16's shake counting and the ShakeDetector on its own. The @Before method adds an
 * accelerometer, and accelerate pushes a series of z readings to its listeners, with x and y at
 * zero. The level test needs exactly 20 spike-and-rest pairs before it completes. The detector
 * test configures the static ShakeDetector directly and counts its callbacks.
 */
package com.velbenix.levels;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.levels.level16.ShakeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level16Test {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    /**
     * Runs before each test so the accelerometer exists before any level or detector registers.
     */
    @Before
    public void phone() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * One event per value, in order.
     */
    private void accelerate(float... z) {
        for (float v : z) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, v}).build());
        }
    }

    @Test
    public void twentyShakesComplete() {
        LevelActivity level = LevelRun.start(16);
        // Nineteen pairs of 15 then 9.8 leave the level incomplete, and the twentieth completes
        // it.
        for (int i = 0; i < 19; i++) {
            accelerate(15, 9.8f);
        }
        assertFalse(LevelRun.completed(level));
        accelerate(15, 9.8f);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void aShakeIsNumberOfShakesRisesPastTheSensibility() {
        final int[] shakes = {0};
        // ShakeDetector works through static methods, so it is created, configured and started as
        // process-wide state.
        ShakeDetector.create(RuntimeEnvironment.getApplication(), new ShakeDetector.OnShakeListener() {
            public void OnShake() { shakes[0]++; }
        });
        ShakeDetector.updateConfiguration(3, 2);
        ShakeDetector.start();
        // Only the total is checked: under updateConfiguration(3, 2), this trace of rises and
        // returns to 9.8 counts one shake.
        accelerate(14, 13, 12, 9.8f, 11, 9.8f, 14, 9.8f);
        assertEquals(1, shakes[0]);
    }
}
