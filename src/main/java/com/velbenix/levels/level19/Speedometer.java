/*
 * Draws a speed gauge: onSpeedChanged stores the value and requests a redraw, and onDraw turns it
 * into an angle over the upper half circle. Both arcs start at 180 degrees, the left end. The
 * colored arc and the needle sweep clockwise by speed/MAX_SPEED of 180 degrees.
 */
package com.velbenix.levels.level19;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A half-circle gauge from 0 to MAX_SPEED with a needle at the current speed. */
public class Speedometer extends View implements SpeedChangeListener {

    private static final float MAX_SPEED = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float speed;

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSpeedChanged(float newSpeed) {
        speed = newSpeed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 2f, getHeight()) * 0.9f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f + r / 2;
        // Example: speed 50 gives 180 * 50 / 200 = 45 degrees, and 300 is capped at 200, giving
        // 180.
        float sweep = 180 * Math.min(speed, MAX_SPEED) / MAX_SPEED;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(Color.rgb(230, 80, 30));
        canvas.drawArc(oval, 180, sweep, false, paint);
        paint.setStrokeWidth(r / 30);
        paint.setColor(Color.DKGRAY);
        // At speed 0 the needle points left. At 100 the sweep is 90 and the angle 270, which
        // points straight up because canvas y grows downward.
        double a = Math.toRadians(180 + sweep);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // The label is cast to int, so 99.9 shows 99, and it is not capped the way the arc is.
        canvas.drawText(String.valueOf((int) speed), cx, cy + r / 3, paint);
    }
}
