/*
 * Helpers shared by the screen tests for opening a level, finding and clicking views by their
 * text, and reading which popup a level shows. Time moves only when idle advances the main looper,
 * so each reader idles first and only then looks up the fragment. The level screen lives in the
 * support fragment manager under "level", while the completed and failed popups are framework
 * fragments.
 */
package com.velbenix;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Plays a level as the grid starts it: LevelActivity with the level's number. */
public class LevelRun {

    public static ActivityController<LevelActivity> controller(int number) {
        // The Play Store setup runs before the activity is built, so the level starts with it
        // already in place.
        AppStart.installPlayStore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra(LevelsActivity.SELECTED_LEVEL_NUMBER, String.valueOf(number));
        return Robolectric.buildActivity(LevelActivity.class, intent);
    }

    public static LevelActivity start(int number) {
        // setup takes the activity through create, start and resume. idle(0) then runs the tasks
        // those steps queued, so the screen is drawn when this returns.
        LevelActivity activity = controller(number).setup().get();
        idle(0);
        return activity;
    }

    /** Clicks the view below root that shows the text, as a person would. */
    public static void clickText(View root, int text) {
        // find returns null when no view shows the text, so a wrong text id fails here with a
        // NullPointerException.
        View view = find(root, root.getContext().getString(text));
        view.performClick();
    }

    /**
     * Depth-first search through the tree. Text is compared ignoring case, and the first match in
     * child order wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due. With
        // 0 it runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static LevelFragment fragment(LevelActivity activity) {
        return (LevelFragment) activity.getSupportFragmentManager().findFragmentByTag("level");
    }

    public static boolean completed(LevelActivity activity) {
        idle(0);
        // Completion is detected only by the completion dialog sitting under LevelActivity.TAG.
        return activity.getFragmentManager().findFragmentByTag(LevelActivity.TAG) instanceof LevelCompletedDialog;
    }

    /** The failure popup's reason, or null when the level has not failed. */
    public static String failedReason(LevelActivity activity) {
        idle(0);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof LevelFailedDialog)) {
            return null;
        }
        // The reason is read from the subtitle view of the failure dialog's own window.
        return ((TextView) ((LevelFailedDialog) dialog).getDialog().findViewById(R.id.levelFailedSubtitle)).getText().toString();
    }
}
