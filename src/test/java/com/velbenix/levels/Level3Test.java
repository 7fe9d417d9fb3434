/*
 * Robolectric tests of level 3, a three-wheel slot machine. drag() scrolls a wheel by hand without
 * flinging it, and item() reads a wheel's current item. The first test starts the level again
 * until wheels 1 and 2 match and wheel 3 does not. It then shows that dragging the first wheel
 * leaves its item unchanged and drags the third wheel onto the match. The second test clicks Try
 * 60 times and checks that none wins. The last test checks a bare cyclic WheelView's scroll
 * arithmetic and its start and finish events.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;
import com.velbenix.levels.level3.wheel.OnWheelScrollListener;
import com.velbenix.levels.level3.wheel.WheelView;
import com.velbenix.levels.level3.wheel.adapters.AbstractWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level3Test {

    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        // Held still for the last 300 ms: no fling. Under 20 events (Robolectric's velocity tracker history).
        for (int i = 1; i <= 11; i++) {
            // The finger moves dy / 6 per 60 ms for six steps and then stays. For dy = -90, y goes
            // 85, 70 and on down to 10 by 360 ms, and is held there until the up at 720 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, MotionEvent.ACTION_MOVE, 20, 100 + dy * Math.min(i, 6) / 6, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 720, MotionEvent.ACTION_UP, 20, 100 + dy, 0));
    }

    static int item(LevelActivity level, int id) {
        return ((WheelView) level.findViewById(id)).getCurrentItem();
    }

    @Test
    public void scrollingTheThirdWheelByHandToMatchCompletes() {
        LevelActivity level;
        do {
            // Levels start with random wheels, so a new one is made until slots 1 and 2 match and
            // slot 3 differs.
            level = LevelRun.start(3);
        } while (item(level, R.id.slot_1) != item(level, R.id.slot_2) || item(level, R.id.slot_3) == item(level, R.id.slot_1));
        View first = level.findViewById(R.id.slot_1), third = level.findViewById(R.id.slot_3);
        int before = item(level, R.id.slot_1);
        drag(first, -first.getHeight());
        LevelRun.idle(1000);
        assertEquals(before, item(level, R.id.slot_1));
        // Up by a full turn plus the missing items, 0.4 item short: the wheel settles on the match.
        int missing = (item(level, R.id.slot_1) - item(level, R.id.slot_3) + 4) % 4;
        drag(third, -(missing + 3.6f) * third.getHeight() / 3);
        LevelRun.idle(1000);
        assertEquals(item(level, R.id.slot_1), item(level, R.id.slot_3));
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void tryNeverWinsNorDoesItsMixAgain() {
        LevelActivity level = LevelRun.start(3);
        View tryButton = level.findViewById(R.id.btn_SlotMachineTry);
        // Tries often stop on three equal items; each time the third wheel is mixed again.
        for (int i = 0; i < 60; i++) {
            // After each click the loop idles in 4500 ms steps until Try is enabled again.
            tryButton.performClick();
            do {
                // Long enough for a Try's spin and one more mix of the third wheel.
                LevelRun.idle(4500);
            } while (!tryButton.isEnabled());
        }
        assertFalse(LevelRun.completed(level));
    }

    @Test
    public void scrollSettlesOnTheItemCountedAroundTheWheel() {
        // A bare wheel with four items, each view at least 30 px tall.
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setViewAdapter(new AbstractWheelAdapter() {
            public int getItemsCount() {
                return 4;
            }

            public View getItem(int index, View convertView, ViewGroup parent) {
                View v = new View(parent.getContext());
                v.setMinimumHeight(30);
                return v;
            }
        });
        wheel.setCyclic(true);
        wheel.setCurrentItem(1);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the wheel sizes itself from its
        // items.
        wheel.measure(0, 0);
        // An array is used because the anonymous listener cannot assign captured locals but can
        // change their elements.
        final int[] events = new int[2];
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                events[0]++;
            }

            public void onScrollingFinished(WheelView w) {
                events[1]++;
            }
        });
        // Scrolling 7 items back from item 1 counts round the cyclic wheel: 1 - 7 = -6, which
        // wraps to 2 among 4 items.
        wheel.scroll(-7, 1000);
        LevelRun.idle(2000);
        assertEquals(2, wheel.getCurrentItem());
        // One scroll gives exactly one start event and one finish event.
        assertEquals(1, events[0]);
        assertEquals(1, events[1]);
    }
}
