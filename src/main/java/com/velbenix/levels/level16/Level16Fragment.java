/*
 * Counts device shakes and, as they add up, moves layout weight from the first and third milk
 * views to the second one, completing the level on the twentieth shake. onCreateView inflates the
 * layout and hands a listener to ShakeDetector. onResume starts detection, onStop stops it and
 * onDestroy destroys it, and the listener also stops it once the level is done.
 */
package com.velbenix.levels.level16;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbenix.LevelFragment;
import com.velbenix.R;

public class Level16Fragment extends LevelFragment {

    private static String TAG = "Milkshake";

    private static int MAX_SHAKES = 20;
    private static int INIT_WEIGHT = 50;

    private int currentShakes = 0;

    private ImageView view1;
    private ImageView view2;
    private ImageView view3;

    public Level16Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = inflater.inflate(R.layout.level16, container, false);
        this.view1 = layout.findViewById(R.id.milkView1);
        this.view2 = layout.findViewById(R.id.milkView2);
        this.view3 = layout.findViewById(R.id.milkView3);

        ShakeDetector.create(getActivity(), new ShakeDetector.OnShakeListener()
        {
            @Override
            public void OnShake()
            {
                currentShakes++;
                Log.d(TAG, "Shakes detected: " + currentShakes + " - Max to complete level: " + MAX_SHAKES);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                // Integer division means the weights only change on every second shake. After 5
                // shakes, 5 / 2 is 2, so this is 50 - 10 = 40. Views 1 and 3 share this one params
                // object.
                param.weight = INIT_WEIGHT - ((currentShakes / 2) * 5);

                view1.setLayoutParams(param);
                view3.setLayoutParams(param);

                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                // A new LayoutParams starts with weight 0, so after 5 shakes this is (5 / 2) * 10
                // = 20. 2 * 40 + 20 keeps the three weights summing to 100, ending at 0, 100, 0
                // after 20 shakes.
                param2.weight += (currentShakes / 2) * 10;

                view2.setLayoutParams(param2);

                Log.d(TAG, "Views 1 & 3 = " + param.weight + ", View 2 = " + param2.weight);

                // Equality is true only on exactly the twentieth shake, and the detector is
                // stopped before completion is reported.
                if (MAX_SHAKES == currentShakes) {
                    ShakeDetector.stop();
                    levelCompleted();
                }
            }
        });
        ShakeDetector.updateConfiguration(3.0F, 1);

        return layout;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ShakeDetector.destroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ShakeDetector.start();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ShakeDetector.stop();
    }
}
