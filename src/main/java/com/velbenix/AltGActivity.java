package com.velbenix;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the game.
 */
public class AltGActivity extends AppCompatActivity {
}
