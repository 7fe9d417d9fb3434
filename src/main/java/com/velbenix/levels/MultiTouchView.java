/*
 * Shows one bitmap at the view's centre and turns it as fingers move. setPinchWidget has to be
 * called before layout, because onSizeChanged and onDraw both use the widget. After each touch,
 * the listener gets the event and the widget, whose angle it can read.
 */
package com.velbenix.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Draws a PinchWidget in its centre; the fingers turn it (two fingers, or one round its centre). */
public class MultiTouchView extends View {
    private PinchWidget widget;
    private MultiTouchListener listener;
    private float lastAngle;
    private int lastPointers;

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinchWidget(Bitmap bitmap) {
        widget = new PinchWidget(bitmap);
    }

    public void setMultiTouchListener(MultiTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-centres the widget on every size change, including the first layout.
        widget.x = w / 2f;
        widget.y = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        widget.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointers = event.getPointerCount();
        // With two or more fingers, this is the angle of the line from the first pointer to the
        // second. With one finger, it is the finger's angle as seen from the widget's centre.
        float angle = pointers > 1
                ? (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))
                : (float) Math.atan2(event.getY() - widget.y, event.getX() - widget.x);
        // Only a move with the same pointer count as the last event turns the widget. Adding or
        // lifting a finger changes what the angle measures, so the widget does not jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
            double turn = angle - lastAngle;
            // atan2(sin, cos) wraps the difference into -pi..pi. Going from 3.1 to -3.1 radians
            // turns by about +0.08, not -6.2.
            widget.angle += (float) Math.atan2(Math.sin(turn), Math.cos(turn));
            invalidate();
        }
        lastAngle = angle;
        lastPointers = pointers;
        if (listener != null) {
            listener.onMultiTouchEvent(event, widget);
        }
        // Claims every event so the view keeps receiving the rest of the gesture's moves.
        return true;
    }
}
