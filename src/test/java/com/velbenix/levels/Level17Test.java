/*
 * Checks level 17, where pinching an eye chart open reveals letters that the player then types.
 * The guess helpers put text in guessLetters and press the guess button. The zoom test builds
 * two-finger events with Level6Test.fingers and spreads them apart.
 */
package com.velbenix.levels;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.velbenix.levels.Level6Test.fingers;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Level17Test {

    private static LevelActivity guess(String letters) {
        return guess(LevelRun.start(17), letters);
    }

    /**
     * Reuses a level that is already running, so the guess follows the zoom.
     */
    private static LevelActivity guess(LevelActivity level, String letters) {
        ((TextView) level.findViewById(R.id.guessLetters)).setText(letters);
        level.findViewById(R.id.btnGuessLetters).performClick();
        return level;
    }

    @Test
    public void zoomingPastSixTimesShowsTheLettersAndIseeCompletes() {
        LevelActivity level = LevelRun.start(17);
        ImageView chart = level.findViewById(R.id.ophthalmologist_bg1);
        Drawable blurred = chart.getDrawable();
        chart.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 60, 100));
        // The second pointer goes down at (260,100) with pointer index 1 packed into the action
        // bits.
        chart.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 100, 260, 100));
        // The fingers spread symmetrically around x=160 with span 200, 400, 800, 1600, 3200, 6400;
        // the last is 32 times the first.
        for (float span = 200; span < 8000; span *= 2) {
            chart.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 160 - span / 2, 100, 160 + span / 2, 100));
        }
        // Zooming far enough must swap the chart's drawable.
        assertNotSame(blurred, chart.getDrawable());
        assertTrue(LevelRun.completed(guess(level, "isee")));
    }

    @Test
    public void otherLettersFail() {
        assertNotNull(LevelRun.failedReason(guess("icu")));
    }
}
