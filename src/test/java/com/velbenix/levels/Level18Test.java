/*
 * Checks level 18: a downward drag on the flip calendar must bring the shown day back to today's
 * day of month and complete the level.
 */
package com.velbenix.levels;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level18Test {

    @Test
    public void flippingBackToTodayCompletes() {
        LevelActivity level = LevelRun.start(18);
        View calendar = level.findViewById(R.id.flipCalendarDay);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            // DOWN at y=20, MOVEs at 60, 100 and 140, UP at 180, 10 ms apart: a 160 px downward
            // drag at x=100.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 20 + i * 40, 0));
        }
        // Today's day comes from the JVM's default Calendar, with no leading zero.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(today, ((TextView) level.findViewById(R.id.calendarDayNumber)).getText().toString());
        assertTrue(LevelRun.completed(level));
    }
}
