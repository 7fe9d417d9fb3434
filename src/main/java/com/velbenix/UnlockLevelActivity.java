/*
 * Offers ways to unlock a level the player is stuck on: watch a rewarded video, buy all levels
 * through the Play billing service, or share a referral link. onCreate reads the level name and
 * number from the intent extras, registers for rewarded-video callbacks and posts init, which
 * binds the billing service. Once connected, initSKUDetails fills the all-levels card with its
 * title, description and price. onResume shows a blocking progress dialog until an ad loads or
 * fails, and onRewarded stores the unlock and opens LevelActivity. A purchase returns in
 * onActivityResult, which sets purchaseToken and purchaseCoins and posts consumePurchase to the
 * shared handler.
 */
package com.velbenix;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockLevelActivity extends AltGActivity implements RewardedVideoAdListener {
    private static final String TAG = "UnlockLevel";
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Created along with the activity on the main thread. It defers the billing binding and the
     * consuming of a purchase.
     */
    private Handler handler = new Handler();
    /**
     * Both are read from the launching intent in onCreate. The name is the level unlocked on a
     * reward, and the number is passed on to LevelActivity.
     */
    private String currentLevelName;
    private int currentLevelNumber;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. initSKUDetails checks it for
     * null, and onDestroy unbinds only while it is non-null.
     */
    IInAppBillingService billingService;
    ServiceConnection serviceConnection;
    Bundle skuDetails;
    /**
     * Replaced on every onResume and dismissed by the ad-load callbacks.
     */
    ProgressDialog progressDialog;
    /**
     * Set only by StoreReferral, so onDestroy treats a non-null value as the sign that the
     * database was used.
     */
    DatabaseReference databaseReference;


    /**
     * Preferences key, set to true after an ad-rewarded unlock.
     */
    public static final String LEVEL_UNLOCKED_FLAG = "LevelUnlocked";

    /**
     * push() creates a new child key under referrals on each call, so a referrer stored twice
     * appears as two separate entries.
     */
    private void StoreReferral(String referrer) {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        databaseReference.child("referrals").push().setValue(referrer);
    }

    /**
     * Posted from onCreate, so the binding starts after onCreate returns. The connection is kept
     * in a field because onDestroy must pass the same instance to unbindService.
     */
    private Runnable init = new Runnable() {
        @Override
        public void run() {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "onServiceDisconnected " + name);
                    billingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    Log.d(TAG, "onServiceConnected " + name);
                    billingService = IInAppBillingService.Stub.asInterface(service);
                    initSKUDetails();
                }
            };

            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // setPackage makes the intent explicit for the Play Store package. BIND_AUTO_CREATE
            // then starts the service if it is not already running.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * Runs from onServiceConnected. It asks the billing service (API version 3) for the no_ads and
     * all_levels items and fills the all-levels card from the first entry of DETAILS_LIST. Any
     * parenthesised text is removed from the title by the greedy regex, e.g. "All levels (Game)"
     * becomes "All levels ".
     */
    private void initSKUDetails() {
        Log.d(TAG,"Getting SKU Details");
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add("no_ads");
        skuList.add("all_levels");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            if (billingService !=null) {
                skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                Log.d(TAG,"Get SKU Details, Responde Code: " + skuDetails.getInt("RESPONSE_CODE"));

                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                try {
                    JSONObject object = new JSONObject(responseList.get(0));
                    TextView titleTextView =  findViewById(R.id.unlocklevel_all_levels_title);
                    titleTextView.setText(object.getString("title").replaceAll("\\(.*\\)",""));

                    TextView subtitleTextView =  findViewById(R.id.unlocklevel_all_levels_subtitle);
                    subtitleTextView.setText(object.getString("description"));

                    TextView priceTextView =  findViewById(R.id.unlocklevel_all_levels_action);
                    priceTextView.setText(object.getString("price"));
                } catch (JSONException e) {
                    Log.e(TAG,"Unable to parse SKU Purchase info: " + e.getMessage());
                }
            } else {
                Log.d(TAG,"Cannot instantiate mService?");
            }
        } catch (RemoteException e) {
            Log.e(TAG,"Cannot get SKU details, error: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set first so that later findViewById lookups have a layout to
        // search. getExtras() must not be null, and a missing currentLevelNumber reads as 0.
        // super.onCreate runs last, after the extras have been read.
        setContentView(R.layout.unlock_level);



        // Use an activity context to get the rewarded video instance.

        MobileAds.initialize(this, AltGApplication.ALTG_APP_ID);
        // The ad instance is tied to this activity's context, and this activity receives its
        // callbacks.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        handler.post(init);

        Bundle bundle = getIntent().getExtras();
        currentLevelName = bundle.getString("currentLevelName");
        currentLevelNumber = bundle.getInt("currentLevelNumber");


        super.onCreate(savedInstanceState);
    }

    /**
     * Unbinds only when a service binding exists, saves the game state, and takes the database
     * offline if a referral was written from this activity.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        if (billingService != null) {
            unbindService(serviceConnection);
        }

        GameState.getInstance(this).save(this);

        if (databaseReference != null) {
                DatabaseReference.goOffline();
        }


    }

    /**
     * Each resume dismisses any earlier progress dialog and shows a new, non-cancelable one. It
     * stays up until loadRewardedVideoAd or an ad-load callback dismisses it.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.progressbar_title));
        progressDialog.setMessage(getResources().getString(R.string.progressbar_message));
        progressDialog.setCancelable(false);
        progressDialog.show();

        loadRewardedVideoAd();
    }

    /**
     * If an ad is already loaded, the progress dialog is dismissed at once. Otherwise loadAd is
     * requested, and onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad dismisses the dialog
     * later.
     */
    private void loadRewardedVideoAd() {
        Log.d(TAG, "loadRewardedVideoAd");
        if (!mRewardedVideoAd.isLoaded()) {
            Log.d(TAG, "loadRewardedVideoAd since is not loaded");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mRewardedVideoAd.loadAd(AltGApplication.AD_UNIT_ID_UNLOCK_LEVEL, adRequest);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * If no ad has loaded yet, a tap does nothing.
     */
    private void showRewardedVideo() {
        Log.d(TAG, "showRewardedVideo");
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();

        }
    }

    /**
     * Grants the unlock once the reward is earned. The reward amount is only logged.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        Log.d(TAG, "onReward, amount: " + reward.getAmount());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("ad_rewarded",null);
        unlockLevelAndRedirect(currentLevelName);
    }

    /**
     * Marks the level unlocked in GameState and saves it, then sets LEVEL_UNLOCKED_FLAG in the
     * app's preferences. It then opens LevelActivity with the level number as a string extra, e.g.
     * 7 becomes "7", and finishes this activity.
     */
    private void unlockLevelAndRedirect(String levelName) {
        Log.d(TAG,"Unlocking level");
        GameState.getInstance(this).setUnlockLevel(levelName);
        GameState.getInstance(this).save(this);
        SharedPreferences preferences = AltGUtil.getSharedPreferences(this,AltGApplication.PREF_FILE,Context.MODE_PRIVATE,AltGApplication.PREF_SECRET);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LEVEL_UNLOCKED_FLAG,true);
        editor.apply();

        Intent myIntent = new Intent(UnlockLevelActivity.this, LevelActivity.class);
        myIntent.putExtra("level_number", String.valueOf(currentLevelNumber));
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Runs when the user follows the ad into another app. Only a toast is shown.
        Toast.makeText(this,R.string.ads_cancelled,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");
        // Closing the ad finishes this activity whether or not a reward was earned.
        finish();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Dismisses the progress dialog so the screen can be used, and tells the player the ad
        // could not load. The error code is only logged.
        Log.d(TAG, "onRewardedVideoAdFailedToLoad. Error Code: " + String.valueOf(errorCode));
        Toast toast = Toast.makeText(this,getResources().getString(R.string.ads_cannot_load),Toast.LENGTH_LONG);
        toast.show();
        progressDialog.dismiss();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded");
        progressDialog.dismiss();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted");
    }

    public void showRewardedAdForLevel(View view) {
        showRewardedVideo();
    }

    /**
     * Gets a buy intent for AltGApplication.SKU_ALL_LEVELS and launches it with request code 1001,
     * which onActivityResult matches. The three zeros are the fill-in flags mask, the flags values
     * and the extra flags.
     */
    public void buyAllLevels(View view) {
        Log.d(TAG,"Yeah! Buying...");

        try {
            String sku = view.getTag().toString();
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    AltGApplication.SKU_ALL_LEVELS, "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        // Only request code 1001 is handled. RESULT_OK parses INAPP_PURCHASE_DATA, while
        // cancellation and every other result code show a short toast.
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    int responseCode = i.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = i.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = i.getStringExtra("INAPP_DATA_SIGNATURE");

                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    // Stored in a field because consumePurchase reads it later, when the handler
                    // runs it.
                    purchaseToken = jo.getString("purchaseToken");


                    // The product id is compared case-insensitively with the all-levels SKU. Any
                    // other product is only logged.
                    if (sku.equalsIgnoreCase(AltGApplication.SKU_ALL_LEVELS)) {
                        Log.d(TAG,"Consuming " + AltGApplication.SKU_NO_ADS);
                        purchaseCoins = AltGApplication.SKU_ALL_LEVELS_COINS;
                        // Posted rather than called, so consumePurchase runs later on the main
                        // thread, after the fields it reads have been set.
                        handler.post(consumePurchase);

                    }

                    Log.d(TAG,"You have bought the " + sku);
                }
                catch (JSONException e)
                {
                    Log.e(TAG,"Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.ads_cancelled), Toast.LENGTH_SHORT);
                toast.show();
                Log.e(TAG,"Result code is Canceled");

            } else { // The billing intent has returned an error, show it.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.ads_error), Toast.LENGTH_SHORT);
                toast.show();
                Log.e(TAG,"Result code is not OK, is: " + resultCode);
            }
        }
    }

    /**
     * Written by onActivityResult and read by consumePurchase. Together they hold the one purchase
     * currently being consumed.
     */
    String purchaseToken;
    int purchaseCoins;

    /**
     * Consumes the purchase by its token. A response of 0 counts as success: all levels are
     * unlocked in GameState and the activity finishes. Any other response is only logged, and
     * nothing is unlocked.
     */
    private Runnable consumePurchase = new Runnable() {
        @Override
        public void run() {
            try {
                int respConsume = billingService.consumePurchase(3, getPackageName(), purchaseToken);
                if (respConsume != 0) {
                    // error response
                    Log.e(TAG, "0 response when consuming purchase");
                } else {
                    Log.d(TAG, "Consuming recent purchase and increasing coins");
                    // The all-levels flag is enabled only when purchaseCoins holds the all-levels
                    // value set in onActivityResult.
                    if (purchaseCoins == AltGApplication.SKU_ALL_LEVELS_COINS) {
                        GameState.getInstance(UnlockLevelActivity.this).setAllLevelsEnabled(true);
                    }
                    GameState.getInstance(UnlockLevelActivity.this).unlockAllLevels();

                    finish();

                }
            } catch (RemoteException e) {
                Log.e(TAG, "Could not consume in-app: " + e.getMessage());
            }

        }
    };


    /**
     * Opens LevelsActivity instead of returning to the previous screen, and finishes this
     * activity.
     */
    public void close(View view) {
        Intent myIntent = new Intent(this, LevelsActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Uses the instance id as the referrer. It records the id in the database, then asks Dynamic
     * Links for a short link to a deep link that carries the id as its referrer query parameter.
     * The listener is scoped to this activity.
     */
    public void referAFriend(View view) {
        Log.d(TAG,"refer a friend");

        final String referrer = AltGUtil.getInstanceId();

        Uri deepLink = Uri.parse("https://game.example/?referrer=" + referrer);
        StoreReferral(referrer);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On success, the short link is copied to the clipboard, the referral is
                        // marked sent, the card subtitle shows the pending text, and a share
                        // chooser opens with the help message followed by the link. On failure
                        // only an error is logged, although the referral has already been stored.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Log.d(TAG,"link : " + shortLink);
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("link", shortLink.toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(UnlockLevelActivity.this,getResources().getString(R.string.referral_link_created),Toast.LENGTH_LONG).show();
                            GameState.getInstance(UnlockLevelActivity.this).setReferralSent(true);

                            TextView subtitleReferTextView =  findViewById(R.id.unlocklevel_refer_subtitle);
                            subtitleReferTextView.setText(getResources().getString(R.string.referral_pending));

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_title));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.referral_please_help) + "\n" + shortLink.toString());
                            startActivity(Intent.createChooser(sendIntent, "choose one"));

                        } else {
                            // Error
                            Log.e(TAG,"Could not create short link");
                        }
                    }
                });
    }


}
