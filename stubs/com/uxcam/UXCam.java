package com.uxcam;

import android.util.Log;

/** Stand-in for the UXCam SDK: no session recorder; starting one is only logged. */
public final class UXCam {

    private UXCam() {
    }

    public static void startWithKey(String appKey) {
        Log.d("UXCam", "startWithKey " + appKey);
    }
}
