/*
 * Detects when the app goes to the background by watching activity pause and resume callbacks.
 * Each pause posts a delayed runnable, and a resume before it runs cancels it. If it runs while
 * still paused after an earlier resume, it logs and reports the transition once.
 */
package com.uxcam.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.b_2;
import com.uxcam.j.j;
import com.uxcam.j.k;

@TargetApi(14)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleTracker instance;
    private boolean resumed = false;
    private boolean paused = true;
    private Handler handler = new Handler();
    private Runnable backgroundRunnable;
    public static boolean inBackground = false;
    public static final String TAG = ActivityLifecycleTracker.class.getName();

    //Singleton
    public static ActivityLifecycleTracker getInstance(Application application) {
        // Registration happens only on the first call, so later calls with another Application
        // just return the existing instance.
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    private void cancelBackgroundCheck()
    {
        // Before the first pause no runnable exists, so this leaves inBackground unchanged.
        if(backgroundRunnable != null)
        {
            handler.removeCallbacks(backgroundRunnable);
            inBackground = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        b_2.e();
        paused = true;
        // Cancelling first keeps at most one check pending, so a quick pause and resume between
        // activities reports nothing.
        cancelBackgroundCheck();

        if(com.uxcam.video.screen.d.f)
        {
            inBackground = true;
        }

        backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                inBackground = false;
                // resumed comes from an earlier resume and paused shows no resume since; clearing
                // resumed stops repeat reports until the next resume.
                if (resumed && paused) {
                    resumed = false;
                    j.a(TAG, "went background");
                    b_2.f();
                }
            }
        };

        handler.postDelayed(backgroundRunnable, com.uxcam.c.d.a);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        resumed = true;
        cancelBackgroundCheck();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        k.a(activity);
        b_2.a(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        com.uxcam.video.screen.d.i.remove(activity);
    }
}
