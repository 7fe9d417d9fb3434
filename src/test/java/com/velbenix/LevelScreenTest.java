/*
 * Robolectric tests of the level screen: paid hints, the white-flag solution, and the popups shown
 * on completion and on failure. Each test starts a level through LevelRun, clicks its views or
 * calls its callbacks, and then checks coins, clue counts in GameState and which activity was
 * started next. The next helper turns the next queued start into the class name plus its
 * level_number extra and skips the first-use tutorial, which a level may start on its own.
 */
package com.velbenix;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velbenix.tutorial.TutorialUseWhiteFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {

    /**
     * Idles first so a dialog whose commit is still queued is attached before its window is read.
     */
    private static View popup(LevelActivity level, String tag) {
        LevelRun.idle(0);
        return ((DialogFragment) level.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String next(LevelActivity level) {
        Intent next = shadowOf(level).getNextStartedActivity();
        // Tutorial starts are dropped so they can't hide the start the test is waiting for.
        while (next != null && next.getComponent().getClassName().contains("tutorial.TutorialFirstUse")) {
            next = shadowOf(level).getNextStartedActivity();
        }
        // For example, a start of LevelActivity with level_number 2 yields its class name followed
        // by "2", and a start without that extra ends in "null".
        return next == null ? null : next.getComponent().getClassName() + next.getStringExtra("level_number");
    }

    @Test
    public void cluesCostCoinsOnceAndNeedEnoughCoins() {
        LevelActivity level = LevelRun.start(1);
        GameState state = GameState.getInstance(level);
        assertEquals(level.getString(R.string.level1_title), text(level.getWindow().getDecorView(), R.id.level_title_name));
        int coins = state.getCoinsCount();
        // The first click opens the hint popup. After a second click on the same clue the balance
        // is lower by one hint price, not two, and the next clue is enabled.
        level.findViewById(R.id.clue1).performClick();
        assertEquals("Hint #1", text(popup(level, "dialog"), R.id.txtTitle));
        assertEquals(level.getString(R.string.level1_clue1), text(popup(level, "dialog"), R.id.txtClue));
        level.findViewById(R.id.clue1).performClick();
        assertEquals(coins - AltGApplication.COINS_FOR_HINT, state.getCoinsCount());
        assertTrue(level.findViewById(R.id.clue2).isEnabled());

        // With no coins left, the earlier starts are drained, and then the next clue sends the
        // player to the coin shop. It stays locked, so two clues remain.
        state.decrementCoins(state.getCoinsCount());
        next(level);
        level.findViewById(R.id.clue2).performClick();
        assertEquals(GetCoinsActivity.class.getName() + null, next(level));
        assertEquals(2, state.getRemainingClues(AltGUtil.getLevelNameByNumber(1, level)));
    }

    @Test
    public void whiteFlagShowsItsTutorialThenBuysTheSolution() {
        String name = AltGUtil.getLevelNameByNumber(1, org.robolectric.RuntimeEnvironment.getApplication());
        GameState state = GameState.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // All three clues are used up and enough coins are added for the solution, which is the
        // case in which the test expects the white flag to be shown.
        for (int i = 0; i < 3; i++) state.decrementClues(name);
        state.incrementCoins(AltGApplication.COINS_FOR_SOLUTION);
        LevelActivity level = LevelRun.start(1);
        View flag = level.findViewById(R.id.answer);
        assertEquals(View.VISIBLE, flag.getVisibility());
        next(level);
        // The first click opens only the white-flag tutorial. Once its seen flag is stored in the
        // preferences, the next click shows the answer.
        flag.performClick();
        assertEquals(TutorialUseWhiteFlag.class.getName() + null, next(level));
        AltGUtil.getSharedPreferences(level, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET)
                .edit().putBoolean(TutorialUseWhiteFlag.TUTORIAL_WHITE_FLAG_SEEN, true).commit();
        int coins = state.getCoinsCount();
        flag.performClick();
        assertEquals(level.getString(R.string.level1_answer), text(popup(level, "dialog"), R.id.txtClue));
        assertEquals(coins - AltGApplication.COINS_FOR_SOLUTION, state.getCoinsCount());
        assertTrue(state.isLevelCompleted(name));
        // A further click after the solution was bought leaves the balance unchanged.
        flag.performClick();
        assertEquals(coins - AltGApplication.COINS_FOR_SOLUTION, state.getCoinsCount());
    }

    @Test
    public void completionPopupShowsStarsAndLeadsOn() {
        LevelActivity level = LevelRun.start(1);
        // Completing without any hint leaves all three clues locked, so the dialog awards 3 stars.
        LevelRun.fragment(level).levelCompleted();
        assertTrue(LevelRun.completed(level));
        LevelCompletedDialog dialog = (LevelCompletedDialog) level.getFragmentManager().findFragmentByTag(LevelActivity.TAG);
        assertEquals(3, dialog.starsEarned);
        View root = popup(level, LevelActivity.TAG);
        // Earlier starts are drained so each button's start can be checked on its own. The three
        // buttons are clicked one after another on the same popup window.
        next(level);
        LevelRun.clickText(root, R.string.next);
        assertEquals(LevelActivity.class.getName() + "2", next(level));
        LevelRun.clickText(root, R.string.retry);
        assertEquals(LevelActivity.class.getName() + "1", next(level));
        LevelRun.clickText(root, R.string.menu);
        assertEquals(LevelsActivity.class.getName() + null, next(level));

        // Level 27's Next button still leads on, to level 28.
        level = LevelRun.start(27);
        LevelRun.fragment(level).levelCompleted();
        LevelRun.clickText(popup(level, LevelActivity.TAG), R.string.next);
        assertEquals(LevelActivity.class.getName() + "28", next(level));
    }

    @Test
    public void failurePopupShowsTheReasonAndTellsTheLevel() {
        LevelActivity level = LevelRun.start(1);
        // A failure with a reason shows that text and sets the fragment's alreadyCompleted.
        level.onLevelFailed("too slow");
        assertEquals("too slow", LevelRun.failedReason(level));
        assertTrue(LevelRun.fragment(level).alreadyCompleted);
        next(level);
        LevelRun.clickText(popup(level, "dialog"), R.string.retry);
        assertEquals(LevelActivity.class.getName() + "1", next(level));
        // Back from a failed level returns to the level grid.
        level.onBackPressed();
        assertEquals(LevelsActivity.class.getName() + null, next(level));
    }

    @Test
    public void leavingWhileTheStarsLightStopsThem() {
        ActivityController<LevelActivity> run = LevelRun.controller(1).setup();
        LevelRun.fragment(run.get()).levelCompleted();
        LevelCompletedDialog dialog = null;
        // Tasks run one at a time until the first star has switched to a transition drawable, that
        // is, until the star animation has begun.
        while (dialog == null || !(dialog.firstStar.getDrawable() instanceof TransitionDrawable)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            dialog = (LevelCompletedDialog) run.get().getFragmentManager().findFragmentByTag(LevelActivity.TAG);
        }
        LevelRun.clickText(dialog.getDialog().getWindow().getDecorView(), R.string.menu);
        // After Menu and destroy, a further second of looper time passes. The third star still has
        // no drawable, so the queued steps of the animation never ran.
        run.destroy();
        LevelRun.idle(1000);
        assertNull(dialog.thirdStar.getDrawable());
    }
}
