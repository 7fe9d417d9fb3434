/*
 * Robolectric tests of level 28, where "Open Sesame" must reach the text field by pasting rather
 * than typing. Pasting from the clipboard and pressing Guess starts the background video, and its
 * completion listener completes the level. Typing the words as key events and pressing Guess fails
 * it.
 */
package com.velbenix.levels;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.VideoView;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;
import com.velbenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level28Test {

    @Test
    public void pastingTheWordPlaysTheVideoWhoseEndCompletes() {
        LevelActivity level = LevelRun.start(28);
        ((ClipboardManager) level.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("word", "Open Sesame"));
        EditText text = level.findViewById(R.id.openSesameTxt);
        text.requestFocus();
        // This is the same call a Paste from the text's context menu makes.
        text.onTextContextMenuItem(android.R.id.paste);
        level.findViewById(R.id.openSesameGuessBtn).performClick();
        ShadowVideoView video = shadowOf((VideoView) level.findViewById(R.id.openSesameBackground));
        // Guess started the video rather than finishing the level itself.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void typingTheWordFails() {
        LevelActivity level = LevelRun.start(28);
        EditText text = level.findViewById(R.id.openSesameTxt);
        text.requestFocus();
        // The virtual keyboard's key map turns each character into key events, which are
        // dispatched one by one.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("open sesame".toCharArray())) {
            text.dispatchKeyEvent(key);
        }
        // All eleven characters landed, so the failure below comes from typing, not from a short
        // entry.
        assertEquals(11, text.length());
        level.findViewById(R.id.openSesameGuessBtn).performClick();
        assertNotNull(LevelRun.failedReason(level));
        assertFalse(LevelRun.completed(level));
    }
}
