/*
 * Reads the accelerometer at the fastest rate while the fragment is resumed and feeds a scaled
 * reading to the speedometer view. The sum of the absolute axis values approximates the device's
 * acceleration. When that sum stays strictly between 0 and 1 for longer than the threshold, the
 * device is treated as dropped and the level completes. The listener is unregistered on pause, on
 * failure and before completion.
 */
package com.velbenix.levels.level19;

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

public class Level19Fragment extends LevelFragment implements SensorEventListener {
  public static final String TAG = "Speedometer";
  /**
   * Measured in nanoseconds against System.nanoTime: 30,000,000 ns is 30 ms.
   */
  public static final int DROP_THRESHOLD = 30000000;

  private SensorManager mSensorManager;
  private Sensor mSensor;
  /**
   * Zero means no reading outside the free-fall range has been seen yet, so the first low reading
   * cannot complete the level.
   */
  private long freeFallStartTime;

  Speedometer speedometer;

  /**
   * Unregisters first so that no later sensor event can call levelCompleted again.
   */
  public void beforeLevelCompleted() {
    mSensorManager.unregisterListener(this);
    levelCompleted();
  }

  @Override
  public void levelHasFailed()  {
    Log.d(TAG, "Unregistering sensor, level has finished");
    mSensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    Log.d(TAG, "onAccuracyChanged");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.level19, container, false);

    mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    speedometer = rootView.findViewById(R.id.Speedometer);
    freeFallStartTime = 0;
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    mSensorManager.unregisterListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // The sum of absolute components, not the vector length; a device at rest reading (0, 0, 9.8)
    // gives 9.8.
    float speed = Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2]);
    Log.d(TAG, String.valueOf(event.values[0])+"-"+String.valueOf(event.values[1])+"-"+String.valueOf(event.values[2]));
    Log.d(TAG, "Absolute:" + String.valueOf(speed));
    // Scaled for the gauge, so 9.8 becomes 99 and a zero reading becomes 1.
    speedometer.onSpeedChanged(speed*10+1);
    // near-zero total acceleration means the device is in free fall
    if (speed < 1.0f && speed > 0.0f) {
      // An exact 0.0 falls to the else branch and restarts the timer.
      long delta = System.nanoTime() - freeFallStartTime;
      Log.d(TAG, "Elapsed:" + String.valueOf(delta));
      if (freeFallStartTime > 0 && delta > DROP_THRESHOLD) {
        beforeLevelCompleted();
      }
    } else {
      // Any reading outside the range restarts the timer, so free fall must be unbroken. A restart
      // at t=0 followed by low readings at 10 ms and 40 ms completes the level at 40 ms.
      freeFallStartTime = System.nanoTime();
    }
  }
}
