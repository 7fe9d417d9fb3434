/*
 * Checks level 15, which completes when the music stream's volume reaches zero, and checks that
 * leaving the level removes its settings observer. MediaPlayer is given a media info so the
 * level's audio can prepare. Volume changes are made through AudioManager and then announced on
 * the settings URI that observers watch.
 */
package com.velbenix.levels;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.velbenix.LevelActivity;
import com.velbenix.LevelRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Level15Test {

    /** The phone's volume keys: the stream's volume changes and the system settings say so. */
    private static void setMusicVolume(LevelActivity level, AudioManager audio, int volume) {
        // Flag 0 means no volume UI is shown; the notify that follows is what reaches the level's
        // observer.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        level.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
    }

    @Test
    public void turningTheMusicVolumeToZeroCompletes() {
        // Every data source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        LevelActivity level = LevelRun.start(15);
        AudioManager audio = (AudioManager) level.getSystemService(Context.AUDIO_SERVICE);
        // The level starts with music at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        setMusicVolume(level, audio, 1);
        // Volume 1 does not complete the level; only 0 does.
        assertFalse(LevelRun.completed(level));
        setMusicVolume(level, audio, 0);
        assertTrue(LevelRun.completed(level));
    }

    @Test
    public void leavingTheLevelDropsItsVolumeObserver() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<LevelActivity> run = LevelRun.controller(15).setup();
        LevelRun.idle(0);
        // Exactly one observer while the level runs, and none after destroy.
        assertEquals(1, observers());
        run.pause().stop().destroy();
        assertEquals(0, observers());
    }

    private static int observers() {
        // Counts observers on Settings.System.CONTENT_URI in the application's content resolver.
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).size();
    }
}
