/*
 * Robolectric tests of the main menu: the start-up animation, the purchase lookup, referral links,
 * the permissions popup, feedback mail, and the Play button's first-run path. Each test launches
 * MainActivity through AppStart and checks log lines, toasts, the Firebase Realtime Database,
 * fragments or the next started activity. The stored helper reads referrals/referrer from the
 * database, and the referral test uses it to check what a launch wrote.
 */
package com.velbenix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Looks for text anywhere in the messages Robolectric has captured from android.util.Log.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Whether the database holds referrals/referrer/id. */
    static boolean stored(String referrer, final String id) {
        // A one-element array lets the anonymous listener write back a result.
        final boolean[] stored = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child("referrals").child(referrer)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.hasChild(id);
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The answer is read only after the looper has run. If the listener never fires, or the
        // read is cancelled, the result stays false.
        LevelRun.idle(0);
        return stored[0];
    }

    @Test
    public void opensAnimatedAndFindsNoPurchase() throws Exception {
        MainActivity main = AppStart.launch(new Intent());
        View play = main.findViewById(R.id.mainPlay);
        // The purchase answer is polled up to 100 times. Each pass moves looper time by 20 ms and
        // waits 10 ms of real time.
        for (int i = 0; i < 100 && !logged("Bought? all_levels"); i++) {
            LevelRun.idle(20);
            Thread.sleep(10);
        }
        // The lookup must report no purchase, and the all-levels flag must stay off.
        assertTrue(logged("Bought? all_levels: null"));
        assertFalse(GameState.getInstance(main).allLevelsEnabled());
        assertNull(play.getAnimation());
        // Thirty rounds of a frame and 100 ms of looper time are enough for the Play button to get
        // its repeating animation.
        for (int i = 0; i < 30; i++) {
            AppStart.frame(main);
            LevelRun.idle(100);
        }
        assertNotNull(play.getAnimation());
        assertTrue(play.getAnimation().getRepeatCount() != 0);
    }

    @Test
    public void referralIsRecordedOnce() {
        Intent link = new Intent().setData(Uri.parse("https://game.example/?referrer=friend7"));
        AppStart.launch(new Intent(link));
        LevelRun.idle(0);
        // The first link with a referrer toasts the bonus and records this install's id under that
        // referrer.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5 extra coins"));
        assertTrue(stored("friend7", AltGUtil.getInstanceId()));
        // Opening the same link again is refused and logged.
        AppStart.launch(new Intent(link));
        LevelRun.idle(0);
        assertTrue(logged("already got referral prize"));

        // Toasts are cleared so the earlier bonus toast can't satisfy the check that none follows.
        ShadowToast.reset();
        String own = AltGUtil.getInstanceId();
        // A link naming this install's own id is refused, and nothing is stored under it.
        AppStart.launch(new Intent().setData(Uri.parse("https://game.example/?referrer=" + own)));
        LevelRun.idle(0);
        assertTrue(logged("Self referrals are not allowed!"));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(stored(own, own));
    }

    @Test
    public void permissionsPopupShowsUntilGranted() {
        MainActivity main = AppStart.launch(new Intent());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("permissions") instanceof PopupPermissionsDialog);
        ((PopupPermissionsDialog) main.getSupportFragmentManager().findFragmentByTag("permissions")).getDialog()
                .findViewById(R.id.btnClosePermissions).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        LevelRun.idle(0);
        // A denial shows a toast and removes the popup.
        assertEquals("We need those permissions!", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissions"));
        // Once all five permissions are granted, a fresh launch shows no popup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        main = AppStart.launch(new Intent());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissions"));
    }

    @Test
    public void feedbackOpensMailChooser() {
        MainActivity main = AppStart.launch(new Intent());
        LevelRun.clickText(main.findViewById(R.id.mainRoot), R.string.feedback);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Feedback is sent through a chooser that wraps a mailto intent for the game's address.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + AltGApplication.ALTG_EMAIL, mail.getDataString());
    }

    @Test
    public void playOpensLevelOneUntilTheTutorialIsDismissed() {
        MainActivity main = AppStart.launch(new Intent());
        // On the first run Play opens level 1 directly and finishes the menu.
        main.findViewById(R.id.mainPlay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(LevelsActivity.SELECTED_LEVEL_NUMBER));
        assertTrue(main.isFinishing());

        // The level started from that intent opens the first-use tutorial. Dismissing the tutorial
        // finishes it.
        LevelActivity level = org.robolectric.Robolectric.buildActivity(LevelActivity.class, next).setup().get();
        Intent tutorial = shadowOf(level).getNextStartedActivity();
        assertEquals(com.velbenix.tutorial.TutorialFirstUse.class.getName(), tutorial.getComponent().getClassName());
        com.velbenix.tutorial.TutorialFirstUse firstUse = org.robolectric.Robolectric
                .buildActivity(com.velbenix.tutorial.TutorialFirstUse.class, tutorial).setup().get();
        firstUse.findViewById(R.id.btnTutorialDismiss).performClick();
        assertTrue(firstUse.isFinishing());

        // After the tutorial is dismissed, Play opens the level grid instead.
        main = AppStart.launch(new Intent());
        main.findViewById(R.id.mainPlay).performClick();
        assertEquals(LevelsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
