/*
 * Robolectric checks of the GameState singleton for clue counting, level unlocking, IQ rank and
 * saving. Every test works on the instance obtained from the application context and drives it
 * only through its public methods, using level names resolved from level numbers by AltGUtil. The
 * last test saves, then asks getInstance for a state through a different context and compares what
 * comes back.
 */
package com.velbenix;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    /**
     * getInstance is given the application, and the restore test later builds a second context
     * from it, so both fields refer to the same test application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final GameState state = GameState.getInstance(app);

    private String name(int number) {
        return AltGUtil.getLevelNameByNumber(number, app);
    }

    /**
     * Each call marks levels 1 through count again, so calling it twice also marks the lower
     * levels twice.
     */
    private void completeLevels(int count) {
        for (int n = 1; n <= count; n++) state.incrementLevelCompleted(name(n));
    }

    @Test
    public void starsAreTheCluesStillLocked() {
        // A level with no recorded stats has all three clues locked. Stars equal the clues still
        // locked when the level ends: one clue used gives 3 - 1 = 2.
        assertNull(state.getLevelStats(name(3)));
        assertEquals(3, state.getRemainingClues(name(3)));
        state.decrementClues(name(3));
        state.incrementLevelCompleted(name(3));
        assertEquals(2, state.getLevelStats(name(3)).cluesCompleted);
        // Four decrements on three clues show that the count stops at 0 rather than going
        // negative, and a level can still complete with 0 stars.
        for (int i = 0; i < 4; i++) state.decrementClues(name(4));
        assertEquals(0, state.getRemainingClues(name(4)));
        state.incrementLevelCompleted(name(4));
        assertEquals(0, state.getLevelStats(name(4)).cluesCompleted);
        assertTrue(state.isLevelCompleted(name(4)));
    }

    @Test
    public void onlyTheFreeLevelsStartUnlocked() {
        // Levels up to 10 are unlocked for free. setUnlockLevel opens only the named level, so
        // level 12 stays locked until unlockAllLevels.
        assertTrue(state.isLevelUnlocked(name(10)));
        assertFalse(state.isLevelUnlocked(name(11)));
        state.setUnlockLevel(name(11));
        assertTrue(state.isLevelUnlocked(name(11)));
        assertFalse(state.isLevelUnlocked(name(12)));
        state.unlockAllLevels();
        assertTrue(state.isLevelUnlocked(name(AltGApplication.LEVELS_ENABLED)));
    }

    @Test
    public void iqLevelRisesWithCompletedLevels() {
        // Five completed levels leave the rank at 0. The sixth raises it to 1, all but the last
        // level give 4, and only the full set gives 5 and marks the game completed.
        completeLevels(5);
        assertEquals(0, state.getIQLevel());
        completeLevels(6);
        assertEquals(1, state.getIQLevel());
        completeLevels(AltGApplication.LEVELS_ENABLED - 1);
        assertEquals(4, state.getIQLevel());
        assertFalse(state.isGameCompleted());
        completeLevels(AltGApplication.LEVELS_ENABLED);
        assertEquals(5, state.getIQLevel());
        assertTrue(state.isGameCompleted());
    }

    @Test
    public void savedStateSurvivesANewProcess() {
        state.incrementCoins(7);
        state.incrementTries(name(2));
        state.setUnlockLevel(name(15));
        state.setAllLevelsEnabled(true);
        state.save(app);
        // The wrapper reports itself as its own application context, so getInstance receives a
        // context other than app and must build its result from what save stored.
        Context newProcess = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        GameState restored = GameState.getInstance(newProcess);
        assertEquals(state.getCoinsCount(), restored.getCoinsCount());
        assertEquals(1, restored.getLevelStats(name(2)).numberOfTries);
        assertTrue(restored.allLevelsEnabled());
        // Turning the all-levels flag off afterwards shows that level 15 stays unlocked through
        // its own saved unlock, not through that flag.
        restored.setAllLevelsEnabled(false);
        assertTrue(restored.isLevelUnlocked(name(15)));
    }
}
