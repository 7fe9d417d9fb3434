/*
 * Checks level 10's drawn gesture. The stroke helper turns a list of corner points into one DOWN,
 * MOVE…, UP touch sequence and hands it to a Finger. The Finger is either the level's freePad view
 * or a bare SnowGesture, so the same helper drives the whole level and the recogniser on its own.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;
import com.velbenix.levels.level10.SnowGesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level10Test {

    /**
     * Target for the synthetic MotionEvents, so one stroke routine can feed a view or a
     * SnowGesture.
     */
    interface Finger {
        void touch(MotionEvent e);
    }

    /** One stroke through the points (x, y pairs), ten moves per segment. */
    static void stroke(Finger f, float... p) {
        long t = SystemClock.uptimeMillis();
        f.touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        for (int i = 2; i < p.length; i += 2) {
            for (int k = 1; k <= 10; k++) {
                t += 20;
                // Move k of 10 lies k/10 of the way along the segment: from (40,40) to (240,40),
                // k=1 gives (60,40) and k=10 lands on (240,40). Each move is stamped 20 ms after
                // the one before.
                f.touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[i - 2] + (p[i] - p[i - 2]) * k / 10, p[i - 1] + (p[i + 1] - p[i - 1]) * k / 10, 0));
            }
        }
        // The UP lands on the last point 20 ms after the final move; p needs at least one x, y
        // pair, and with only one there are no moves.
        f.touch(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
    }

    static LevelActivity draw(float... p) {
        final LevelActivity level = LevelRun.start(10);
        stroke(e -> level.findViewById(R.id.freePad).dispatchTouchEvent(e), p);
        return level;
    }

    @Test
    public void drawingAZCompletes() {
        // Corners of a Z: right along the top, diagonally down-left, then right along the bottom.
        assertTrue(LevelRun.completed(draw(40, 40, 240, 40, 40, 240, 240, 240)));
    }

    @Test
    public void anotherGestureFails() {
        LevelActivity level = draw(40, 40, 40, 240, 240, 240);
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }

    @Test
    public void aDiagonalGivesTwoLettersAndRepeatsCollapse() {
        SnowGesture gesture = new SnowGesture(3, true);
        final String[] names = new String[1];
        gesture.registerGestureCompleteListener(d -> names[0] = d);
        // Down, diagonally down-right, right, then diagonally up-right; with each diagonal read as
        // two letters and runs of one letter merged, the listener receives DRUR.
        stroke(gesture::touchEvent, 40, 40, 40, 140, 90, 190, 190, 190, 290, 90);
        assertEquals("DRUR", names[0]);
    }
}
