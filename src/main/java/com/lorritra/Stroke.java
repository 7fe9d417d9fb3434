package com.lorritra;

import android.graphics.PointF;

import java.util.ArrayList;

/** The points of one stroke, in the order they were drawn. */
public class Stroke {
    private final ArrayList<PointF> _points = new ArrayList<PointF>();

    public void addPoint(PointF p) {
        _points.add(p);
    }
}
