/*
 * Starts a CameraSource only once a start has been requested and the preview surface exists, in
 * either order. start() records the request and surfaceCreated records the surface, and both then
 * call startIfReady. The request is used up when the source starts, so a recreated surface does
 * not restart it without another start(). Every child, the SurfaceView first, is laid out over the
 * whole view.
 */
package com.velbenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows a camera source's preview on a SurfaceView and starts the source once the surface exists.
 * Its other children (the graphic overlay) cover the same area.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    /**
     * Stays true until startIfReady has started the source, and is cleared only after
     * cameraSource.start returns.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                startIfReady();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    /**
     * startRequested and the source reference are left unchanged.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // The coordinates are relative to this view, so each child covers it exactly from its
            // top-left corner.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
