// Stands in for Play services vision's face.Face: one face seen by the camera, with its box (in
// the preview's pixels) and its smile and eye-open probabilities (0..1).
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final int id;
    private final PointF position;
    private final float width, height, smiling, leftEyeOpen, rightEyeOpen;

    public Face(int id, PointF position, float width, float height, float smiling, float leftEyeOpen, float rightEyeOpen) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.smiling = smiling;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
