/*
 * Builds the hangman level's view: a swinging rope picture, the letter button grid, and two letter
 * slots filled with random common characters. It then opens onboarding tutorials when the saved
 * state calls for them. In this class the only call to levelCompleted comes from a left or right
 * swipe on the rope, through beforeLevelCompleted, while the letter buttons can only cost lives.
 * Preferences and level stats are read on every view creation, so a tutorial can open again each
 * time the view is rebuilt.
 */
package com.velbenix.levels.level1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.AltGApplication;
import com.velbenix.AltGUtil;
import com.velbenix.GameState;
import com.velbenix.LevelFragment;
import com.velbenix.LevelStats;
import com.velbenix.OnSwipeTouchListener;
import com.velbenix.R;
import com.velbenix.tutorial.TutorialFirstUse;
import com.velbenix.tutorial.TutorialUseHints;
import com.velbenix.utils.FontChangeHelper;

public class Level1Fragment extends LevelFragment {
    private void initOnboarding() {
        SharedPreferences prefs = AltGUtil.getSharedPreferences(getActivity(),
                                  AltGApplication.PREF_FILE,
                                  Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
        // Defaults to false, so a missing key also opens the first-use tutorial.
        boolean tutorialFirstUseDismissed = prefs.getBoolean(
                                                "tutorialFirstUseDismissed", false);

        if (!tutorialFirstUseDismissed) {
            startActivity(new Intent(getActivity(), TutorialFirstUse.class));
        }

        LevelStats stats = GameState.getInstance(getActivity()).getLevelStats(
                               AltGUtil.getLevelNameByNumber(1, getActivity()));
        // Needs these exact counts, so for example 3 tries with 2 fails no longer opens the hints
        // tutorial.
        if (stats.numberOfCompleted == 0 && stats.numberOfFails == 1 &&
                stats.numberOfTries == 2) {
            startActivity(new Intent(getActivity(), TutorialUseHints.class));
        }
    }

    public void beforeLevelCompleted() {
        // Looked up through the activity, so this needs the level view to be attached to it.
        ImageView ropeView = getActivity().findViewById(R.id.ropeView);
        ropeView.setImageResource(R.drawable.hangman_win);

        // Relies on the swing animation started in onCreateView still being attached to the rope
        // view when a swipe arrives.
        ropeView.getAnimation().cancel();

        levelCompleted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.level1, container, false);

        // Returns false, so this listener never consumes a touch on the root view.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        ImageView ropeView = v.findViewById(R.id.ropeView);
        // Both swipe directions lead to the same completion path.
        ropeView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                beforeLevelCompleted();
            }

            @Override
            public void onSwipeLeft() {
                beforeLevelCompleted();
            }
        });

        Animation swing = AnimationUtils.loadAnimation(getActivity(), R.anim.swing);
        ropeView.startAnimation(swing);

        GridView gridview = v.findViewById(R.id.grid_letters);
        gridview.setAdapter(new LettersButtonAdapter(getActivity()));

        // Only the slots letter1 and letter5 get a random character and the primary font here.
        TextView letterTextView = v.findViewById(R.id.letter1);
        letterTextView.setText(String.valueOf(AltGUtil.getRandomCommonChar()));
        letterTextView.setTypeface(FontChangeHelper.getPrimaryFont(getActivity()));

        letterTextView = v.findViewById(R.id.letter5);
        letterTextView.setText(String.valueOf(AltGUtil.getRandomCommonChar()));
        letterTextView.setTypeface(FontChangeHelper.getPrimaryFont(getActivity()));

        // Runs last, after the view is set up, and may start a tutorial activity over this level.
        initOnboarding();

        return v;
    }
}
