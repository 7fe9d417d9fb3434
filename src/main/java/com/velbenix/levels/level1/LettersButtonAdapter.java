/*
 * Supplies a grid of 26 lowercase letter buttons, a to z, for a hangman-style level. Every tap
 * disables the pressed button, greys its background and moves the rope picture one step toward
 * failure. The adapter holds the life count for its whole lifetime and reaches the rope image and
 * the failure callback through the hosting activity.
 */
package com.velbenix.levels.level1;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.velbenix.LevelActivity;
import com.velbenix.R;

public class LettersButtonAdapter extends BaseAdapter {

    /**
     * Cast to Activity in the constructor so that findViewById and the LevelActivity callback
     * work; a context that is not an Activity throws ClassCastException there.
     */
    private Activity mContext;

    /**
     * Counts down once per tap: the value 2 or 1 picks the next rope picture, 0 fails the level,
     * and below zero no case matches.
     */
    private int remainingLives = 2;

    public LettersButtonAdapter(Context c) {
        this.mContext = (Activity) c;
    }

    public int getCount() {
        return 26;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Button button = null;
        if (convertView == null) {
            button = new Button(this.mContext);
            button.setBackgroundResource(R.drawable.hangman_letter_on);
        } else {
            button = (Button) convertView;
        }

        // Position 0 gives 0x61, which is 'a', and position 25 gives 'z'.
        button.setText(String.valueOf((char) (0x61 + position)));
        button.setTextSize(12);
        button.setPadding(0, 12, 0, 12);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                loseLife(v);
            }
        });

        return button;
    }

    public void loseLife(View view) {
        ImageView ropeView = mContext.findViewById(R.id.ropeView);
        view.setBackgroundResource(R.drawable.hangman_letter_off);

        switch (remainingLives) {
        case 2:
            ropeView.setImageResource(R.drawable.hangman_2);
            break;
        case 1:
            ropeView.setImageResource(R.drawable.hangman_1);
            break;
        case 0:
            ropeView.setImageResource(R.drawable.hangman_loose);
            LevelActivity la = (LevelActivity)mContext;
            la.onLevelFailed(la.getString(R.string.level1_failed_reason));
            break;
        }

        // Decremented after the switch, so the third tap reaches case 0 and fails the level; later
        // taps leave it negative and only swap the button background.
        remainingLives--;
    }
}
