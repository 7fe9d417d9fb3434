/*
 * Robolectric tests of level 2, a twister board held down with several fingers. Pressing buttons
 * 0, 2, 1 and 3 in turn, 60 ms of real time apart, completes it, while lifting a finger midway
 * stops the last press from completing. touch() sends one event to a board child at (20, 20), with
 * its own down time.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level2Test {

    @Test
    public void holdingBlueRedGreenThenYellowCompletes() throws Exception {
        LevelActivity level = LevelRun.start(2);
        GridView board = level.findViewById(R.id.twisterBoard);
        for (int button : new int[]{0, 2, 1, 3}) {
            // The level times presses with the phone's real clock: yellow counts 50 ms after the last.
            Thread.sleep(60);
            touch(board, button, MotionEvent.ACTION_DOWN);
        }
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void liftingAFingerResetsTheNeedle() throws Exception {
        LevelActivity level = LevelRun.start(2);
        GridView board = level.findViewById(R.id.twisterBoard);
        // This is the winning pattern shifted by four buttons, but button 6 is lifted before the
        // last press, so pressing 7 does not complete the level.
        for (int button : new int[]{4, 6, 5}) {
            Thread.sleep(60);
            touch(board, button, MotionEvent.ACTION_DOWN);
        }
        touch(board, 6, MotionEvent.ACTION_UP);
        Thread.sleep(60);
        touch(board, 7, MotionEvent.ACTION_DOWN);
        assertFalse(LevelRun.completed(level));
    }

    private static void touch(GridView board, int button, int action) {
        long t = SystemClock.uptimeMillis();
        board.getChildAt(button).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, 20, 0));
    }
}
