/*
 * Runs a voice puzzle: a button launches the platform speech recognizer with request code 1, and
 * onActivityResult compares the first transcription, ignoring case, with the level7_magic_word
 * string. A match plays the bundled video, and the level completes only when that video finishes.
 * A mismatch fails the level at once. A result that is not RESULT_OK or carries no data leaves the
 * level unchanged.
 */
package com.velbenix.levels.level7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import at.markushi.ui.CircleButton;

import com.velbenix.LevelFragment;
import com.velbenix.R;

import java.util.ArrayList;

public class Level7Fragment extends LevelFragment{

	private VideoView videoView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> results = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first hypothesis in the list is compared; any other alternatives the
				// recognizer returns are ignored.
				String spokenText = results.get(0);
				Log.d("Level7", "You said: " + spokenText);
				if (spokenText.equalsIgnoreCase(getResources().getString(
						R.string.level7_magic_word))) {
					videoView.requestFocus();
					videoView.start();
				} else {
					this.levelFailed();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = inflater.inflate(R.layout.level7, container, false);

		videoView = rootView.findViewById(R.id.openSesameBackground);

		videoView.setMediaController(null);

		// The android.resource scheme with the package name and the raw resource id lets VideoView
		// load the clip bundled in the app.
		String url = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.open_sesame).toString();

		videoView.setVideoPath(url);

		// Playback will begin 200 ms into the clip rather than at its start.
		videoView.seekTo(200);


		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Level7Fragment.this.levelCompleted();
			}
		});

		CircleButton button = (CircleButton) rootView
				.findViewById(R.id.clickToSpeech);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
				try {
					// If no installed app handles speech recognition, the exception is only
					// logged, so the button then has no visible effect.
					startActivityForResult(i, 1);
				} catch (ActivityNotFoundException ex) {
					Log.e("Level7", "Device does not support Speech Recognition");
				}

			}
		});

		return rootView;
	}
}
