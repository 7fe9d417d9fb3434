/*
 * Checks that level 12's plane button completes the level when airplane mode is on and gives a
 * failure reason when it is off. The helper starts the level, sets the mode, and then presses the
 * button.
 */
package com.velbenix.levels;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level12Test {

    /**
     * The setting changes after the level starts and before the press, so the level must read it
     * when the button is pressed.
     */
    private static LevelActivity pressWithAirplaneMode(boolean on) {
        LevelActivity level = LevelRun.start(12);
        // The phone's switch: sets Settings.Global.AIRPLANE_MODE_ON (and the System key it moved from).
        ShadowSettings.setAirplaneMode(on);
        level.findViewById(R.id.btnPlaneMode).performClick();
        return level;
    }

    @Test
    public void airplaneModeOnCompletes() {
        assertTrue(LevelRun.completed(pressWithAirplaneMode(true)));
    }

    @Test
    public void airplaneModeOffFails() {
        LevelActivity level = pressWithAirplaneMode(false);
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
