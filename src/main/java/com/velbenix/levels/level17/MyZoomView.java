/*
 * Extends a zoomable image view so that pinch-zooming past a fixed scale notifies a listener,
 * while the parent class still performs the zoom itself.
 */
package com.velbenix.levels.level17;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;

import com.jsibbold.zoomage.ZoomageView;

public class MyZoomView extends ZoomageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static int MAX_SCALE = 6;

    MaxScaleListener maxScaleListener;

    public MyZoomView(Context context) {
        super(context);
    }

    public MyZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Index MSCALE_X of the 3x3 matrix holds the horizontal scale. It is read before
        // super.onScale handles this gesture step.
        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);

        // The scale must be strictly above 6, and the check runs on every scale event, so the
        // listener fires repeatedly while zoomed in that far. With no listener set, nothing
        // happens.
        if(matrixValues[Matrix.MSCALE_X] > MAX_SCALE && maxScaleListener != null) {
            maxScaleListener.onMaxScaleListener();
        }

        Log.d("MyZoomView", String.valueOf(matrixValues[Matrix.MSCALE_X]));

        return super.onScale(detector);
    }

    public void setOnMaxScaleListener(MaxScaleListener maxScaleListener) {
        this.maxScaleListener = maxScaleListener;
    }

    public interface MaxScaleListener {
        void onMaxScaleListener();
    }
}
