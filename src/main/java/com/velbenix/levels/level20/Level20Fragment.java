/*
 * Runs a level where tapping either cowboy fails it and tapping the barrel starts tilting that
 * wets both cowboys and wins it. The barrel click sets barrelClicked, removes the cowboy clicks
 * and registers the accelerometer and magnetometer. onPause unregisters them, and onResume
 * registers them again while tilts remain. onSensorChanged turns the readings into an azimuth and
 * counts a tilt when it stays inside a window long enough, swapping images as the count drops from
 * six. Outcomes run through Handler-posted Runnables so each image change shows briefly before
 * levelFailed() or levelCompleted().
 */
package com.velbenix.levels.level20;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

/**
 * Level fragment where the barrel is tilted to wet the cowboys.
 */
public class Level20Fragment extends LevelFragment implements SensorEventListener {

    private static String TAG = "KillThemAll";

    private SensorManager sensorManager;
    private Sensor accelerometer,magnetometer;
    /**
     * Tilts still needed; each counted tilt lowers it and picks the next image, and reaching 0
     * ends the sensor phase.
     */
    private int tilts = 6;
    /**
     * Time of the last counted tilt or out-of-window reading; while it is 0, in-window readings
     * change nothing, so a first reading outside the window is needed to start timing.
     */
    private long tiltStartTime;

    /**
     * Latest reading of each sensor; both must have arrived before any orientation is computed.
     */
    float[] accelerometerValues;
    float[] magnetometerValues;

    ImageView cowboy1View;
    ImageView cowboy2View;
    ImageView cowboyFireView;
    ImageView barrelView;
    View rootView;

