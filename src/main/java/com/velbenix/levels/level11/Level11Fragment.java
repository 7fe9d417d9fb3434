/*
 * Runs a blow-into-the-microphone level while a bomb video plays. A SoundMeter is polled every 300
 * ms. If the amplitude stays above mThreshold for more than one second, the video stops and the
 * level completes. If the video finishes first, its completion listener fails the level. The
 * start() and stop() methods pair the sensor, a screen-dim wake lock and the poll loop, and
 * mRunning keeps onResume from starting a second loop.
 */
package com.velbenix.levels.level11;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level11Fragment extends LevelFragment {

    private VideoView videoView;
    private static final String TAG = "Level11";
    private SoundMeter mSensor;
    private PowerManager.WakeLock mWakeLock;
    private static final int POLL_INTERVAL = 300;
    /**
     * Compared against System.nanoTime differences, so this is one second.
     */
    public final static int blowTimeThreshold = 1000000000;
    /**
     * Set by onResume and cleared by stop(), so only one poll loop runs at a time.
     */
    private boolean mRunning = false;
    /**
     * A sample counts as blowing only when its amplitude is strictly greater than this, so with 1
     * any reading of 2 or more counts.
     */
    private int mThreshold = 1;
    private Handler mHandler = new Handler();
    private long blowStartTime = 0;


    private Runnable mSleepTask = new Runnable() {
        public void run() {
            start();
        }
    };

    // Create runnable thread to Monitor Voice
    private Runnable mPollTask = new Runnable() {
        public void run() {

            double amp = mSensor.getAmplitude();
            Log.d(TAG, "Monitoring voice, amp is: " + amp);

            // The blow is timed from the last quiet sample: quiet at 0 ms, then loud at 300, 600,
            // 900 and 1200 ms gives 1.2e9 ns at 1200 ms, which passes the threshold.
            if (amp > mThreshold) {
                long timeSinceBlow = System.nanoTime() - blowStartTime;
                // While blowStartTime is still 0, no quiet sample has been seen and the difference
                // is meaningless, so loud input from the very first poll cannot complete the
                // level.
                if (blowStartTime > 0 && timeSinceBlow > blowTimeThreshold) {
                    videoView.stopPlayback();
                    stop();
                    levelCompleted();
                    // Returning skips the re-post below, which ends the poll loop.
                    return;
                }
            } else {
                // Any quiet sample restarts the timer, so the blow must be continuous.
                blowStartTime = System.nanoTime();
            }

            // Re-posting itself is what keeps the loop running; stop() removes the pending post.
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * Starts the sensor, takes the wake lock unless it is already held, then schedules the first
     * poll.
     */
    private void start() {
        mSensor.start();
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        //Noise monitoring start
        // Runnable(mPollTask) will be executed after POLL_INTERVAL milliseconds.
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }



    /**
     * Undoes start(); it is reached from the poll task on success, from the video's completion
     * listener and from onStop.
     */
    private void stop() {

        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        mRunning = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.level11, container, false);


        // Used to record voice
        mSensor = new SoundMeter();
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while the level listens.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");

        videoView = rootView.findViewById(R.id.bombBackground);
        videoView.setMediaController(null);

        // Builds an android.resource URI that points at the bomb clip in the app's raw resources.
        String uriPath = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bomb).toString();
        videoView.setVideoPath(uriPath);
        videoView.seekTo(10); //Without this the video itself is not loaded, it only plays the first few milliseconds instead of the whole thing
        // The video acts as the time limit: reaching its end stops monitoring and fails the level.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                stop();
                levelFailed();
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        videoView.requestFocus();
        videoView.start();
        if (!mRunning) {
            mRunning = true;
            start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the wake lock and microphone whenever the fragment leaves the screen; onResume
        // restarts them because stop() cleared mRunning.
        stop();
    }
}
