/*
 * Runs a hearing test. Play starts a chain of rounds, and each round plays a random tone in one
 * stereo channel. The player must press the button on the matching side. A correct press counts
 * the round and posts the next one. A press before Play, a press on the wrong side, or no press
 * within the tone's duration plus 2 s fails the level. One Handler carries both the next round and
 * the pending timeout, so clearing it stops whichever is queued. After LOOPS_TO_WIN correct rounds
 * the level is completed.
 */
package com.velbenix.levels.level25;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import at.markushi.ui.CircleButton;

import com.velbenix.LevelFragment;
import com.velbenix.R;

import java.util.Random;

public class Level25Fragment extends LevelFragment {
    CircleButton leftButton;
    CircleButton rightButton;
    AudioTrack audioTrack;
    Button playButton;
    private boolean waitingLeft, waitingRight, gameStarted;
    private int loopsNow;
    private static int LOOPS_TO_WIN = 7;
    private static String TAG="Audiometry";
    private Handler handler = new Handler();
    private Runnable playSound = new Runnable() {
        @Override
        public void run() {
            // Checked at the start of each round: with 7 to win, the eighth post of playSound
            // completes the level instead of playing a tone.
            if (loopsNow == LOOPS_TO_WIN) {
                handler.removeCallbacksAndMessages(null);
                audioTrack.release();
                levelCompleted();
                return;
            }

            Random rand = new Random();
            // Each round draws a frequency of 300 to 699 Hz and a duration of 500 to 1499 ms.
            int freq = rand.nextInt(400)+300;
            int duration = rand.nextInt(1000)+500;
            boolean left = rand.nextBoolean();

            // Only the chosen side's flag is set. The other was cleared after the last correct
            // press, so pressing it fails the round.
            if (left) waitingLeft = true; else waitingRight = true;

            Log.d(TAG, "Playing sound - freq: " + freq + " dur: " + duration + " left: " + left);
            audioTrack = generateTone(freq, duration, left);
            try {
                audioTrack.play();
            } catch (IllegalStateException e) {
                Log.d(TAG, "Cannot play" + e.getMessage());
            }

            // Fail if there is no answer within the tone's duration plus 2 seconds
            handler.postDelayed(monitorFailure, duration + 2000);
        }
    };

    /**
     * The round's timeout: it runs only if no button press removed it from the handler first.
     */
    private Runnable monitorFailure = new Runnable() {
        @Override
        public void run() {
            audioTrack.release();
            handler.removeCallbacksAndMessages(null);
            levelFailed();
        }
    };

    private AudioTrack generateTone(double freqHz, int durationMs, boolean left) {
        // Stereo samples are interleaved, two shorts per frame at 44100 frames per second, and &
        // ~1 rounds the count down to even so each frame has both channels. For example, 750 ms
        // gives 44100 * 2 * 0.75 = 66150 shorts, which is 33075 frames.
        int count = (int) (44100.0 * 2.0 * (durationMs / 1000.0)) & ~1;
        short[] samples = new short[count];
        if (left) {
            for(int i = 0; i < count; i += 2){
                // i / 2 is the frame index, and 44100 / freqHz is the number of frames per cycle.
                // For example, 441 Hz gives 100 frames per cycle. The sine is scaled to the full
                // 16-bit range.
                short sample = (short)(Math.sin(2 * Math.PI * (i / 2) / (44100 / freqHz)) * 0x7FFF);
                samples[i + 0] = sample;
                samples[i + 1] = 0;
            }
        } else {
            for(int i = 0; i < count; i += 2){
                short sample = (short)(Math.sin(2 * Math.PI * (i / 2) / (44100 / freqHz)) * 0x7FFF);
                samples[i + 0] = 0;
                samples[i + 1] = sample;
            }
        }

        // The buffer size is count * 2 bytes because each sample takes two bytes. Static mode
        // needs the whole tone written before play is called.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, count * 2,
                AudioTrack.MODE_STATIC);
        audioTrack.write(samples, 0, count);

        return audioTrack;
    }

    private void handleButtonClick(boolean left) {
        Log.d(TAG, "Click left: " + left + " WL: " + waitingLeft + "WR: " + waitingRight);
        // Removes the pending timeout before the press is judged, so neither outcome leaves it
        // running.
        handler.removeCallbacksAndMessages(null);

        // A press before Play fails immediately, as does a press on a side whose flag is not set.
        if (!gameStarted) levelFailed();
        else if (left && !waitingLeft) levelFailed();
        else if (!left && !waitingRight) levelFailed();
        else {
            // Clears both flags so that the next round sets only its own side.
            waitingLeft = waitingRight = false;

            loopsNow++;
            audioTrack.release();
            handler.post(playSound);
        }
    }

    private void initTest() {
        handler.post(playSound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.level25, container, false);
        leftButton = v.findViewById(R.id.btnAudioLeft);
        rightButton = v.findViewById(R.id.btnAudioRight);
        playButton = v.findViewById(R.id.btnAudioPlay);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameStarted = true;
                v.setEnabled(false);
                initTest();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(true);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(false);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends a test left midway: no round or timeout runs on, and the last tone is released.
        handler.removeCallbacksAndMessages(null);
        // audioTrack is null only if no round has played a tone.
        if (audioTrack != null) {
            audioTrack.release();
        }
    }
}
