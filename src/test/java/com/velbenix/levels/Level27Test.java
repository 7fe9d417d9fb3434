/*
 * A Robolectric test of level 27. Leaving and returning with the screen on leaves the level open.
 * Leaving while the shadow power manager reports a non-interactive screen, then returning,
 * completes it after 2000 ms.
 */
package com.velbenix.levels;

import android.content.Context;
import android.os.PowerManager;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level27Test {

    @Test
    public void lockingTheScreenAndComingBackCompletes() {
        ActivityController<LevelActivity> run = LevelRun.controller(27).setup();
        LevelActivity level = run.get();
        PowerManager power = (PowerManager) level.getSystemService(Context.POWER_SERVICE);
        // Leaving with the screen on does not count.
        run.pause().stop().restart().resume();
        LevelRun.idle(3000);
        assertFalse(LevelRun.completed(level));
        // Interactive is false across pause and stop and true again before restart, as when the
        // screen is locked and woken.
        shadowOf(power).setIsInteractive(false);
        run.pause().stop();
        shadowOf(power).setIsInteractive(true);
        run.restart().resume();
        // The level is not complete at 1900 ms but is complete by 2000 ms.
        LevelRun.idle(1900);
        assertFalse(LevelRun.completed(level));
        LevelRun.idle(100);
        assertTrue(LevelRun.completed(level));
    }
}
