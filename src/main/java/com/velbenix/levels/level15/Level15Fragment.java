/*
 * Plays a looping crying sound from the moment the fragment is created and completes the level
 * once the music stream volume is turned down to zero. onCreate starts the player. onCreateView
 * raises the music volume to its maximum and registers a ContentObserver on system settings; its
 * onChange re-reads the music volume and, at zero, releases the player and reports completion. The
 * observer is unregistered in onDestroyView and the player is released in onDestroy, so mPlayer
 * and completedLevel are the state shared by the lifecycle methods and the observer.
 */
package com.velbenix.levels.level15;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level15Fragment extends LevelFragment {

    /**
     * Null whenever no player is held; destroyMediaPlayer relies on this so that release runs at
     * most once per player.
     */
    private MediaPlayer mPlayer;
    private boolean completedLevel;
    private ContentObserver mSettingsContentObserver;

    /**
     * Clearing the field after release makes a second call do nothing, for example onDestroy after
     * the level was already completed.
     */
    private void destroyMediaPlayer() {
        if(this.mPlayer != null) {
            this.mPlayer.release();
            this.mPlayer = null;
        }
    }

    private void registerVolumeObserver(AudioManager audio) {
        // The no-argument Handler binds to the calling thread, the one running onCreateView, so
        // onChange is delivered on that thread.
        mSettingsContentObserver = new ContentObserver(
                new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Any change under system settings triggers this callback, so the music volume is
                // read again here instead of being taken from the notification.
                int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

                // The observer stays registered while the view lives, so completedLevel keeps
                // levelCompleted to a single call; a null activity means the fragment is detached.
                if (!completedLevel && vol == 0 && getActivity() != null) {

                    // OK...now we can complete the level
                    completedLevel = true;
                    destroyMediaPlayer();
                    levelCompleted();
                }
            }
        };

        // Passing true also reports changes on URIs below the settings URI. onDestroyView
        // unregisters this same observer through the application context's resolver.
        getActivity().getApplicationContext().getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true,
                        mSettingsContentObserver);
    }

    public Level15Fragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BabyCrying", "Starting onCreate method");

        // A player is only created when none is held, so a repeated onCreate on this instance does
        // not start a second one.
        if(this.mPlayer == null) {
            this.mPlayer = MediaPlayer.create(getActivity(), R.raw.baby_crying);
            this.mPlayer.start();
            // Looping keeps the sound going until the volume reaches zero or the player is
            // released.
            this.mPlayer.setLooping(true);
        }

        Log.d("BabyCrying", "Leaving onCreate method");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("BabyCrying", "Starting onCreateView method");

        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 change the volume without showing the system volume UI. Starting at the
        // maximum means the player has to turn it all the way down to reach zero.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        registerVolumeObserver(audio);

        return inflater.inflate(R.layout.level15, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getApplicationContext().getContentResolver()
                .unregisterContentObserver(mSettingsContentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }
}
