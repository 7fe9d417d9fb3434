/*
 * Keeps the latest Face for one tracked face and draws it as a green rectangle with a 4-pixel
 * stroke. updateFace replaces the face and asks the overlay to redraw. The volatile field makes a
 * face set on one thread visible to the drawing thread.
 */
package com.velbenix.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;

/**
 * The graphic of one tracked face: a box around it.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {

    /** An eye counts as open when its open probability is above this. */
    private static final float EYE_OPEN_THRESHOLD = 0.5f;

    private final Paint paint = new Paint();
    private volatile Face face;
    private int id;

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void updateFace(Face face) {
        this.face = face;
        postInvalidate();
    }

    public float getSmileProbability() {
        return face.getIsSmilingProbability();
    }

    /**
     * A probability of exactly 0.5 counts as closed, and both eyes must pass.
     */
    public boolean getBothEyesOpen() {
        return face.getIsLeftEyeOpenProbability() > EYE_OPEN_THRESHOLD
                && face.getIsRightEyeOpenProbability() > EYE_OPEN_THRESHOLD;
    }

    @Override
    public void draw(Canvas canvas) {
        // The field is read once, so the null check and the drawing use the same face even if
        // updateFace runs in between.
        Face f = face;
        if (f != null) {
            PointF p = f.getPosition();
            canvas.drawRect(p.x, p.y, p.x + f.getWidth(), p.y + f.getHeight(), paint);
        }
    }
}
