/*
 * Robolectric tests of level 24, where the player watches a video in front of the front camera
 * without smiling or shutting their eyes. FaceDetector.SCENE holds the faces the detector reports.
 * face() replaces its contents with one face, and leave() empties it after each test because the
 * list is static. play() does the phone's part in creating the preview surface, shows a face,
 * presses Play and idles 2000 ms. Each test then changes the face or ends the video and checks the
 * outcome.
 */
package com.velbenix.levels;

import android.graphics.PointF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level24Test {

    @After
    public void leave() {
        FaceDetector.SCENE.clear();
    }

    /** The phone's part: the one face before the front camera. */
    private static void face(float smiling, float eyesOpen) {
        FaceDetector.SCENE.clear();
        // The last three arguments take the smiling value and then eyesOpen for each of the two
        // eyes.
        FaceDetector.SCENE.add(new Face(1, new PointF(30, 40), 60, 80, smiling, eyesOpen, eyesOpen));
    }

    /** The phone creates the preview's surface; a face is seen; Play is pressed. */
    private static LevelActivity play() {
        LevelActivity level = LevelRun.start(24);
        Button play = level.findViewById(R.id.btnSmilePlay);
        SurfaceView surface = (SurfaceView) ((ViewGroup) level.findViewById(R.id.preview)).getChildAt(0);
        // Robolectric's fake holder only keeps the callbacks, so each one's surfaceCreated is
        // called by hand.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        LevelRun.idle(100);
        // Play stays disabled until a face is seen.
        assertFalse(play.isEnabled());
        face(0.2f, 0.9f);
        LevelRun.idle(100);
        assertTrue(play.isEnabled());
        play.performClick();
        LevelRun.idle(2000);
        assertNull(LevelRun.failedReason(level));
        return level;
    }

    @Test
    public void theVideoEndingCompletes() {
        LevelActivity level = play();
        // The completion listener is called with a null player.
        shadowOf((VideoView) level.findViewById(R.id.smileVideo)).getOnCompletionListener().onCompletion(null);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void smilingFails() {
        LevelActivity level = play();
        // A value of 0.2 passes in play(), while 0.3 is enough to fail with the smile reason.
        face(0.3f, 0.9f);
        LevelRun.idle(100);
        assertEquals(level.getString(R.string.level24_failedReason_smile), LevelRun.failedReason(level));
    }

    @Test
    public void eyesShutLongerThanABlinkFail() throws InterruptedException {
        LevelActivity level = play();
        face(0.2f, 0.1f);
        LevelRun.idle(100);
        // Just after the eyes shut there is no failure yet, as for a blink; the real 450 ms sleep
        // is what makes it fail.
        assertNull(LevelRun.failedReason(level));
        Thread.sleep(450); // eyes are timed by System.nanoTime (real time)
        LevelRun.idle(100);
        assertEquals(level.getString(R.string.level24_failedReason_cannotSeeEyes), LevelRun.failedReason(level));
    }

    @Test
    public void leavingTheCameraFails() {
        LevelActivity level = play();
        // An empty scene means no face is seen.
        FaceDetector.SCENE.clear();
        LevelRun.idle(100);
        assertEquals(level.getString(R.string.level24_failedReason_cannotSeeYou), LevelRun.failedReason(level));
    }
}
