package com.uxcam.c;

/** Stands in for an internal class of the UXCam SDK: the background-check delay (ms) ActivityLifecycleTracker uses. */
public final class d {

    public static long a = 1000;

    private d() {
    }
}
