/*
 * Plays audio through two static MediaPlayer fields shared by all callers. play stops and releases
 * any current music before starting a new looping track. sound starts a one-shot player that
 * releases itself when it finishes, and stop affects only the music player.
 */
package com.velbenix.levels.level3;

import android.content.Context;
import android.media.MediaPlayer;

public class Music {
	private static MediaPlayer musicPlayer = null;
	private static MediaPlayer soundPlayer = null;

	public static void play(Context context, int music) {
		stop(context);
		
		musicPlayer = MediaPlayer.create(context, music);
		musicPlayer.setLooping(true);
		musicPlayer.start();
	}
	
	public static void sound(Context context, int music) {

		soundPlayer = MediaPlayer.create(context, music);
		soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		soundPlayer.start();
	}
	
	public static void stop(Context context) {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

}
