/*
 * Runs a safebox puzzle: a handle bitmap is handed to a multi-touch view as its pinch widget, and
 * a listener checks the widget's angle on every multi-touch event. Once the angle passes 1.5,
 * beforeLevelCompleted reports completion, hides the view, detaches the listener and swaps in the
 * open-safebox image. The view reference is dropped in onPause and looked up again from the stored
 * root view in onResume, which is why beforeLevelCompleted checks it for null.
 */
package com.velbenix.levels.level6;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.velbenix.LevelFragment;
import com.velbenix.R;
import com.velbenix.levels.MultiTouchListener;
import com.velbenix.levels.MultiTouchView;
import com.velbenix.levels.PinchWidget;

public class Level6Fragment extends LevelFragment {
    private static String TAG = "Safebox";
    MultiTouchView multiTouchView;
    View rootView;
    ImageView safeboxImage;

    /**
     * Completes the level, hides the handle and shows the open safebox.
     */
    public void beforeLevelCompleted() {
        this.levelCompleted();

        // multiTouchView is null between onPause and the next onResume.
        if(multiTouchView != null) {
            multiTouchView.setVisibility(View.INVISIBLE);
            // Removing the listener stops later touch events from calling beforeLevelCompleted
            // again while the angle stays above 1.5.
            multiTouchView.setMultiTouchListener(null);
        }
        // The image is found through the activity rather than rootView, so the fragment's layout
        // must be attached when this runs.
        ImageView safebox = getActivity().findViewById(R.id.safebox);
        safebox.setImageResource(R.drawable.safebox_open);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.level6, container, false);
        multiTouchView= rootView.findViewById(R.id.canvas_view);
        safeboxImage= rootView.findViewById(R.id.safebox);

        // The drawable is cast to BitmapDrawable so its raw Bitmap can be passed to the view; a
        // drawable of any other type would throw ClassCastException here.
        BitmapDrawable bitmap_draw_enabled = (BitmapDrawable)getResources().getDrawable(R.drawable.picaporte_zoom);
        Bitmap test = bitmap_draw_enabled.getBitmap();
        multiTouchView.setPinchWidget(test);
        multiTouchView.setMultiTouchListener(new MultiTouchListener() {
            @Override
            public void onMultiTouchEvent(MotionEvent event, PinchWidget widget) {
                // Turning the handle far enough opens the safebox
                if(widget.getAngle() > 1.5) {
                    beforeLevelCompleted();
                }
            }
        });
        multiTouchView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        multiTouchView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is kept from onCreateView, so the same view is found again without inflating
        // the layout.
        multiTouchView = rootView.findViewById(R.id.canvas_view);
    }
}
