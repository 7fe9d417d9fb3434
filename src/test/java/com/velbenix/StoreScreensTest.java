/*
 * Drives the unlock-level and get-coins screens under Robolectric. Each screen comes from a helper
 * that calls AppStart.installPlayStore first and then drains queued main-looper work with
 * LevelRun.idle(0), so the screen is settled before a test touches it. Tests click by visible text
 * through LevelRun.clickText and check the outcome in GameState, in the next started intent, or in
 * the latest toast. Every purchase goes through buyCancelled, which answers the purchase request
 * with RESULT_CANCELED. Two tests remove the active network through ShadowConnectivityManager to
 * reach the cannot-load path.
 */
package com.velbenix;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unlock-level and get-coins screens: the ad stand-in, the store stand-in, referrals. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

    /**
     * Robolectric's application context, used for level names, GameState and system services; the
     * screens themselves are separate Activity contexts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens UnlockLevelActivity for level 11 the way a caller would, with the level's name and
     * number as extras; installPlayStore runs before setup(), which creates, starts and resumes
     * the screen in one call.
     */
    private UnlockLevelActivity unlock() {
        AppStart.installPlayStore();
        Bundle extras = new Bundle();
        extras.putString("currentLevelName", AltGUtil.getLevelNameByNumber(11, app));
        extras.putInt("currentLevelNumber", 11);
        UnlockLevelActivity screen = Robolectric.buildActivity(UnlockLevelActivity.class,
                new Intent(app, UnlockLevelActivity.class).putExtras(extras)).setup().get();
        // Runs the main-looper work the screen posted during setup, so callers see its settled
        // state.
        LevelRun.idle(0);
        return screen;
    }

    private GetCoinsActivity getCoins() {
        AppStart.installPlayStore();
        GetCoinsActivity screen = Robolectric.setupActivity(GetCoinsActivity.class);
        LevelRun.idle(0);
        return screen;
    }

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException, and an id the screen lacks throws NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Buys through the store's purchase screen, which the phone answers: cancelled. */
    private static void buyCancelled(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The click must have launched an IntentSender for result with request code 1001; the
        // result below is fed back under that same code so the screen treats it as the answer to
        // its own request.
        assertEquals(1001, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.ads_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adUnlocksTheLevelAndOpensIt() {
        UnlockLevelActivity screen = unlock();
        LevelRun.clickText(screen.findViewById(android.R.id.content), R.string.watch_video);
        // The unlock is already in the shared GameState right after the click, with no looper idle
        // in between.
        assertTrue(GameState.getInstance(app).isLevelUnlocked(AltGUtil.getLevelNameByNumber(11, app)));
        Intent level = shadowOf(screen).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        // The level number travels as the string "11", not as an int extra.
        assertEquals("11", level.getStringExtra("level_number"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allLevelsOfferIsShownAndBuyingAnswersUnpaid() {
        UnlockLevelActivity screen = unlock();
        // The title is trimmed before comparing, while the price must match exactly, euro sign
        // included.
        assertEquals("All levels", text(screen, R.id.unlocklevel_all_levels_title).trim());
        assertEquals("€1.99", text(screen, R.id.unlocklevel_all_levels_action));
        buyCancelled(screen, R.id.unlocklevel_all_levels_action);
        assertFalse(GameState.getInstance(app).allLevelsEnabled());
        LevelRun.clickText(screen.findViewById(android.R.id.content), R.string.close);
        // Close on this screen starts LevelsActivity instead of only finishing.
        assertEquals(LevelsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void referringAFriendSharesAShortLink() {
        // Writes referrals/friend7/install1 to the Firebase database before the screen opens; the
        // last assertion reads the same two keys back through MainMenuTest.stored.
        FirebaseDatabase.getInstance().getReference().child("referrals").child("friend7").child("install1").setValue(false);
        UnlockLevelActivity screen = unlock();
        LevelRun.clickText(screen.findViewById(android.R.id.content), R.string.refer_friend);
        // Idles again so the work the click posted runs before the clipboard is read.
        LevelRun.idle(0);
        String link = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.startsWith("https://links.example/"));
        // GameState's toString is matched as JSON text, so the referral flag is checked by
        // substring.
        assertTrue(GameState.getInstance(app).toString().contains("\"referralSent\":true"));
        assertEquals(screen.getString(R.string.referral_pending), text(screen, R.id.unlocklevel_refer_subtitle));
        // The started intent carries the share intent inside EXTRA_INTENT, and that intent's text
        // must end with the same text the clipboard holds.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        assertTrue(MainMenuTest.stored("friend7", "install1"));
    }

    @Test
    public void adAddsItsRewardToTheCoins() {
        // The balance is read before the screen opens, and only an increase is asserted, not the
        // reward's size.
        int coins = GameState.getInstance(app).getCoinsCount();
        GetCoinsActivity screen = getCoins();
        LevelRun.clickText(screen.findViewById(android.R.id.content), R.string.watch_video);
        assertTrue(GameState.getInstance(app).getCoinsCount() > coins);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storeOffersAreShownAndBuyingAnswersUnpaid() {
        GetCoinsActivity screen = getCoins();
        assertEquals("No ads", text(screen, R.id.getcoins_no_ads_title).trim());
        assertEquals("€0.99", text(screen, R.id.getcoins_no_ads_action));
        assertEquals("€1.99", text(screen, R.id.getcoins_all_levels_action));
        // Read after the screen is up, so only the two cancelled purchases could change it, and
        // neither may.
        int coins = GameState.getInstance(app).getCoinsCount();
        buyCancelled(screen, R.id.getcoins_no_ads_action);
        buyCancelled(screen, R.id.getcoins_all_levels_action);
        assertEquals(coins, GameState.getInstance(app).getCoinsCount());
        // Close here only finishes the screen, unlike Close on the unlock screen.
        LevelRun.clickText(screen.findViewById(android.R.id.content), R.string.close);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAdThatCannotLoadLeavesTheScreensUsable() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        AppStart.installPlayStore();
        // Built step by step rather than through getCoins, so the test can stop once billing is
        // connected and drop the network before the rest of the posted work runs.
        ActivityController<GetCoinsActivity> coins = Robolectric.buildActivity(GetCoinsActivity.class).create().start().resume();
        // Runs main-looper tasks one at a time until billingConnection is non-null; if it is never
        // set, this loop does not end.
        while (coins.get().billingConnection == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        network.setActiveNetworkInfo(null); // the network drops while the ad loads
        // The remaining work now runs with no active network.
        LevelRun.idle(0);
        assertEquals(app.getString(R.string.ads_cannot_load), ShadowToast.getTextOfLatestToast());
        assertFalse(coins.get().progressDialog.isShowing());
        // The unlock screen, opened while the network is still down, also ends with its progress
        // dialog hidden.
        assertFalse(unlock().progressDialog.isShowing());
    }

    @Test
    public void withoutNetworkTheScreenCloses() {
        // With no active network before the screen opens, the screen shows the cannot-load toast
        // and finishes itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GetCoinsActivity screen = getCoins();
        assertEquals(screen.getString(R.string.ads_cannot_load), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
