/*
 * Feeds a step map from two sensors: the accelerometer goes to a StepDetector, and the orientation
 * sensor goes to this fragment, which keeps the latest heading. Each detected step is counted and,
 * until the level is done, passed to the map with that heading. registerDetector sets up both
 * listeners and onStop removes them.
 */
package com.velbenix.levels.level22;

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

import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.velbenix.levels.level14.StepDetector;
import com.velbenix.levels.level14.StepListener;
import com.velbenix.levels.level14.StepsTrackerView;

public class Level22Fragment extends LevelFragment implements SensorEventListener {

    private static String TAG = "MetalDetector";
    private static final int SENSITIVITY = 5;
    private SensorManager sensorManager;
    private StepsTrackerView map;
    private StepDetector stepDetector;
    private Sensor sensor;
    private int currentSteps = 0;
    private static int STEPS_LIMIT = 10;
    /**
     * Heading in whole degrees, rounded from the orientation sensor and read by the step callback.
     */
    private float currentDegree = 0f;

    private void registerDetector() {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer goes only to the step detector, at the fastest rate, so this fragment
        // never receives accelerometer events itself.
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.level22, container, false);
        map = rootView.findViewById(R.id.stepsMap);
        map.setFragment(this);
        map.initMapParams(false, true, 30, 60);

        stepDetector = new StepDetector();
        stepDetector.setSensitivity(SENSITIVITY);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        registerDetector();

        stepDetector.addStepListener(new StepListener() {
            @Override
            public void passValue() {

            }

            @Override
            public void onStep() {
                // The logged number is the count before this step, so the first step logs 0.
                Log.d(TAG, "Step detected, number: " + currentSteps + " - To complete level: " + STEPS_LIMIT);
                currentSteps++;
                // Steps keep being counted after completion but no longer move the map.
                // STEPS_LIMIT is only printed in the log here.
                if (!alreadyCompleted) {
                    map.onStepDetected(currentDegree);
                }
            }
        });
        return rootView;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // This listener is registered only for the orientation sensor, whose values[0] is the
        // azimuth in degrees. For example, 123.6 becomes 124.
        currentDegree = Math.round(event.values[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The step detector and the heading are unregistered here, and onResume registers both
        // again; the map's vibration is released as well.
        sensorManager.unregisterListener(stepDetector);
        sensorManager.unregisterListener(this);
        map.releaseVibration();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDetector();
    }


}
