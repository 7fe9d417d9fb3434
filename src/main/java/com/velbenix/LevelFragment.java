/*
 * Base for the level fragments that LevelActivity loads by reflection. It keeps the host activity
 * from onAttach and forwards completion and failure to it.
 */
package com.velbenix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LevelFragment extends Fragment {

    /**
     * Set on completion, and when the activity reports a failure back through levelHasFailed.
     */
    public boolean alreadyCompleted = false;

    LevelActivity levelActivity;

    public void levelCompleted() {
        alreadyCompleted = true;
        levelActivity.onLevelCompleted();
    }
    /**
     * Called by LevelActivity.onLevelFailed; it does not call back into the activity.
     */
    public void levelHasFailed() { alreadyCompleted = true; }
    public void levelFailed() {
        levelActivity.onLevelFailed(null);
    }
    public void levelFailed(String reason) {
        levelActivity.onLevelFailed(reason);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException when attached to any other activity.
        this.levelActivity = (LevelActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
