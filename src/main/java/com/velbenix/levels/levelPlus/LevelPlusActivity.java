/*
 * A screen that leads back to the level list. goBack, which the back button also uses, starts
 * LevelsActivity and finishes this screen so it does not stay on the back stack.
 */
package com.velbenix.levels.levelPlus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbenix.AltGActivity;
import com.velbenix.LevelsActivity;
import com.velbenix.R;

/**
 * The "+" cell: more levels are on the way.
 */
public class LevelPlusActivity extends AltGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_plus);
    }

    public void goBack(View view) {
        startActivity(new Intent(this, LevelsActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }
}
