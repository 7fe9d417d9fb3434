/*
 * Robolectric tests for level 6, where a two-finger twist on the canvas view opens the safe. twist
 * builds its gesture from MotionEvents made by fingers and sends them to the view one after
 * another. The first test checks that one twist completes the level. The second pauses and resumes
 * the activity first, then twists twice and checks that the completed count is still 1.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velbenix.AltGUtil;
import com.velbenix.GameState;
import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level6Test {

    /** Two fingers turn the handle a quarter turn. */
    static void twist(View handle) {
        // c is half the view's width and serves as both x and y of the centre; the fingers start
        // 60 px left and right of it.
        float c = handle.getWidth() / 2f;
        handle.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, c - 60, c));
        // Pointer index 1, shifted into the action's index bits, marks the second finger as the
        // one going down; the event still carries both fingers.
        handle.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c - 60, c, c + 60, c));
        // 42 is about 60 × 0.707, so the fingers keep a radius of roughly 60 at 45°; the next move
        // puts them straight above and below the centre, 90° from the start.
        handle.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, c - 42, c - 42, c + 42, c + 42));
        handle.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, c, c - 60, c, c + 60));
    }

    @Test
    public void twistingTheHandleAQuarterTurnOpensTheSafe() {
        LevelActivity level = LevelRun.start(6);
        twist(level.findViewById(R.id.canvas_view));
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void afterAPauseTheOpenSafeCompletesOnce() {
        ActivityController<LevelActivity> run = LevelRun.controller(6).setup();
        LevelRun.idle(0);
        run.pause().resume();
        twist(run.get().findViewById(R.id.canvas_view));
        // The second twist shows that an already open safe adds no second completion.
        twist(run.get().findViewById(R.id.canvas_view));
        assertTrue(LevelRun.completed(run.get()));
        assertEquals(1, GameState.getInstance(run.get()).getLevelStats(AltGUtil.getLevelNameByNumber(6, run.get())).numberOfCompleted);
    }

    static MotionEvent fingers(int action, float... xy) {
        // Coordinates come in x,y pairs, so 4 values give 2 pointers; integer division drops an
        // odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now; meta and button state 0, precision 1, and device, edge
        // flags, source and flags 0.
        return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
