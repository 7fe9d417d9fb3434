package com.uxcam.j;

/** Stands in for an internal class of the UXCam SDK: the member ActivityLifecycleTracker calls, doing nothing. */
public final class j {

    private j() {
    }

    public static void a(String s1, String s2) {
    }
}
