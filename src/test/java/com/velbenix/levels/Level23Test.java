/*
 * Robolectric tests of level 23, a GL disc that completes when spun fast enough by drag gestures.
 * spin() and recreateView() are package-visible and are reused by Level26Test for its wheel.
 * discs() walks the view tree collecting GLSurfaceView instances, which lets the second test check
 * that making the view again leaves a single disc.
 */
package com.velbenix.levels;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbenix.LevelActivity;
import com.velbenix.LevelFragment;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level23Test {

    /** Drags a finger around the disc's centre, 36 moves per turn: clockwise, or anticlockwise for turns < 0. */
    static void spin(View disc, int turns) {
        // The finger circles at radius 100 around the view's centre, so the view must already be
        // laid out.
        float cx = disc.getWidth() / 2f, cy = disc.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        disc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + 100, cy, 0));
        for (int i = 1; i <= Math.abs(turns) * 36; i++) {
            // Each step is 10 degrees (PI / 18). Since y grows down the screen, positive angles
            // run clockwise: i = 9 gives PI / 2, the point 100 below the centre.
            double a = Math.signum(turns) * i * Math.PI / 18;
            disc.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    cx + (float) (100 * Math.cos(a)), cy + (float) (100 * Math.sin(a)), 0));
        }
        // The up event returns to the start point, at angle 0, at t + 9999 ms.
        disc.dispatchTouchEvent(MotionEvent.obtain(t, t + 9999, MotionEvent.ACTION_UP, cx + 100, cy, 0));
    }

    /** The GL surfaces below v: the level's disc. */
    private static List<View> discs(View v) {
        List<View> found = new ArrayList<>();
        if (v instanceof GLSurfaceView) found.add(v);
        // The instanceof check sits in the loop condition, so views that are not groups skip the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(discs(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    /** The level's view is destroyed and made again on the same fragment, as on a return from the back stack. */
    static void recreateView(LevelActivity level) {
        LevelFragment fragment = LevelRun.fragment(level);
        // commitNow applies each transaction at once, so the detach has finished before the attach
        // begins.
        level.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        level.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        LevelRun.idle(100);
    }

    @Test
    public void spinningTheDiscFastEnoughCompletes() {
        LevelActivity level = LevelRun.start(23);
        View disc = discs(level.findViewById(R.id.fragment_container)).get(0);
        spin(disc, 5);
        LevelRun.idle(3000);
        // Five turns followed by 3000 ms do not complete the level. After seven more turns it
        // completes between 1900 and 2000 ms.
        assertFalse(LevelRun.completed(level));
        spin(disc, 7);
        LevelRun.idle(1900);
        assertFalse(LevelRun.completed(level));
        LevelRun.idle(100);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void aRecreatedViewShowsOneDiscThatStillSpins() {
        LevelActivity level = LevelRun.start(23);
        recreateView(level);
        List<View> discs = discs(level.findViewById(R.id.fragment_container));
        // Exactly one GL surface must remain after the view is made again.
        assertEquals(1, discs.size());
        spin(discs.get(0), 12);
        LevelRun.idle(2000);
        assertTrue(LevelRun.completed(level));
    }
}
