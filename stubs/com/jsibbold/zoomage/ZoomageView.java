/*
 * Only pinch scaling is handled, compounding on the current image matrix, with no scale limits,
 * dragging or double-tap zoom as the library has.
 */
package com.jsibbold.zoomage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** Stand-in for jsibbold's ZoomageView: an ImageView whose image a pinch zooms about the fingers. */
public class ZoomageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector detector = new ScaleGestureDetector(getContext(), this);

    public ZoomageView(Context context) {
        this(context, null);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
