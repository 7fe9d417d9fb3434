/*
 * Runs a proximity-sensor level in which the player must trigger the sensor briefly. A reading
 * above PROXIMITY_THRESHOLD stamps a start time. A following reading at or below it completes the
 * level if between 200 ms and 2 s have passed, and turns the card face up. The listener is
 * registered in onResume and removed in onPause, on completion and on failure.
 */
package com.velbenix.levels.level13;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level13Fragment extends LevelFragment implements SensorEventListener {


    // -------- General purpose variables ------------//
    private ImageView magicCardView;
    /**
     * Compared directly with the sensor's raw values[0], which the Android API gives in
     * centimetres for proximity sensors.
     */
    private static int PROXIMITY_THRESHOLD = 4;
    /**
     * Zero means no interval is in progress; the completion check requires it to be positive.
     */
    private long nearStartTime;
    private SensorManager mSensorManager;
    private Sensor mSensor;


/*-------------- On Create View --------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.level13, container, false);
        magicCardView = rootView.findViewById(R.id.imgMagicCard);

        // -------- Proximity sensor registration -------//
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        nearStartTime = 0;

        return rootView;

    }
/*-------------- /On Create View --------------*/


    //On Level Completed
    public void beforeLevelCompleted() {
        mSensorManager.unregisterListener(this);
        magicCardView.setImageResource(R.drawable.magic_card_front);
        levelCompleted();
    }


    // On Level Failed
    @Override
    public void levelHasFailed() {
        Log.d("JediLevel", "Unregistering sensor, level has finished");
        mSensorManager.unregisterListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    // -------- GetEvent from sensor --------//
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            Log.d("Proximity", "Proximity detect: " + event.values[0]);
            if (event.values[0] > PROXIMITY_THRESHOLD) {
                //Near detected
                Log.d("Proximity", "Near detected");
                // Every reading above the threshold restarts the interval, so only the last such
                // reading before the drop counts.
                nearStartTime = System.nanoTime();

            } else {
                long timeSinceNear = System.nanoTime() - nearStartTime;
                Log.d("Proximity", "Far detected - " + timeSinceNear + " - " + nearStartTime);
                // For example, a stamp followed by a low reading 0.5 s later gives 5e8 ns, which
                // completes the level. Gaps of 0.1 s or 3 s reset the interval, and a new high
                // reading is then needed.
                if (nearStartTime > 0 && timeSinceNear > 200000000 && timeSinceNear < 2000000000) { // MIN:200ms MAX:2 secs
                    beforeLevelCompleted();
                } else {
                    nearStartTime = 0;  // reset
                }
            }

        }

    }

    // -------- Don't care about this one --------//
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("Proximity", "onAccuracyChanged");
    }


}
