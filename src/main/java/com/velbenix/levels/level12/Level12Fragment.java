/*
 * Completes the level when airplane mode is on at the moment the button is tapped, and fails it
 * otherwise.
 */
package com.velbenix.levels.level12;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level12Fragment extends LevelFragment {


    /**
     * Any nonzero setting value means on, and a missing setting reads as the default 0, meaning
     * off.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.level12, container, false);
        final CircleButton btn = rootView.findViewById(R.id.btnPlaneMode);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaneModeReady(v);
            }
        });


        return rootView;
    }

    /**
     * Airplane mode is checked once per tap. On success a long toast reminds the player about
     * airplane mode before completion is reported.
     */
    public void onPlaneModeReady(View v) {
        if (isAirplaneModeOn(this.getActivity())) {
            Toast.makeText(this.getActivity(), this.getResources().getString(R.string.level12_rememberAirplaneMode), Toast.LENGTH_LONG).show();
            levelCompleted();
        } else {
            levelFailed();

        }
    }


}
