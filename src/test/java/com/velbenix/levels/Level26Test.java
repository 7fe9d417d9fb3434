/*
 * Robolectric tests of level 26, a hamster wheel that completes once it turns while the phone
 * charges. battery() fakes the battery state through a sticky broadcast. The wheel is turned with
 * Level23Test.spin, including after the view has been made again with Level23Test.recreateView.
 * The last test holds the progress bar empty and checks that exactly one failure dialog appears.
 */
package com.velbenix.levels;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;

import com.velbenix.LevelActivity;
import com.velbenix.LevelFailedDialog;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level26Test {

    /** The phone's sticky battery broadcast. */
    static void battery(int plugged, int status) {
        // Because the intent is sticky, it also reaches receivers registered after it is sent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    @Test
    public void chargingWhileSpinningTheWheelCompletes() {
        // The phone is unplugged and discharging before the level starts, so the level starts
        // without charge.
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        LevelActivity level = LevelRun.start(26);
        View wheel = level.findViewById(R.id.hamsterWheelManual);
        // A value of -1 turns the wheel once anticlockwise.
        Level23Test.spin(wheel, -1); // one turn by hand
        LevelRun.idle(10000);
        // Ten seconds of the manual turn alone do not complete the level.
        assertFalse(LevelRun.completed(level));
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        LevelRun.idle(5000);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void aRecreatedViewStillTurnsTheWheel() {
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        LevelActivity level = LevelRun.start(26);
        Level23Test.recreateView(level);
        Level23Test.spin(level.findViewById(R.id.hamsterWheelManual), -1);
        battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        LevelRun.idle(5000);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void theBarRunningEmptyFailsOnce() {
        battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        LevelActivity level = LevelRun.start(26);
        ProgressBar bar = level.findViewById(R.id.hamsterProgress);
        // In play the auto wheel's fill always runs between two drains; the test holds the bar empty.
        for (int i = 0; i < 200; i++) {
            // Resetting the bar every 1 ms for 200 steps keeps it at 0 despite other updates.
            bar.setProgress(0);
            LevelRun.idle(1);
        }
        LevelRun.idle(2000);
        assertNotNull(LevelRun.failedReason(level));
        // Dialogs are counted in the platform fragment manager, and the repeated empty bar must
        // not stack them.
        assertEquals(1, level.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LevelFailedDialog).count());
    }
}
