/*
 * Runs a level where the accelerometer watches which way the screen faces, and a swipe on the red
 * block ends the level. onSensorChanged tracks the sign of the z reading and, once the screen has
 * stayed face down for ten events, calls throwBlocksAway. That method hides the blocks and fails
 * the level unless a finger is still pressing the red block at that moment. The red block's touch
 * listener records that press in redBlockTouched between touch down and touch up. If the red block
 * survives, otherBlocksAway is set, and only then does a right swipe on it slide it off and
 * complete the level.
 */
package com.velbenix.levels.level21;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbenix.LevelFragment;
import com.velbenix.OnSwipeTouchListener;
import com.velbenix.R;

public class Level21Fragment extends LevelFragment implements SensorEventListener {

    private static String TAG = "UnblockMe";

    /**
     * Set once the other blocks are hidden with the red block kept. It is the only gate for the
     * winning right swipe and is never cleared here.
     */
    private boolean otherBlocksAway;
    /**
     * True from ACTION_DOWN to ACTION_UP on the red block, so it holds only while a finger stays
     * on it.
     */
    private boolean redBlockTouched;
    private View parentView;
    private ImageView redBlock;

    private SensorManager mSensorManager;
    /**
     * Last accepted z reading, whose sign is what matters. A value of 0 means no reading yet, so
     * the next event is taken as the starting value.
     */
    private float mGZ = 0.0f;

    /**
     * Counts events in a row whose z sign is opposite to mGZ. It must reach MAX_COUNT_GZ_CHANGE
     * before the flip counts, so a brief tilt past level is ignored.
     */
    private int mEventCountSinceGZChanged = 0;
    private static final int MAX_COUNT_GZ_CHANGE = 10;



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final float gzNew = event.values[2];
            if (mGZ == 0.0f) { // init
                mGZ = gzNew;
            } else {
                // A negative product means the new z has the opposite sign of mGZ. A reading of
                // exactly zero gives a product of zero and falls through to the else branch.
                if (mGZ * gzNew < 0) { // z orientation changed.
                    mEventCountSinceGZChanged++;
                    // Example: nine opposite-sign events followed by one same-sign event reset the
                    // count to 0, while ten opposite-sign events in a row accept the new
                    // orientation.
                    if (mEventCountSinceGZChanged == MAX_COUNT_GZ_CHANGE) {
                        mGZ = gzNew;
                        mEventCountSinceGZChanged = 0;
                        if (gzNew > 0) {
                            Log.d(TAG, "now screen is facing up.");
                        } else if (gzNew < 0) {
                            Log.d(TAG, "now screen is facing down.");
                            // Each accepted flip to face down calls throwBlocksAway again, while a
                            // flip to face up only logs.
                            throwBlocksAway();
                        }
                    }
                } else {
                    // A same-sign event after a partial run ends the run, and mGZ takes the fresh
                    // reading, which has the old sign.
                    if (mEventCountSinceGZChanged > 0) {
                        mGZ = gzNew;
                        mEventCountSinceGZChanged = 0;
                    }
                }
            }
        }
    }

    private void throwBlocksAway() {
        Log.d(TAG, "Throwing all blocks. Keeping red block? " + redBlockTouched);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Blocks are looked up by the ids unblock1 to unblock6. unblock1 is the red block, and it
        // is skipped while held so it stays visible.
        for (int i = 1; i <= 6; i++) {
            if (redBlockTouched && i == 1) {
                continue;
            }
            int id = getResources().getIdentifier("unblock" + i, "id", getActivity().getPackageName());
            View block = parentView.findViewById(id);
            block.setVisibility(View.INVISIBLE);
        }

        // If the red block was not held, every block, the red one included, has just been hidden
        // and the level fails.
        if (!redBlockTouched) {
            levelFailed();
        } else {
            otherBlocksAway = true;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered when the view is created and again in onResume, and unregistered in onPause.
        mSensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.level21, container, false);
        // The red block's listener both tracks whether it is pressed and detects the swipe that
        // finishes the level.
        redBlock = parentView.findViewById(R.id.unblock1);

        redBlock.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                // Right swipes made before the blocks are thrown do nothing.
                if (otherBlocksAway) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.swipe_right);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The block is hidden once the slide ends so it does not reappear at
                            // its start position, and then the level completes.
                            redBlock.setVisibility(View.INVISIBLE);
                            levelCompleted();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    redBlock.startAnimation(anim);
                }
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        Log.d(TAG, "Red block touch begin");
                        redBlockTouched = true;
                        break;
                    case (MotionEvent.ACTION_UP):
                        Log.d(TAG, "Red block touch end");
                        redBlockTouched = false;
                        break;
                }

                // The press state is recorded first, then the event goes on to the swipe detection
                // in OnSwipeTouchListener.
                return super.onTouch(v, event);
            }
        });


        ImageView exitBlock = parentView.findViewById(R.id.unblockExit);

        // The exit block is placed after the first layout pass, because the red block's height and
        // Y are not known before then.
        ViewTreeObserver vto = redBlock.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so the exit block is positioned only one time.
                redBlock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        width, redBlock.getHeight()
                );
                // The top margin is 16 dp plus the red block's Y. For example, at density 2 with
                // the red block at Y 300 px, the exit is 32 px wide, as tall as the red block, and
                // 332 px from the top.
                int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics()) + (int) redBlock.getY();
                layoutParams.topMargin = margins;
                // The exit is pinned to the parent's right edge, the side the right swipe moves
                // toward.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                exitBlock.setLayoutParams(layoutParams);
            }
        });

        return parentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mSensorManager is only set in onCreateView, hence the null check.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }


}
