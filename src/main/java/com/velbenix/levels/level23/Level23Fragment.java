/*
 * Runs a level where dragging on an OpenGL surface spins a textured disc, and a fast enough spin
 * wins. The touch listener turns each move into a change of the GlRenderer's speed. Once the
 * absolute speed passes WIN_THRESHOLD, further touches are ignored, the disc is set spinning at a
 * steady 90, and levelCompleted runs two seconds later through the Handler.
 */
package com.velbenix.levels.level23;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level23Fragment extends LevelFragment {

    private final String TAG = "NewtonDisk";

    private float mPreviousX;
    private float mPreviousY;
    /**
     * Replaced in onCreateView by 0.005 speed units per pixel of drag.
     */
    private float touch_scale_factor = 0.5f;
    private GLSurfaceView glSurfaceView;
    private GlRenderer mRenderer;

    private static int WIN_THRESHOLD = 45;
    private static int ANIM_BEFORE_WIN = 2000; // two seconds
    /**
     * Bound to the looper of the thread that creates the fragment, which is where beforeWin will
     * run.
     */
    private Handler h = new Handler();

    private Runnable beforeWin = new Runnable() {
        @Override
        public void run() {
            levelCompleted();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View rootView = inflater.inflate(R.layout.level23, container, false);

        // Load all pieces
        glSurfaceView = new GLSurfaceView(getActivity());
        // The GL surface is added to the inflated layout, so it goes when the fragment's view goes.
        ((ViewGroup) rootView).addView(glSurfaceView);
        mRenderer = new GlRenderer(getActivity(), R.drawable.cd, "black", -5.0f);
        glSurfaceView.setRenderer(mRenderer);

        // For example, a 100 px drag changes the speed by 0.5, so passing the threshold of 45
        // takes at least 9,000 px of drag even before decay.
        touch_scale_factor = 0.5f * 0.01f;

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float currentX = event.getX();
                float currentY = event.getY();
                float offsetX, offsetY;

                if (!alreadyCompleted) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            offsetX = currentX - mPreviousX;
                            offsetY = currentY - mPreviousY;

                            // reverse direction of rotation below the mid-line
                            if (currentY > (glSurfaceView.getHeight() / 2)) {
                                offsetX = offsetX * -1;
                            }

                            // reverse direction of rotation to left of the mid-line
                            if (currentX < (glSurfaceView.getWidth() / 2)) {
                                offsetY = offsetY * -1;
                            }

                            // The drag is subtracted, so clockwise circling drives the speed
                            // negative. The sign only sets the turn direction, because the win
                            // test uses the absolute value.
                            mRenderer.setSpeed(
                                    mRenderer.getSpeed() -
                                            ((offsetX + offsetY) * touch_scale_factor));
                            glSurfaceView.requestRender();

                            Log.d(TAG, "Angle " + mRenderer.getSpeed());
                            break;
                    }

                    // The previous position is stored on every event, including touch down, so
                    // each drag measures from where the finger landed.
                    mPreviousX = currentX;
                    mPreviousY = currentY;

                    // Compares the spin speed against 45.
                    if (Math.abs(mRenderer.getSpeed()) > WIN_THRESHOLD) {
                        alreadyCompleted = true;
                        // Decay is turned off so the winning spin stays at 90 for the two seconds
                        // before completion.
                        mRenderer.setSlowDown(false);
                        mRenderer.setSpeed(90);
                        glSurfaceView.requestRender();
                        h.postDelayed(beforeWin, ANIM_BEFORE_WIN);
                    }
                }


                // Returning true keeps the gesture's later move events coming to this listener.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // GLSurfaceView must be paused and resumed with its host so its render thread stops and
        // its GL context can be released and recreated.
        glSurfaceView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }
}
