/*
 * Runs a word-guessing level in which the player types into an EditText and presses a button, and
 * a match plays a video whose end completes the level. The magic word and every guess pass through
 * getCleanString, so spacing, accents and letter case do not matter. After each edit, a
 * TextWatcher compares the field's length with guessWordLength. When the text grew and does not
 * match, it swaps the last character for one from AltGUtil.getRandomCommonChar(), so text built
 * key by key gets altered, while an edit that leaves the field matching is kept.
 */
package com.velbenix.levels.level28;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.VideoView;

import com.velbenix.AltGUtil;
import com.velbenix.LevelFragment;
import com.velbenix.R;

import java.text.Normalizer;

public class Level28Fragment extends LevelFragment {

    private static String TAG = "OpenSesamePaste";

    static {
        // Runs once when the class is loaded and sets night mode as the default for the whole app,
        // not only this screen.
        AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_YES);
    }

    private VideoView videoView;
    private EditText guessWord;
    private String magicWord;
    /**
     * Field length recorded at the end of the previous afterTextChanged; a larger current length
     * means the last edit added text.
     */
    private int guessWordLength;
    /**
     * Set just before the replacing setText, so the nested afterTextChanged call that setText
     * triggers takes the else branch instead of replacing again.
     */
    private boolean modified;

    private static String getCleanString(String str) {
        str = str.replace(" ", "").trim();
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // strips; with the space removal above, " Sé same " becomes "Sesame".
        str = Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return str;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.level28, container, false);

        // Get the magic word
        magicWord = getCleanString(getResources().getString(R.string.level7_magic_word));

        // SetUp VideoView
        videoView = view.findViewById(R.id.openSesameBackground);
        // Null leaves the video without playback controls, so it is started only by a correct
        // guess.
        videoView.setMediaController(null);

        Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.open_sesame);
        videoView.setVideoPath(video.toString());
        // Moves the start position 200 ms into the clip.
        videoView.seekTo(200);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                    // The level completes only when the video ends, not at the moment the guess
                    // matches.
                    levelCompleted();
            }
        });

        // SetUp EditText
        guessWord = view.findViewById(R.id.openSesameTxt);
        guessWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (guessWord.length() > 0) {
                    // Only growth is handled; deletions and same-length edits just refresh
                    // guessWordLength below.
                    if (guessWord.length() > guessWordLength) {
                        String str = guessWord.getText().toString();
                        if (!magicWord.equalsIgnoreCase(getCleanString(str)) && !modified) {
                            // Drops the string's last character, which need not be the one just
                            // typed if the caret was elsewhere; "opn" becomes "op" plus a random
                            // character.
                            str = str.substring(0, str.length()-1);
                            str = str.concat(String.valueOf(AltGUtil.getRandomCommonChar()));
                            Log.d(TAG, "Replacing " + guessWord.getText() + " with " + str);
                            modified = true;
                            // setText re-enters afterTextChanged before this call reaches
                            // guessWordLength, and there the length still exceeds the old value
                            // while modified is true, so the nested call takes the else branch and
                            // clears the flag.
                            guessWord.setText(str);
                        } else {
                            Log.d(TAG, "Nothing changed");
                            modified = false;
                            // Puts the caret back at the end of the text, both after a replacement
                            // and after a kept edit.
                            guessWord.setSelection(guessWord.length());
                        }
                    }
                }
                // Runs in the nested call too, so the next edit is measured against the text now
                // shown.
                guessWordLength = guessWord.length();
            }
        });

        // SetUp Button
        final Button guessButton = view.findViewById(R.id.openSesameGuessBtn);
        guessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userInput = getCleanString(guessWord.getText().toString());
                Log.d(TAG, "Comparing " + userInput + " with " + magicWord);
                if (magicWord.equalsIgnoreCase(userInput)) {
                    // Detaching the listener means later presses can neither restart the video nor
                    // fail the level.
                    guessButton.setOnClickListener(null);
                    videoView.requestFocus();
                    videoView.start();
                } else {
                    levelFailed();
                }
            }
        });
        return view;
    }


}
