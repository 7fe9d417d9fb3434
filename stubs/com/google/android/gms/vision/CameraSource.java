// Stands in for Play services vision's CameraSource: while started, the front camera hands its
// detector a frame the requested number of times a second (the faces before it: FaceDetector.SCENE).
package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class CameraSource {

    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private final long frameMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Frames carry no camera image, unlike the real CameraSource, which fills them from
            // the preview.
            detector.receiveFrame(new Frame.Builder().build());
            handler.postDelayed(this, frameMillis);
        }
    };

    private CameraSource(Detector<?> detector, float fps) {
        this.detector = detector;
        this.frameMillis = (long) (1000 / fps);
    }

    public void start(SurfaceHolder holder) {
        stop();
        handler.post(frame);
    }

    public void stop() {
        handler.removeCallbacks(frame);
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> detector;
        private float fps = 30;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * Preview size and facing are ignored here; the real builder applies them to the camera.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, fps);
        }
    }
}
