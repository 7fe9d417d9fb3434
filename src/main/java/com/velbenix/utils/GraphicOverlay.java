package com.velbenix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A view over the camera preview that draws its graphics. Graphics may be added and removed from
 * the detector's thread.
 */
public class GraphicOverlay extends View {

    private final Set<Graphic> graphics = new LinkedHashSet<Graphic>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void add(Graphic graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    public synchronized void remove(Graphic graphic) {
        graphics.remove(graphic);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }

    /** One thing drawn on the overlay. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }
}
