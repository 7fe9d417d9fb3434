/*
 * Robolectric tests for level 7, where speaking a word starts a video. say presses the speech
 * button and reads the recognizer intent the level asked for. It then answers that request with a
 * one-item result list. The tests check that the magic word starts the video and completes only
 * when the video ends, and that any other word fails the level.
 */
package com.velbenix.levels;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.VideoView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level7Test {

    /** Presses the button and lets the phone's recognizer answer with what was heard. */
    private static LevelActivity say(String heard) {
        LevelActivity level = LevelRun.start(7);
        level.findViewById(R.id.clickToSpeech).performClick();
        ShadowActivity phone = shadowOf(level);
        // This takes the recorded request; receiveResult needs the same intent so Robolectric can
        // match it to its request code.
        Intent asked = phone.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        phone.receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(heard))));
        return level;
    }

    @Test
    public void sayingTheMagicWordPlaysTheVideoWhoseEndCompletes() {
        LevelActivity level = say("Open Sesame");
        ShadowVideoView video = shadowOf((VideoView) level.findViewById(R.id.openSesameBackground));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Starting the video alone does not complete the level.
        assertFalse(LevelRun.completed(level));
        // Robolectric plays no video, so the end is fired by hand through the listener the level
        // registered.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void anotherWordFails() {
        LevelActivity level = say("abracadabra");
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
