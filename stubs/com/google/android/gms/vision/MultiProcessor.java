// Stands in for Play services vision's MultiProcessor: one tracker, made by the factory, per item id.
package com.google.android.gms.vision;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class MultiProcessor<T> {

    /** Frames an item may be missing (onMissing) before its tracker is done. */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseIntArray gaps = new SparseIntArray();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.items;
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            gaps.delete(id);
            tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            int gap = gaps.get(id) + 1;
            gaps.put(id, gap);
            Tracker<T> tracker = trackers.valueAt(i);
            if (gap > MAX_GAP_FRAMES) {
                trackers.removeAt(i);
                gaps.delete(id);
                tracker.onDone();
            } else {
                tracker.onMissing(detections);
            }
        }
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    /**
     * Takes only the factory; the real builder also has setMaxGapFrames, so the gap stays fixed at
     * 3.
     */
    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
