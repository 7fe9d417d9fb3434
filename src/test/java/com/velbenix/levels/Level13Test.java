/*
 * Checks level 13, where waving a hand over the proximity sensor turns a card. A proximity sensor
 * is added before the level starts, and readings are pushed to its listeners with real sleeps in
 * between, because the level measures the wave with System.nanoTime.
 */
package com.velbenix.levels;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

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
public class Level13Test {

    private ShadowSensorManager sensors;
    private Sensor proximity;

    /** The level times the wave by System.nanoTime, the real clock: the hand takes real time. */
    private void read(float cm, long thenMs) throws InterruptedException {
        // Pushes one reading in cm to every registered proximity listener, then sleeps the given
        // milliseconds.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{cm}).build());
        Thread.sleep(thenMs);
    }

    @Test
    public void wavingOverTheSensorTurnsTheCard() throws InterruptedException {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The sensor must exist before LevelRun.start so the level can register on it.
        sensors.addSensor(proximity);
        LevelActivity level = LevelRun.start(13);
        read(5, 0);
        read(0, 0);
        assertFalse("a wave under 200 ms", LevelRun.completed(level));
        // This time 500 ms pass between the 5 cm reading and the 0 cm reading that follows, and
        // that completes the level; the first pair had no pause between them.
        read(5, 500);
        read(0, 0);
        assertTrue(LevelRun.completed(level));
        ImageView card = level.findViewById(R.id.imgMagicCard);
        // Compared by the resource id the drawable was created from, since the drawable object
        // itself differs.
        assertEquals(R.drawable.magic_card_front, shadowOf(card.getDrawable()).getCreatedFromResId());
    }
}
