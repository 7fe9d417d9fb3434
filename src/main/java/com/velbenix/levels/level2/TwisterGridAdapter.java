/*
 * Supplies the buttons of a four-color twister board and turns touches on them into a needle
 * puzzle. getView builds one colored CircleButton per position and sets its view id to that
 * position, so the color checks can classify a touched view by its id. All buttons share the
 * adapter's needleLevel, levelCompleted and allTouchedStartTime fields. Pressing blue, red, green
 * and then yellow rotates the needle 45 degrees per step, and releasing or cancelling a touch
 * before the end spins it back to zero. The yellow press also needs a gap since the previous
 * press, and then the fragment is told the level is done.
 */
package com.velbenix.levels.level2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import at.markushi.ui.CircleButton;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class TwisterGridAdapter extends BaseAdapter {

    private static String TAG = "TwisterAdapter";
    /**
     * With twelve positions there are three buttons per color: 0, 4, 8 blue; 1, 5, 9 green; 2, 6,
     * 10 red; 3, 7, 11 yellow.
     */
    public static int ITEMS_COUNT = 12;
    /**
     * Gap in nanoseconds, 50,000,000 ns = 50 ms, that must pass between the previous press and the
     * yellow press that completes the level.
     */
    public static final int THRESHOLD = 50000000;

    private LevelFragment fragment;
    /**
     * Step from 0 to 4; the needle angle is needleLevel * 45 degrees, so step 3 points at 135.
     */
    private int needleLevel = 0;
    private boolean levelCompleted = false;
    /**
     * System.nanoTime() of the latest press that did not complete the level, or 0 before any
     * press.
     */
    private long allTouchedStartTime = 0;

    public TwisterGridAdapter(LevelFragment fragment) {
        this.fragment = fragment;
    }

    // number of buttons in the grid view
    public int getCount() {
        return ITEMS_COUNT;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rotates about the view's own center over 800 ms and slows toward the end; fill-after keeps
     * the needle at the end angle instead of snapping back.
     */
    private Animation calculateAnimation(int from, int to) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        RotateAnimation rotateAnimation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);

        return animationSet;
    }

    private boolean isBlueButton(View v) {
        return (v.getId() == 0 || v.getId() == 4 || v.getId() == 8 );
    }

    private boolean isRedButton(View v) {
        return (v.getId() == 2 || v.getId() == 6 || v.getId() == 10 );
    }

    private boolean isGreenButton(View v) {
        return (v.getId() == 1 || v.getId() == 5 || v.getId() == 9 );
    }

    private boolean isYellowButton(View v) {
        return (v.getId() == 3 || v.getId() == 7 || v.getId() == 11 );
    }

    /**
     * Spins back from the current angle, e.g. step 3 animates from 135 to 0 degrees, then clears
     * the progress.
     */
    private void restartNeedle(View v) {
        // level is not completed, so start again
        Animation animationSet = calculateAnimation(needleLevel * 45, 0);
        v.startAnimation(animationSet);
        needleLevel = 0;
    }

    // create a new CircleButton for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleButton button = new CircleButton(fragment.getActivity());
        // Yellow is the default, and the checks below override it by position, so only 3, 7 and 11
        // stay yellow.
        button.setColor(fragment.getResources().getColor(R.color.twisterYellow));
        if (position == 0 || position == 4 || position == 8  || position == 12 ) {
            button.setColor(fragment.getResources().getColor(R.color.twisterBlue));
        }
        if (position == 1 || position == 5 || position == 9 || position == 13 ) {
            button.setColor(fragment.getResources().getColor(R.color.twisterGreen));
        }
        if (position == 2 || position == 6 || position == 10 || position == 14 ) {
            button.setColor(fragment.getResources().getColor(R.color.twisterRed));
        }
        // The id matches the position, so the touch handler can tell the color from v.getId().
        button.setId(position);
        int dimension = fragment.getResources().getDisplayMetrics().widthPixels;
        // Cells are square and one fifth of the screen width, e.g. 216 by 216 px on a 1080 px wide
        // screen.
        button.setLayoutParams(new AbsListView.LayoutParams(dimension / 5, dimension / 5));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();
                // Masking drops the pointer index bits so that presses and releases of extra
                // fingers match the ACTION_POINTER cases.
                int action_code = action & MotionEvent.ACTION_MASK;

                ImageView needle = fragment.getActivity().findViewById(R.id.twisterBoardNeedle);

                switch (action_code) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "ActionDown, level: " + needleLevel);
                        // These are sequential ifs, not else-if, but a view has one color, so a
                        // press advances at most one step: blue at step 0 moves to 1, and the red
                        // check then fails for that blue view.
                        if (needleLevel == 0 && isBlueButton(v)) {
                            Animation animationSet = calculateAnimation(0, 45);
                            needle.startAnimation(animationSet);
                            needleLevel = 1;
                        }
                        if (needleLevel == 1 && isRedButton(v)) {
                            Animation animationSet = calculateAnimation(45, 90);
                            needle.startAnimation(animationSet);
                            needleLevel = 2;
                        }
                        if (needleLevel == 2 && isGreenButton(v)) {
                            Animation animationSet = calculateAnimation(90, 135);
                            needle.startAnimation(animationSet);
                            needleLevel = 3;
                        }
                        if (needleLevel == 3 && isYellowButton(v)) {
                            // Completion needs more than 50 ms since the last recorded press; a
                            // yellow press sooner leaves the needle at step 3 and only refreshes
                            // the timestamp below.
                            long time = System.nanoTime() - allTouchedStartTime;
                            if (allTouchedStartTime > 0 && time > THRESHOLD) {
                                Animation animationSet = calculateAnimation(135, 180);
                                needle.startAnimation(animationSet);
                                button.setOnClickListener(null);
                                needleLevel = 4;
                                levelCompleted = true;
                                fragment.levelCompleted();
                                break;
                            }
                        }
                        // Every press that does not complete the level records its time here; the
                        // break above skips this step.
                        allTouchedStartTime = System.nanoTime();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d(TAG, "ActionPointerDown, level: " + needleLevel);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d(TAG, "ActionPointerUp, level: " + needleLevel);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "ActionCancel, level: " + needleLevel);

                        // After completion, releases and cancels no longer spin the needle back.
                        if (!levelCompleted) {
                            restartNeedle(needle);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "ActionUp, level: " + needleLevel);

                        if (!levelCompleted) {
                            restartNeedle(needle);
                        }
                        break;
                }
                return false;
            }
        });

        return button;
    }
}
