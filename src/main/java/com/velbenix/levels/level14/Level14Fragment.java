/*
 * Runs a walking level that steers a dot across a map toward a hidden treasure. The StepDetector
 * listens to the accelerometer and calls onStep for each detected step. This fragment listens to
 * the orientation sensor and keeps the latest heading. Each step passes that heading to
 * StepsTrackerView, which extends the path and decides the win by setting alreadyCompleted.
 * Sensors are registered on creation and in onResume, and both are removed in onStop.
 */
package com.velbenix.levels.level14;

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

import com.velbenix.AltGUtil;
import com.velbenix.GameState;
import com.velbenix.LevelFragment;
import com.velbenix.PopupRateAppDialog;
import com.velbenix.R;

public class Level14Fragment extends LevelFragment implements SensorEventListener {

    private SensorManager sensorManager;
    private static String TAG = "Walking";
    private StepDetector stepDetector;

    /**
     * Incremented on every step; the log line prints the count from before the increment.
     */
    private int currentSteps = 0;
    private static int STEPS_LIMIT = 10;

    private static final int SENSITIVITY = 5;
    private Sensor sensor;
    /**
     * Azimuth in whole degrees, from 0 to 360, taken from the orientation sensor's values[0].
     */
    private float currentDegree = 0f;
    private StepsTrackerView map;

     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.level14, container, false);
         map = rootView.findViewById(R.id.stepsMap);
         // This must come before the view is laid out or receives steps, because StepsTrackerView
         // reads the fragment's alreadyCompleted when it draws and vibrates.
         map.setFragment(this);

         // Show win area, no vibration, 20 distance per step, 50 win distance around the treasure
         map.initMapParams(true, false, 20, 50);


        stepDetector = new StepDetector();
        stepDetector.setSensitivity(SENSITIVITY);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);



        registerDetector();

        stepDetector
                .addStepListener(new StepListener() {
                    @Override
                    public void onStep() {
                        Log.d(TAG, "Step detected, number: " + currentSteps + " - To complete level: "  +   STEPS_LIMIT);

                        currentSteps++;

                        // Once the map has marked the level complete, further steps no longer move
                        // the dot.
                        if (!alreadyCompleted)
                            map.onStepDetected(currentDegree);
                    }

                    @Override
                    public void passValue() {
                    }
                });

         GameState gameState = GameState.getInstance(getActivity());
         // The rating popup appears only while this level has fewer than two recorded tries.
         if (gameState.getLevelStats(AltGUtil.getLevelNameByNumber(14, getActivity())).numberOfTries < 2){
             new PopupRateAppDialog().show(getActivity().getFragmentManager(), "dialog");
         }

        return rootView;
    }

    private void registerDetector() {
        // The accelerometer is registered at the fastest rate so the step detector sees full
        // motion, and orientation at game rate for the heading.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(stepDetector);
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do something here if sensor accuracy changes.
        // We don't care at the moment
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDetector();
    }

    @Override
    public void onStop() {
        // Both listeners are removed here, and onResume registers them again when the fragment
        // returns.
        super.onStop();
        sensorManager.unregisterListener(stepDetector);
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {


        // The heading is rounded to a whole degree before it is stored.
        currentDegree = Math.round(event.values[0]);

    }
}
