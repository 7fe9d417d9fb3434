/*
 * Robolectric tests of the level grid: which cells open, how stars are drawn, where taps lead, and
 * the coins and IQ badges. The tests set progress in the shared GameState and flags in the game's
 * preference file, then either build GridLevelsAdapter directly or launch LevelsActivity. They
 * read cell views and the next started activity. The adapter has one cell per enabled level plus a
 * final extra cell.
 */
package com.velbenix;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velbenix.levels.levelPlus.LevelPlusActivity;
import com.velbenix.tutorial.TutorialFirstLevelCompleted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final GameState state = GameState.getInstance(app);

    private String name(int number) {
        return AltGUtil.getLevelNameByNumber(number, app);
    }

    private void complete(int number) {
        state.incrementLevelCompleted(name(number));
    }

    private static GridView grid(LevelsActivity levels) {
        return levels.findViewById(R.id.grid_levels);
    }

    /**
     * The cell view comes from the adapter so the click reaches the grid's item listener just as a
     * tap would. The result is the class of the activity started, or null.
     */
    private static String tap(LevelsActivity levels, int position) {
        GridView grid = grid(levels);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Intent next = shadowOf(levels).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Also marks the first-completion tutorial as dismissed, so it doesn't open over the grid.
     */
    private void prefs(String key, int value) {
        AltGUtil.getSharedPreferences(app, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET)
                .edit().putInt(key, value).putBoolean("tutorialFirstLevelCompletedDismissed", true).commit();
    }

    @Test
    public void cellsOpenInOrderAndStarsFadeInOnce() {
        complete(1);
        // Level 2 ends with one clue used, which the test expects to show as the first star off
        // and the second on.
        state.decrementClues(name(2));
        complete(2);
        // Marking level 2 as just completed makes its cell animate its star.
        prefs(LevelActivity.LEVEL_NUMBER_JUST_COMPLETED, 2);
        GridView parent = new GridView(app);
        ListAdapter cells = new GridLevelsAdapter(app);
        assertEquals(AltGApplication.LEVELS_ENABLED + 1, cells.getCount());
        // Cell positions are zero-based, so position 2 is level 3. It opens because level 2 is
        // done, while level 4 at position 3 stays closed.
        assertTrue(cells.isEnabled(2));
        assertFalse(cells.isEnabled(3));
        View cell = cells.getView(1, null, parent);
        assertEquals("2", ((TextView) cell.findViewById(R.id.menuItemNumber)).getText().toString());
        assertEquals(R.drawable.star_off, shadowOf(cell.findViewById(R.id.menuItemClue1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.star_on, shadowOf(cell.findViewById(R.id.menuItemClue2).getBackground()).getCreatedFromResId());
        assertNotNull(cell.findViewById(R.id.menuItemClue2).getAnimation());
        // A second view for the same cell has no animation, so the fade runs only once.
        assertNull(cells.getView(1, null, parent).findViewById(R.id.menuItemClue2).getAnimation());
        LevelsActivity levels = Robolectric.setupActivity(LevelsActivity.class);
        assertEquals(LevelActivity.class.getName(), tap(levels, 2));
    }

    @Test
    public void lockedLevelOpensUnlockScreenAndPlusItsOwnScreen() {
        // Levels 1 to 27 are done, yet level 11 at position 10 is neither free nor unlocked, so a
        // tap leads to the unlock screen.
        for (int n = 1; n <= 27; n++) complete(n);
        prefs("unused", 0);
        LevelsActivity levels = Robolectric.setupActivity(LevelsActivity.class);
        assertEquals(UnlockLevelActivity.class.getName(), tap(levels, 10));
        assertFalse(grid(levels).getAdapter().isEnabled(AltGApplication.LEVELS_ENABLED));
        // The adapter reads progress as it goes: completing level 28 enables the final extra cell
        // without restarting the grid.
        complete(28);
        assertTrue(grid(levels).getAdapter().isEnabled(AltGApplication.LEVELS_ENABLED));
        assertEquals(LevelPlusActivity.class.getName(), tap(levels, AltGApplication.LEVELS_ENABLED));
        LevelPlusActivity plus = Robolectric.setupActivity(LevelPlusActivity.class);
        // The back button of the plus screen starts the grid again.
        plus.findViewById(R.id.btnLevelPlusBack).performClick();
        assertEquals(LevelsActivity.class.getName(), shadowOf(plus).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coinsBadgeTutorialBackAndSave() {
        // No preference has been written, so the grid's first start is the first-completion
        // tutorial.
        ActivityController<LevelsActivity> controller = Robolectric.buildActivity(LevelsActivity.class).setup();
        LevelsActivity levels = controller.get();
        assertEquals(TutorialFirstLevelCompleted.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.valueOf(state.getCoinsCount()), ((TextView) levels.findViewById(R.id.coinsText)).getText().toString());
        // With no level completed the IQ badge is hidden.
        assertEquals(View.INVISIBLE, levels.findViewById(R.id.iqlevel_badge).getVisibility());
        LevelRun.clickText(levels.findViewById(android.R.id.content), R.string.get_coins);
        assertEquals(GetCoinsActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        levels.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        state.incrementCoins(5);
        // Stopping the activity saves the state. The saved JSON holds the coin count, including
        // the 5 just added.
        controller.pause().stop();
        assertTrue(AltGUtil.getSharedPreferences(app, AltGApplication.PREF_FILE, 0, AltGApplication.PREF_SECRET)
                .getString("gameState", "").contains("\"coins\":" + state.getCoinsCount()));
    }

    @Test
    public void raisedIqLevelOpensThePopupOnce() {
        // Six completed levels give rank 1. Together with the just-completed flag, this makes the
        // grid show the badge and open the level-up popup.
        for (int n = 1; n <= 6; n++) complete(n);
        AltGUtil.getSharedPreferences(app, AltGApplication.PREF_FILE, 0, AltGApplication.PREF_SECRET)
                .edit().putBoolean(LevelActivity.IQ_LEVEL_JUST_COMPLETED, true).commit();
        LevelsActivity levels = Robolectric.setupActivity(LevelsActivity.class);
        assertEquals(View.VISIBLE, levels.findViewById(R.id.iqlevel_badge).getVisibility());
        assertTrue(levels.getFragmentManager().findFragmentByTag("dialog") instanceof PopupIQLevelUpDialog);
        // A second launch shows no popup, so the flag is used only once.
        assertNull(Robolectric.setupActivity(LevelsActivity.class).getFragmentManager().findFragmentByTag("dialog"));
    }
}
