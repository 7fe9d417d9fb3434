/*
 * Keeps the player's progress in one process-wide object: a coin balance, two flags, a set of
 * unlocked level names and a LevelStats record per level name. getInstance loads it once from the
 * preferences JSON, or keeps the defaults. Callers then change it through the increment and unlock
 * methods. Nothing is persisted until save writes toString's JSON back under the same key. Levels
 * are matched by the names in their string resources, so the free-level and completion checks
 * depend on those resources.
 */
package com.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The saved progress: coins and the stats of each level, keyed by level name. One instance per
 * process, kept in the app's preferences by save.
 */
public class GameState {

    private static final String TAG = "GameState";
    private static final String KEY = "gameState";
    /**
     * A first run or an unreadable save starts with 2 × 10 = 20 coins.
     */
    private static final int START_COINS = 2 * AltGApplication.COINS_FOR_HINT;
    /**
     * Levels 1 to 10 count as unlocked without any purchase or unlock.
     */
    private static final int FREE_LEVELS = 10;

    private static GameState instance;

    private final Context appContext;
    private int coins = START_COINS;
    private boolean allLevelsEnabled;
    private boolean referralSent;
    /**
     * Only levels written through stats() get an entry, so a level that was never played has none.
     */
    private final Map<String, LevelStats> levels = new HashMap<String, LevelStats>();
    private final Set<String> unlockedLevels = new HashSet<String>();

    private GameState(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized GameState getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Loads only on the first call or when a different application context is passed.
        // Otherwise every caller shares this object, including its unsaved changes.
        if (instance == null || instance.appContext != appContext) {
            instance = load(appContext);
        }
        return instance;
    }

