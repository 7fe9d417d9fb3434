/*
 * Inflates the level 2 layout and fills its twister board grid with buttons from a
 * TwisterGridAdapter, which moves the needle and reports completion back to this fragment.
 */
package com.velbenix.levels.level2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

/**
 * Level fragment showing the twister board as a grid of colored buttons.
 */
public class Level2Fragment extends LevelFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.level2, container, false);

        GridView gridView = rootView.findViewById(R.id.twisterBoard);
        // The adapter gets this fragment so it can reach the activity, the resources and
        // levelCompleted().
        gridView.setAdapter(new TwisterGridAdapter(this));

        return rootView;
    }

}
