/*
 * Robolectric tests of level 22, built on Level14Test's phone, start and walking helpers. The
 * vibrator's last duration goes from 100 ms at start to 1500 ms once the hidden spot is reached,
 * which completes the level. The level's fragment is also its heading listener; it must leave the
 * sensor manager on stop and come back on restart and resume.
 */
package com.velbenix.levels;

import android.hardware.SensorEventListener;
import android.os.Vibrator;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level22Test {

    @Test
    public void walkingToTheHiddenSpotCompletes() {
        Level14Test.phone();
        LevelActivity level = Level14Test.startReachable(22);
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        // ShadowVibrator reports the duration of the last vibration.
        assertEquals(100, vibrator.getMilliseconds());
        Level14Test.walkToTreasure(level);
        assertEquals(1500, vibrator.getMilliseconds());
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void leavingTheScreenStopsTheHeadingUntilItIsBack() {
        Level14Test.phone();
        ActivityController<LevelActivity> run = LevelRun.controller(22).setup();
        LevelRun.idle(0);
        SensorEventListener heading = (SensorEventListener) LevelRun.fragment(run.get());
        run.pause().stop();
        assertFalse(Level14Test.sensors.hasListener(heading));
        run.restart().resume();
        // The listener must be registered again for Level14Test's orientation sensor specifically.
        assertTrue(Level14Test.sensors.hasListener(heading, Level14Test.orientation));
    }
}
