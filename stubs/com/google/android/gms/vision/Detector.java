// Stands in for Play services vision's Detector: finds items in a frame and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private MultiProcessor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    /** Frees the detector; the stand-in holds nothing to free. */
    public void release() {
    }

    public void setProcessor(MultiProcessor<T> processor) {
        this.processor = processor;
    }

    void receiveFrame(Frame frame) {
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    /** The items found in one frame, by id. */
    public static class Detections<T> {
        final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }
    }
}
