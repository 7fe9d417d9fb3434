package com.uxcam.j;

import android.app.Activity;

/** Stands in for an internal class of the UXCam SDK: the member ActivityLifecycleTracker calls, doing nothing. */
public final class k {

    private k() {
    }

    public static void a(Activity activity) {
    }
}
