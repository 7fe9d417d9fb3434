/*
 * Robolectric tests of level 25, a hearing test where each tone sounds in one ear and the player
 * presses Left or Right. The Headphones shadow replaces AudioTrack's short-sample write and
 * records in left whether the last written buffer had sound in the left channel. answer() reads
 * that flag to press the right or the wrong button. Seven correct answers complete the level, a
 * wrong one fails it, and no answer fails it between 1400 and 3600 ms. Destroying the activity
 * mid-test releases the track.
 */
package com.velbenix.levels;

import android.media.AudioTrack;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Level25Test.Headphones.class)
public class Level25Test {

    /** The phone's headphones: the player hears in which ear the last tone sounds. */
    @Implements(AudioTrack.class)
    public static class Headphones extends ShadowAudioTrack {
        /**
         * The flag is static, so every shadowed AudioTrack writes the same one; each write resets
         * it first.
         */
        static boolean left;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            left = false;
            // The loop steps by two from offset, reading the even positions as the left channel of
            // interleaved stereo. For example, data {0, 0, 300, 0} sets left at i = 2.
            for (int i = offset; i < offset + size; i += 2) left |= data[i] != 0;
            // Returning size reports the whole buffer as written.
            return size;
        }
    }

    private static LevelActivity play() {
        LevelActivity level = LevelRun.start(25);
        level.findViewById(R.id.btnAudioPlay).performClick();
        LevelRun.idle(0);
        return level;
    }

    private static void answer(LevelActivity level, boolean correctly) {
        // left == correctly picks Left in two cases: the tone was left and the answer should be
        // correct, or the tone was right and the answer should be wrong. Otherwise it picks Right.
        level.findViewById(Headphones.left == correctly ? R.id.btnAudioLeft : R.id.btnAudioRight).performClick();
        LevelRun.idle(0);
    }

    @Test
    public void sevenCorrectSidesComplete() {
        LevelActivity level = play();
        for (int i = 0; i < 7; i++) {
            assertFalse(LevelRun.completed(level));
            answer(level, true);
        }
        assertTrue(LevelRun.completed(level));
        assertNull(LevelRun.failedReason(level));
    }

    @Test
    public void theWrongSideFails() {
        LevelActivity level = play();
        answer(level, true);
        answer(level, false);
        assertNotNull(LevelRun.failedReason(level));
    }

    @Test
    public void noAnswerFails() {
        LevelActivity level = play();
        LevelRun.idle(1400);
        assertNull(LevelRun.failedReason(level));
        LevelRun.idle(2200);
        assertNotNull(LevelRun.failedReason(level));
    }

    @Test
    public void leavingMidTestEndsTheTest() {
        ActivityController<LevelActivity> run = LevelRun.controller(25).setup();
        LevelRun.idle(0);
        run.get().findViewById(R.id.btnAudioPlay).performClick();
        LevelRun.idle(0);
        // Reads the fragment's private audioTrack field by reflection.
        AudioTrack tone = ReflectionHelpers.getField(LevelRun.fragment(run.get()), "audioTrack");
        run.pause().stop().destroy();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tone.getState());
        // No assertion follows: the test only needs this idle, past the round's timeout, to run
        // without throwing.
        LevelRun.idle(3600); // past the round's timeout
    }
}
