/*
 * Shows a zoomable image and a text box, and completes the level when the typed letters match a
 * fixed answer. Zooming MyZoomView past its scale limit swaps in a second drawable, and the guess
 * button passes the input to guessLetters, which reports either completion or failure.
 */
package com.velbenix.levels.level17;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level17Fragment extends LevelFragment {

    public void guessLetters(View view) {

        // The field is looked up through the activity, so this fragment's view must be attached to
        // the activity's hierarchy when the button is clicked.
        TextView guessLetters = getActivity().findViewById(R.id.guessLetters);
        Log.d("Ophthalmologist", "Guessing letters " + guessLetters.getText());

        // The input is trimmed and compared ignoring case, so surrounding spaces or capital
        // letters still match.
        if ("isee".equalsIgnoreCase(guessLetters.getText().toString().trim())) {
            levelCompleted();
        } else {
            levelFailed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View returnView = inflater.inflate(R.layout.level17, container, false);

        TextView guessLetters = returnView.findViewById(R.id.guessLetters);
        guessLetters.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clear the text whenever the focus changes.
                ((TextView) v).setText("");
            }
        });

        final MyZoomView zoomView = returnView.findViewById(R.id.ophthalmologist_bg1);
        // This can run many times during a single pinch, once for each scale step taken while the
        // zoom stays above the limit.
        zoomView.setOnMaxScaleListener(new MyZoomView.MaxScaleListener() {
            @Override
            public void onMaxScaleListener() {
                zoomView.setImageResource(R.drawable.ophthalmologist_bg2);
                zoomView.invalidate();
            }
        });

        Button guessButton = returnView.findViewById(R.id.btnGuessLetters);
        guessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                guessLetters(view);
            }
        });

        return returnView;
    }

}
