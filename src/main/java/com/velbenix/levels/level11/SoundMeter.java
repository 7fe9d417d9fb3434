package com.velbenix.levels.level11;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone to nowhere, only to read its loudness.
 */
public class SoundMeter {

    private MediaRecorder mRecorder;

    public void start() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile("/dev/null");
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("SoundMeter", "Cannot prepare the recorder", e);
        }
        mRecorder.start();
    }

    // Level11Fragment stops on completion, failure and onStop, so a second stop finds nothing.
    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        return mRecorder.getMaxAmplitude();
    }
}