    private static GameState load(Context appContext) {
        GameState state = new GameState(appContext);
        // No saved string means a first run, so the constructor defaults are kept.
        String saved = prefs(appContext).getString(KEY, null);
        if (saved != null) {
            // Values are written straight into state as they are read. A JSONException partway
            // through, such as a missing levels key, keeps everything read so far and defaults for
            // the rest instead of failing.
            try {
                JSONObject json = new JSONObject(saved);
                state.coins = json.getInt("coins");
                state.allLevelsEnabled = json.getBoolean("allLevelsEnabled");
                state.referralSent = json.getBoolean("referralSent");
                JSONArray unlocked = json.getJSONArray("unlockedLevels");
                for (int i = 0; i < unlocked.length(); i++) {
                    state.unlockedLevels.add(unlocked.getString(i));
                }
                JSONObject levels = json.getJSONObject("levels");
                // Each record needs the same seven keys that toString writes. A missing one makes
                // getInt or getBoolean throw, which skips that level and all later ones.
                for (java.util.Iterator<String> it = levels.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject l = levels.getJSONObject(name);
                    state.levels.put(name, new LevelStats(l.getInt("numberOfTries"), l.getInt("numberOfCompleted"),
                            l.getInt("numberOfFails"), l.getInt("remainingClues"), l.getInt("cluesCompleted"),
                            l.getBoolean("isLevelCompleted"), l.getBoolean("isUnlocked")));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Cannot read the saved state: " + e.getMessage());
            }
        }
        return state;
    }

    private static SharedPreferences prefs(Context context) {
        return AltGUtil.getSharedPreferences(context, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
    }

    public synchronized void save(Context context) {
        // toString supplies the JSON that load parses. commit writes to disk before returning, on
        // the calling thread.
        prefs(context).edit().putString(KEY, toString()).commit();
    }

    public int getCoinsCount() {
        return coins;
    }

    public void incrementCoins(int amount) {
        coins += amount;
    }

    /**
     * No lower bound is kept here: spending 30 coins from 20 leaves -10.
     */
    public void decrementCoins(int amount) {
        coins -= amount;
    }

    /**
     * Null for a level never played.
     */
    public LevelStats getLevelStats(String levelName) {
        return levels.get(levelName);
    }

    /**
     * On the first write for a level, creates and stores a default record: no tries, no
     * completions, three remaining clues, not completed and not unlocked.
     */
    private LevelStats stats(String levelName) {
        LevelStats stats = levels.get(levelName);
        if (stats == null) {
            stats = new LevelStats(0, 0, 0, 3, 0, false, false);
            levels.put(levelName, stats);
        }
        return stats;
    }

    public void incrementTries(String levelName) {
        stats(levelName).numberOfTries++;
    }

    public void incrementFails(String levelName) {
        stats(levelName).numberOfFails++;
    }

    /**
     * The stars earned are the clues still locked.
     */
    public void incrementLevelCompleted(String levelName) {
        LevelStats stats = stats(levelName);
        stats.numberOfCompleted++;
        stats.isLevelCompleted = true;
        // Copies the clue count at completion time, so a level finished after using one clue
        // stores 3 - 1 = 2.
        stats.cluesCompleted = stats.remainingClues;
    }

    public int getRemainingClues(String levelName) {
        LevelStats stats = levels.get(levelName);
        // Gives 3 for a never-played level, the same default that stats() would create, without
        // adding an entry.
        return stats == null ? 3 : stats.remainingClues;
    }

    public void decrementClues(String levelName) {
        LevelStats stats = stats(levelName);
        // Floors at 0, so a fourth clue used on a level leaves 0 rather than -1.
        stats.remainingClues = Math.max(0, stats.remainingClues - 1);
    }

    public boolean isLevelCompleted(String levelName) {
        LevelStats stats = levels.get(levelName);
        return stats != null && stats.isLevelCompleted;
    }

    /**
     * The purchase flag and the unlocked set are checked first. Otherwise the name is compared
     * with the resource names of levels 1 to FREE_LEVELS, one resource lookup per level on each
     * call.
     */
    public boolean isLevelUnlocked(String levelName) {
        if (allLevelsEnabled || unlockedLevels.contains(levelName)) {
            return true;
        }
        for (int n = 1; n <= FREE_LEVELS; n++) {
            if (levelName.equals(AltGUtil.getLevelNameByNumber(n, appContext))) {
                return true;
            }
        }
        return false;
    }

    public void setUnlockLevel(String levelName) {
        unlockedLevels.add(levelName);
        // Marks both the set that isLevelUnlocked reads and the level's own record; both are
        // saved.
        stats(levelName).isUnlocked = true;
    }

    public void unlockAllLevels() {
        // Unlocks levels one by one by name rather than setting allLevelsEnabled, so only levels 1
        // to LEVELS_ENABLED are added.
        for (int n = 1; n <= AltGApplication.LEVELS_ENABLED; n++) {
            setUnlockLevel(AltGUtil.getLevelNameByNumber(n, appContext));
        }
    }

    public boolean allLevelsEnabled() {
        return allLevelsEnabled;
    }

    public void setAllLevelsEnabled(boolean enabled) {
        allLevelsEnabled = enabled;
    }

    public void setReferralSent(boolean sent) {
        referralSent = sent;
    }

    private int getCompletedLevelsCount() {
        int completed = 0;
        for (int n = 1; n <= AltGApplication.LEVELS_ENABLED; n++) {
            if (isLevelCompleted(AltGUtil.getLevelNameByNumber(n, appContext))) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * 0 to 5, rising with the completed levels; 5 once all are completed.
     */
    public int getIQLevel() {
        // Integer division by 28: 5 completed levels give 25 / 28 = 0, 6 give 30 / 28 = 1, 27 give
        // 4, and only all 28 give 5.
        return getCompletedLevelsCount() * 5 / AltGApplication.LEVELS_ENABLED;
    }

    public boolean isGameCompleted() {
        // Counts only levels 1 to LEVELS_ENABLED, looked up by name, so records stored under other
        // names never count.
        return getCompletedLevelsCount() == AltGApplication.LEVELS_ENABLED;
    }

    @Override
    public synchronized String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("coins", coins);
            json.put("allLevelsEnabled", allLevelsEnabled);
            json.put("referralSent", referralSent);
            // The HashSet's order decides the array order; load only adds the names back into a
            // set.
            json.put("unlockedLevels", new JSONArray(unlockedLevels));
            JSONObject levelsJson = new JSONObject();
            for (Map.Entry<String, LevelStats> e : levels.entrySet()) {
                LevelStats s = e.getValue();
                levelsJson.put(e.getKey(), new JSONObject()
                        .put("numberOfTries", s.numberOfTries).put("numberOfCompleted", s.numberOfCompleted)
                        .put("numberOfFails", s.numberOfFails).put("remainingClues", s.remainingClues)
                        .put("cluesCompleted", s.cluesCompleted).put("isLevelCompleted", s.isLevelCompleted)
                        .put("isUnlocked", s.isUnlocked));
            }
            json.put("levels", levelsJson);
            return json.toString();
        } catch (JSONException e) {
            // Wrapped as an unchecked exception so toString keeps its signature; a failure reaches
            // save's caller as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
