package com.uxcam.video.screen;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stands in for an internal class of the UXCam SDK: the fields ActivityLifecycleTracker reads. */
public final class d {

    public static boolean f;
    public static final List<Activity> i = new ArrayList<>();

    private d() {
    }
}
