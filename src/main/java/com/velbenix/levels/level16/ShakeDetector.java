/*
 * Turns accelerometer readings into shake callbacks through one static instance. create() builds
 * it with the listener, updateConfiguration() sets the threshold and the count, and start() and
 * stop() register and unregister it with the sensor service. Each reading's magnitude minus
 * standard gravity is compared with the threshold. The static methods act on whatever instance was
 * created last, so create() must run before any of them.
 */
package com.velbenix.levels.level16;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts the times the acceleration beyond gravity rises past the sensibility (m/s2); every
 * numberOfShakes of them are one shake.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void OnShake();
    }

    /**
     * Each create() replaces this, and the old instance stays registered only if it was started
     * and not stopped.
     */
    private static ShakeDetector instance;

    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    private float sensibility;
    private int numberOfShakes;
    private int count;
    private boolean beyond;

    private ShakeDetector(Context context, OnShakeListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public static void create(Context context, OnShakeListener listener) {
        instance = new ShakeDetector(context, listener);
    }

    public static void updateConfiguration(float sensibility, int numberOfShakes) {
        instance.sensibility = sensibility;
        instance.numberOfShakes = numberOfShakes;
    }

    public static void start() {
        instance.sensorManager.registerListener(instance,
                instance.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public static void stop() {
        instance.sensorManager.unregisterListener(instance);
    }

    /** Keeps the instance: a screen started before this one ends (Retry) has already replaced it. */
    public static void destroy() {
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // Example: values (0, 0, 19.61) give 19.61 - 9.81 = 9.8, which is beyond a sensibility of
        // 5. A free fall near zero gives about -9.81 and is also beyond it, because the absolute
        // value is compared.
        double a = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH;
        boolean now = Math.abs(a) > sensibility;
        // Only a rising edge counts, so a run of readings beyond the threshold counts once. beyond
        // stays true until a reading falls back within it.
        if (now && !beyond && ++count >= numberOfShakes) {
            count = 0;
            listener.OnShake();
        }
        beyond = now;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
