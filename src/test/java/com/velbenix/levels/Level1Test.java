/*
 * Checks level 1 two ways: a horizontal swipe across the rope completes it, and a third wrong
 * letter pick fails it with level1_failed_reason.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level1Test {

    @Test
    public void swipingTheRopeCompletes() {
        LevelActivity level = LevelRun.start(1);
        View rope = level.findViewById(R.id.ropeView);
        // A left-to-right drag from x=10 to x=250 over 100 ms, ending 5 px lower.
        long t = SystemClock.uptimeMillis();
        rope.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        rope.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        rope.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 55, 0));
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void threeWrongLettersFail() {
        LevelActivity level = LevelRun.start(1);
        GridView letters = level.findViewById(R.id.grid_letters);
        letters.getChildAt(0).performClick();
        letters.getChildAt(1).performClick();
        // Two wrong picks leave no failure reason, and the third sets level1_failed_reason.
        assertNull(LevelRun.failedReason(level));
        letters.getChildAt(2).performClick();
        assertEquals(level.getString(R.string.level1_failed_reason), LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
