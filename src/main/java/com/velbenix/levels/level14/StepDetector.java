/*
 * Counts steps from accelerometer readings. Each reading's magnitude minus standard gravity is
 * compared with the sensitivity. inPeak carries between readings whether the value is above it, so
 * a peak spanning several readings still gives one step. Every registered listener hears that step
 * when the value drops back.
 */
package com.velbenix.levels.level14;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A step is a peak of the acceleration beyond gravity: it rises past the sensitivity (m/s2) and
 * falls back below it.
 */
public class StepDetector implements SensorEventListener {

    private final List<StepListener> listeners = new ArrayList<StepListener>();
    private float sensitivity;
    private boolean inPeak;

    public void setSensitivity(int sensitivity) {
        // The value is 0 until this is set, so any reading above gravity starts a peak.
        this.sensitivity = sensitivity;
    }

    public void addStepListener(StepListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // A phone at rest reads close to 9.80665 m/s2 in total, so a stationary reading gives a
        // value near 0.
        double a = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH;
        if (a > sensitivity) {
            inPeak = true;
        } else if (inPeak) {
            // Listeners are called on the falling edge, once per peak and in the order they were
            // added.
            inPeak = false;
            for (StepListener listener : listeners) {
                listener.onStep();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
