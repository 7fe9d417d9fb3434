package com.velbenix.levels;

import android.os.Vibrator;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level22Test {

    @Test
    public void walkingToTheHiddenSpotCompletes() {
        Level14Test.phone();
        LevelActivity level = Level14Test.startReachable(22);
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        assertEquals(100, vibrator.getMilliseconds());
        Level14Test.walkToTreasure(level);
        assertEquals(1500, vibrator.getMilliseconds());
        assertTrue(LevelRun.completed(level));
    }
}