    boolean barrelClicked = false;
    private Handler handler = new Handler();
    /**
     * Window in degrees: minOrientation is -10 and maxOrientation is -70, and a reading counts
     * when it lies strictly between them, so min is the upper bound.
     */
    private int minOrientation = -40 + 30;
    private int maxOrientation = -140 + 70;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.level20, container, false);
        Log.d(TAG, "onCreate");

        cowboy1View = rootView.findViewById(R.id.cowboy1);
        cowboy2View = rootView.findViewById(R.id.cowboy2);
        cowboyFireView = rootView.findViewById(R.id.cowboyFire);
        barrelView = rootView.findViewById(R.id.barrel);

        initCowboys(rootView);
        initBarrel(rootView);

        return rootView;
    }

    /**
     * Resolves the view id "cowboy" + number and the drawable by name, then sets the background,
     * e.g. ("2", "cowboy1_wet") updates view cowboy2.
     */
    private void changeCowboyImage(Context context, String number, String image) {
        int cowboyId = getResources().getIdentifier("cowboy" + number, "id", context.getPackageName());
        int imageId = getResources().getIdentifier(image, "drawable", context.getPackageName());
        rootView.findViewById(cowboyId).setBackgroundResource(imageId);
    }

    /**
     * Same name lookup for any view id, used for the barrel and the fire.
     */
    private void changeImage(Context context, String where, String image) {
        int whereId = getResources().getIdentifier(where, "id", context.getPackageName());
        int imageId = getResources().getIdentifier(image, "drawable", context.getPackageName());
        rootView.findViewById(whereId).setBackgroundResource(imageId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregistered the sensors; listen again until the last tilt has been counted.
        if (barrelClicked && tilts > 0) {
            initSensors();
        }
    }

    /**
     * Posted 500 ms after a cowboy tap so the shot back and the blood overlay show before the
     * level fails.
     */
    private Runnable beforeLose = new Runnable() {
        public void run() {
            levelFailed();
        }
    };

    private Runnable beforeWin = new Runnable() {
        public void run() {
            levelCompleted();
        }
    };

    /**
     * Runs 500 ms after the last tilt; the level completes one second after the images change.
     */
    private Runnable animateFire = new Runnable() {
        public void run() {
            changeImage(rootView.getContext(), "cowboyFire", "cowboy_fire_wet");
            changeCowboyImage(rootView.getContext(), "1", "cowboy1_dead");
            changeCowboyImage(rootView.getContext(), "2", "cowboy1_dead");

            handler.postDelayed(beforeWin, 1000);
        }
    };

    public void initCowboys(final View root) {

        for (int i = 1; i <= 2; i++) {

            ImageView cowboy = root.findViewById(getResources().getIdentifier(
                    "cowboy" + String.valueOf(i), "id", root.getContext().getPackageName()));

            // This sets the background layer, while the click handler below changes the image
            // layer through setImageResource.
            changeCowboyImage(root.getContext(), String.valueOf(i), "cowboy1_on");

            cowboy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    int drawable = getResources().getIdentifier("cowboy1_off", "drawable", root.getContext().getPackageName());
                    ((ImageView) v).setImageResource(drawable);
                    // Removing both listeners keeps a second click on either cowboy from posting
                    // another failure.
                    cowboy1View.setOnClickListener(null);
                    cowboy2View.setOnClickListener(null);

                    // the other cowboy shoots back
                    if (v.getId() == cowboy1View.getId()) {
                        changeCowboyImage(root.getContext(), "2", "cowboy1_shoot");
                    }
                    if (v.getId() == cowboy2View.getId()) {
                        changeCowboyImage(root.getContext(), "1", "cowboy1_shoot");
                    }
                    handler.postDelayed(beforeLose, 500);
                    getActivity().findViewById(R.id.killThemAllBloodOverlay).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initBarrel(final View root) {
        barrelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onSensorChanged ignores events until this flag is set, and onResume checks it
                // before listening again.
                barrelClicked = true;
                int drawable = getResources().getIdentifier("barrel_2", "drawable", root.getContext().getPackageName());
                ((ImageView) v).setImageResource(drawable);
                // Once tilting starts, tapping a cowboy can no longer fail the level.
                cowboy1View.setOnClickListener(null);
                cowboy2View.setOnClickListener(null);

                initSensors();
            }
        });
    }

    private void initSensors() {
        // Only sensors present on the device are registered; without one of them both value arrays
        // never fill, so no tilt can count.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            Log.d(TAG, "Initiating accelerometer");
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            Log.d(TAG, "Initiating magnetic field");
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            Log.e(TAG, "Sensor Manager is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // sensorManager stays null until the first barrel click, so pausing before that has
        // nothing to unregister.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (barrelClicked) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues = event.values;
            }

            if (accelerometerValues != null && magnetometerValues != null) {
                float R[] = new float[9];
                float I[] = new float[9];

                // Combines the gravity and magnetic readings into a rotation matrix; if that
                // fails, this reading is skipped.
                boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magnetometerValues);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);

                    // orientation[0] is the azimuth in radians; e.g. -0.7 rad becomes about -40.1
                    // degrees, inside the window.
                    float azimuth = orientation[0] * 180.0f / (float) Math.PI;
                    Log.d(TAG, "Detecting tilt, orientation: " + azimuth);
                    if (azimuth < minOrientation && azimuth > maxOrientation) {
                        long time = System.nanoTime() - tiltStartTime;
                        // A tilt counts only after more than 100,000,000 ns (0.1 s) since
                        // tiltStartTime; each count restarts the timer, so holding the device in
                        // the window counts again after each such interval.
                        if (tiltStartTime > 0 && time > 100000000) {
                            tilts--;

                            // The remaining count picks the image: 5 swaps the barrel, 4 and 3 wet
                            // cowboy 2 in two stages, and 2 and 1 do the same for cowboy 1.
                            if (tilts > 0) {

                                if (tilts == 5) {
                                    changeImage(rootView.getContext(), "barrel", "barrel_3");
                                }

                                if (tilts == 4) {
                                    changeCowboyImage(rootView.getContext(), "2", "cowboy1_wet");
                                }

                                if (tilts == 3) {
                                    changeCowboyImage(rootView.getContext(), "2", "cowboy1_wet2");
                                }

                                if (tilts == 2) {
                                    changeCowboyImage(rootView.getContext(), "1", "cowboy1_wet");
                                }
                                if (tilts == 1) {
                                    changeCowboyImage(rootView.getContext(), "1", "cowboy1_wet2");
                                }
                            } else {
                                // Unregistering stops further counting, and with tilts at 0
                                // onResume does not register again.
                                sensorManager.unregisterListener(this);
                                handler.postDelayed(animateFire, 500);
                            }
                            tiltStartTime = System.nanoTime();
                        }
                    } else {
                        // Leaving the window restarts the timer, so the next in-window reading
                        // must come more than 0.1 s later to count.
                        tiltStartTime = System.nanoTime();
                    }
                }
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
