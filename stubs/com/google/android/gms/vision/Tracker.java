// Stands in for Play services vision's Tracker: follows one detected item from frame to frame.
package com.google.android.gms.vision;

public abstract class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
