package com.velbenix;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: level 14's first tries show the rate-app popup. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    private LevelActivity level;
    private PopupRateAppDialog popup;

    @Before
    public void startLevel14() {
        level = LevelRun.start(14);
        popup = (PopupRateAppDialog) level.getFragmentManager().findFragmentByTag("dialog");
    }

    private Intent click(int button) {
        popup.getDialog().findViewById(button).performClick();
        LevelRun.idle(0);
        return shadowOf(level).getNextStartedActivity();
    }

    /**
     * Registers an activity that handles VIEW for the uri, with a package name made from "app."
     * and the uri's first character.
     */
    private void installApp(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "app." + uri.charAt(0);
        shadowOf(level.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void laterCloses() {
        Dialog dialog = popup.getDialog();
        // The dialog is kept before the click, because Later both closes it and removes its
        // fragment.
        click(R.id.btnReviewLater);
        assertFalse(dialog.isShowing());
        assertNull(level.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void negativeOpensTheFeedbackMail() {
        Intent chooser = click(R.id.btnReviewNegative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:" + AltGApplication.ALTG_EMAIL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void positiveOpensTheStorePage() {
        String market = "market://details?id=com.velbenix", web = "http://play.google.com/store/apps/details?id=com.velbenix";
        // With activity checking on, starting an intent that nothing resolves throws. With only
        // the web handler present, the web page is opened, and once the market handler is added
        // the market link is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp(web);
        assertEquals(web, click(R.id.btnReviewPositive).getDataString());
        installApp(market);
        assertEquals(market, click(R.id.btnReviewPositive).getDataString());
    }
}
