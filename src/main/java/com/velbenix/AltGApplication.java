/*
 * Holds the game's fixed values as static constants and has no behaviour of its own. GameState
 * reads the level count, the hint cost and the preference file from here.
 */
package com.velbenix;

import android.app.Application;

/**
 * The application: holds the game's constants.
 */
public class AltGApplication extends Application {

    /**
     * GameState walks levels 1 to this number when it unlocks all levels, counts completed levels
     * and decides that the game is finished.
     */
    public static final int LEVELS_ENABLED = 28;

    /**
     * GameState starts a new player with twice the hint cost, so 2 × 10 = 20 coins.
     */
    public static final int COINS_FOR_HINT = 10;
    public static final int COINS_FOR_SOLUTION = 30;

    public static final String SKU_ALL_LEVELS = "all_levels";
    public static final String SKU_NO_ADS = "no_ads";
    public static final int SKU_ALL_LEVELS_COINS = 200;
    public static final int SKU_NO_ADS_COINS = 100;

    public static final String APP_PUBLIC_KEY = "YOUR_APP_PUBLIC_KEY";
    public static final String ALTG_APP_ID = "YOUR_ADS_APP_ID";
    public static final String AD_UNIT_ID_UNLOCK_LEVEL = "YOUR_AD_UNIT_ID_UNLOCK_LEVEL";
    public static final String AD_UNIT_ID_COINS = "YOUR_AD_UNIT_ID_COINS";

    public static final String ALTG_EMAIL = "feedback@game.example";

    /**
     * GameState keeps its whole progress JSON in this preferences file, under the key gameState.
     */
    public static final String PREF_FILE = "altg_prefs";
    public static final String PREF_SECRET = "altg_secret";

    public static final boolean RELEASE = false;
}
