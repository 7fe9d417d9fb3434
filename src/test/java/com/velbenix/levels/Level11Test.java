/*
 * Checks level 11, which completes on sustained loud blowing into the microphone and fails when
 * its background video ends. The Microphone shadow replaces MediaRecorder.getMaxAmplitude with a
 * static loudness that each test sets. LevelRun.idle advances time while that loudness holds.
 */
package com.velbenix.levels;

import android.media.MediaRecorder;
import android.widget.VideoView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The level times the blowing with System.nanoTime: instrumenting it puts that on the phone's clock.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Level11Test.Microphone.class, instrumentedPackages = "com.velbenix.levels.level11")
public class Level11Test {

    /** The phone's microphone: how loud it hears the player. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so the value carries over between tests; each test sets it before starting the
         * level.
         */
        static int loudness;

        @Implementation
        protected int getMaxAmplitude() {
            return loudness;
        }
    }

    @Test
    public void blowingOverASecondCompletes() {
        Microphone.loudness = 0;
        LevelActivity level = LevelRun.start(11);
        // 300 ms of silence come before the loud part begins.
        LevelRun.idle(300);
        Microphone.loudness = 9000;
        LevelRun.idle(900);
        // 900 ms of loudness is not enough, while 1200 ms in all completes, so the level's
        // threshold lies between the two.
        assertFalse(LevelRun.completed(level));
        LevelRun.idle(300);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void theVideoEndingFails() {
        Microphone.loudness = 0;
        LevelActivity level = LevelRun.start(11);
        LevelRun.idle(3000);
        // Calls the completion listener the level set on bombBackground directly, as if the video
        // had played to its end.
        shadowOf((VideoView) level.findViewById(R.id.bombBackground)).getOnCompletionListener().onCompletion(null);
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
