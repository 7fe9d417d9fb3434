package com.uxcam;

/** Stands in for an internal class of the UXCam SDK: the members ActivityLifecycleTracker calls, doing nothing. */
public final class b_2 {

    private b_2() {
    }

    public static void a(boolean z) {
    }

    public static void e() {
    }

    public static void f() {
    }
}
