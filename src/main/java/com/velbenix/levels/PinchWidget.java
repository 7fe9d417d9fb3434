package com.velbenix.levels;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/** A bitmap placed at (x, y), its centre, and turned by angle radians. */
public class PinchWidget {
    final Bitmap bitmap;
    float x, y, angle;

    PinchWidget(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getAngle() {
        return angle;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate((float) Math.toDegrees(angle), x, y);
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
        canvas.restore();
    }
}
