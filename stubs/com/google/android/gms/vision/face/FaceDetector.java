// Stands in for Play services vision's face.FaceDetector. Play services runs no model here: a frame
// shows the faces that are before the phone's front camera when it is taken (SCENE).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {

    public static final int ALL_CLASSIFICATIONS = 1;

    /** The device's part: the faces before the front camera, put there by the run (none unless given). */
    public static final List<Face> SCENE = new ArrayList<>();

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        for (Face face : SCENE) {
            faces.put(face.getId(), face);
        }
        return faces;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setClassificationType(int type) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
