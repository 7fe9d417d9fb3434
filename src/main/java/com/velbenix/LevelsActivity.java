/*
 * Shows the level grid and routes a tapped cell to the level, to the bonus last level or to the
 * unlock screen. onCreate wires the GridLevelsAdapter and the click handler and may launch the
 * first-level tutorial. onResume refreshes the grid, the coin count and the IQ badge each time the
 * screen returns, so changes made in other screens show up. onStop saves the shared GameState
 * singleton. The IQ level-up popup is driven by a one-shot preference flag that initIQLevel reads
 * and then clears.
 */
package com.velbenix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbenix.levels.levelPlus.LevelPlusActivity;
import com.velbenix.tutorial.TutorialFirstLevelCompleted;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LevelsActivity extends AltGActivity {

    /**
     * Intent extra key for the chosen level, carried as a decimal string such as "7" rather than
     * an int; MainActivity also uses it when it opens level 1 directly.
     */
    public static final String SELECTED_LEVEL_NUMBER = "level_number";
    public static final String JUST_COMPLETED_LEVEL = "completed_level";
    private static String TAG = "LevelsActivity";
    private GridLevelsAdapter gridAdapter;
    private Handler handler = new Handler();

    /**
     * Called from onResume, so the count reflects coins earned or bought in screens opened from
     * here.
     */
    private void initCoins() {
        TextView coins = findViewById(R.id.coinsText);
        coins.setText(String.valueOf(GameState.getInstance(this).getCoinsCount()));
        Log.d(TAG, "Current coins: " + coins.getText());

    }

    /**
     * Sets the badge image for the current IQ level and shows the level-up popup at most once per
     * flag: IQLevelJustCompleted is read and then reset to false on every call, even when no popup
     * was shown.
     */
    private void initIQLevel() {

        SharedPreferences prefs = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE,
                Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
        final int currentIQLevel = GameState.getInstance(LevelsActivity.this).getIQLevel();

        final ImageView badge = findViewById(R.id.iqlevel_badge);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupIQLevelUpDialog iqLevelUpPopup = new PopupIQLevelUpDialog();
                iqLevelUpPopup.show(getFragmentManager(), "dialog");
            }
        });

        Log.d(TAG, "Current IQ Level: " + currentIQLevel);
        if (!GameState.getInstance(this).isGameCompleted()) {
            // Levels 0 to 5 are handled here; level 0 hides the badge, and any other value leaves
            // the badge with whatever image it already has. Once the game is completed, the
            // certificate image replaces the badge whatever the level.
            switch (currentIQLevel) {
                case 0:
                    badge.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_level1_small));
                    break;
                case 2:
                    badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_level2_small));
                    break;
                case 3:
                    badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_level3_small));
                    break;
                case 4:
                    badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_level4_small));
                    break;
                case 5:
                    badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_level5_small));
                    break;
            }
        } else {
            badge.setImageDrawable(getResources().getDrawable(R.drawable.iq_certificate_small));
        }

        // The popup appears here only when the flag is set, the level is above zero and the game
        // is not completed; tapping the badge opens the same popup at any time.
        if (prefs.getBoolean("IQLevelJustCompleted", false) && currentIQLevel > 0 && !GameState.getInstance(LevelsActivity.this).isGameCompleted()) {
            Log.d(TAG, "New IQ Level" + currentIQLevel);
            PopupIQLevelUpDialog iqLevelUpPopup = new PopupIQLevelUpDialog();
            iqLevelUpPopup.show(getFragmentManager(), "dialog");
        }

        // Clearing the flag right after reading it means a later onResume does not show the popup
        // again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IQLevelJustCompleted", false);
        editor.apply();
    }

    /**
     * Opens the first-level tutorial screen while the preference
     * tutorialFirstLevelCompletedDismissed is unset, either when level 1 has no stats record or
     * when it has been completed at least once. It runs only from onCreate, so once per creation
     * of this screen.
     */
    private void initTutorial() {
        SharedPreferences prefs = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE,
                Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);

        if (!prefs.getBoolean("tutorialFirstLevelCompletedDismissed", false)) {
            LevelStats levelStats = GameState.getInstance(this).getLevelStats(AltGUtil.getLevelNameByNumber(1, this));
            if (levelStats == null || levelStats.numberOfCompleted > 0) {
                Intent tutorialIntent = new Intent(this, TutorialFirstLevelCompleted.class);
                startActivity(tutorialIntent);
            }
        }

    }

    /**
     * Grid positions are zero-based, so position 0 is level 1. The final cell, where position + 1
     * equals LEVELS_COUNT (with 30 levels that is position 29), goes to LevelPlusActivity without
     * the unlock check. Other levels open LevelActivity if unlocked and UnlockLevelActivity
     * otherwise.
     */
    private void redirectToLevel(int position) {
        Intent intent = new Intent(LevelsActivity.this, LevelActivity.class);
        intent.putExtra(SELECTED_LEVEL_NUMBER, String.valueOf(position + 1));
        if (position + 1 == GridLevelsAdapter.LEVELS_COUNT) {
            Intent intentPlus = new Intent();
            intentPlus.setClass(LevelsActivity.this, LevelPlusActivity.class);
            intentPlus.putExtra(SELECTED_LEVEL_NUMBER, String.valueOf(position + 1));
            startActivity(intentPlus);
            LevelsActivity.this.finish();
        } else {

            String levelName = AltGUtil.getLevelNameByNumber(position + 1, this);
            //a locked level opens the unlock screen instead
            if (!GameState.getInstance(this).isLevelUnlocked(levelName)) {
                Log.d(TAG, "See an Ad to play");
                // This screen is not finished on this path, so leaving the unlock screen returns
                // to the grid. The bundle carries the level number as an int, unlike the string
                // extra used by the level screens.
                Intent unlockIntent = new Intent(LevelsActivity.this, UnlockLevelActivity.class);
                Bundle levelInfo = new Bundle();
                levelInfo.putString("currentLevelName", levelName);
                levelInfo.putInt("currentLevelNumber", position + 1);
                unlockIntent.putExtras(levelInfo);
                startActivity(unlockIntent);
            } else {
                startActivity(intent);
                // Finishing here removes the grid from the back stack while the level is played.
                LevelsActivity.this.finish();
            }
        }
    }

    public void getCoins(View theButton) {
        Intent getCoinsIntent = new Intent(this, GetCoinsActivity.class);
        startActivity(getCoinsIntent);
    }

    /**
     * Back always starts a fresh MainActivity and closes this screen, instead of returning to
     * whatever is below it in the task.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, MainActivity.class);
        startActivity(backIntent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_levels);
        FirebaseAnalytics.getInstance(this).logEvent("main_menu", null);
        GridView gridview = findViewById(R.id.grid_levels);
        // Kept in a field because onResume calls notifyDataSetChanged on it; onResume always
        // follows onCreate, so the field is set by then.
        gridAdapter = new GridLevelsAdapter(this);
        gridview.setAdapter(gridAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                LevelsActivity.this.redirectToLevel(position);
            }
        });

        initTutorial();

        Log.d(TAG, "STATE: " + GameState.getInstance(this).toString());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        gridAdapter.notifyDataSetChanged();
        initCoins();
        initIQLevel();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the GameState singleton each time the screen leaves view, after the superclass has
        // stopped.
        GameState.getInstance(this).save(this);
    }

}
