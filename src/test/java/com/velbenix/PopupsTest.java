/*
 * Checks that each tutorial stores the preference flag the game reads when it is dismissed, that
 * level 1 offers the hints tutorial, and that the IQ level-up popup shows the right rank and
 * sharing. Flags are read from the game's preference file. Progress is set in the shared GameState
 * before LevelsActivity is launched and its badge is clicked.
 */
package com.velbenix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbenix.tutorial.TutorialFirstLevelCompleted;
import com.velbenix.tutorial.TutorialFirstUse;
import com.velbenix.tutorial.TutorialUseHints;
import com.velbenix.tutorial.TutorialUseWhiteFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorials and the IQ popup. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private boolean flag(String key) {
        return AltGUtil.getSharedPreferences(app, AltGApplication.PREF_FILE, Context.MODE_PRIVATE, AltGApplication.PREF_SECRET)
                .getBoolean(key, false);
    }

    @Test
    public void dismissingATutorialStoresTheFlagItsCallerReads() {
        Class<?>[] tutorials = {TutorialFirstUse.class, TutorialFirstLevelCompleted.class, TutorialUseWhiteFlag.class};
        String[] flags = {"tutorialFirstUseDismissed", "tutorialFirstLevelCompletedDismissed", TutorialUseWhiteFlag.TUTORIAL_WHITE_FLAG_SEEN};
        for (int i = 0; i < tutorials.length; i++) {
            // Each tutorial activity must show some text, and dismissing it must both store its
            // flag and finish it.
            AltGActivity tutorial = (AltGActivity) Robolectric.buildActivity(tutorials[i].asSubclass(AltGActivity.class)).setup().get();
            assertTrue(((TextView) tutorial.findViewById(R.id.txtTutorialText)).getText().length() > 0);
            tutorial.findViewById(R.id.btnTutorialDismiss).performClick();
            assertTrue(flags[i], flag(flags[i]));
            assertTrue(tutorial.isFinishing());
        }
    }

    @Test
    public void levelOneOffersHintsAfterTwoTriesAndAFail() {
        LevelActivity first = LevelRun.start(1);
        // The first run fails through the call without a reason. Its fragment is then removed so
        // the second start of level 1 counts as a fresh try.
        first.onLevelFailed();
        first.getSupportFragmentManager().beginTransaction().remove(LevelRun.fragment(first)).commitNow();
        LevelActivity second = LevelRun.start(1);
        boolean hints = false;
        // Every queued start is scanned, because the hints tutorial may come after other starts.
        for (Intent next; (next = shadowOf(second).getNextStartedActivity()) != null; ) {
            hints |= next.getComponent().getClassName().equals(TutorialUseHints.class.getName());
        }
        assertTrue(hints);
    }

    /**
     * The popup is opened by clicking the badge. A looper pass is needed before the dialog's
     * window can be read.
     */
    private View iqPopup() {
        LevelsActivity levels = Robolectric.setupActivity(LevelsActivity.class);
        levels.findViewById(R.id.iqlevel_badge).performClick();
        LevelRun.idle(0);
        return ((PopupIQLevelUpDialog) levels.getFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void iqPopupShowsTheRankAndBadge() {
        // Twelve completed levels give rank 2. The title pairs the top text with that rank's
        // percentage, and the badge uses the rank 2 image.
        for (int n = 1; n <= 12; n++) GameState.getInstance(app).incrementLevelCompleted(AltGUtil.getLevelNameByNumber(n, app));
        View popup = iqPopup();
        assertEquals(app.getString(R.string.iq_level_top) + " " + AltGUtil.getIQPercentage(2) + "%!",
                ((TextView) popup.findViewById(R.id.txtLevelUpLevelName)).getText().toString());
        assertEquals(R.drawable.iq_level2_big, shadowOf(popup.findViewById(R.id.levelUpBadge).getBackground()).getCreatedFromResId());
    }

    @Test
    public void afterTheWholeGameTheCertificateIsShared() {
        // After every level is completed, the popup's button turns into a share button. Clicking
        // it sends a PNG whose file is not empty.
        for (int n = 1; n <= AltGApplication.LEVELS_ENABLED; n++) GameState.getInstance(app).incrementLevelCompleted(AltGUtil.getLevelNameByNumber(n, app));
        View popup = iqPopup();
        Button share = popup.findViewById(R.id.btnCloseLevelUp);
        assertEquals(app.getString(R.string.referral_refer), share.getText().toString());
        share.performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
