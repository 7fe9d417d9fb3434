/*
 * Runs the start menu. On creation it logs an app-open event, plays a staggered zoom-in of the
 * root layout followed by a pulse on the play button, and checks the launch intent for a referral
 * dynamic link. In-app billing is set up from a posted runnable; after a successful setup a
 * purchases-updated receiver is registered and the owned inventory is queried, and the same query
 * runs again on each broadcast. The inventory result restores the all-levels unlock in GameState
 * when a purchase exists but the flag is off. onDestroy unregisters the receiver, disposes and
 * nulls the billing helper, which the async callbacks check before continuing, and takes the
 * database offline.
 */
package com.velbenix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velbenix.billing.IabBroadcastReceiver;
import com.velbenix.billing.IabHelper;
import com.velbenix.billing.IabResult;
import com.velbenix.billing.Inventory;
import com.velbenix.billing.Purchase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.uxcam.UXCam;

public class MainActivity extends AltGActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "MainActivity";
    /**
     * Set only when a referral link with a referrer parameter arrives, and null otherwise;
     * onDestroy uses it to take the database connection offline.
     */
    DatabaseReference databaseRef;
    /**
     * Nulled in onDestroy; the setup and inventory callbacks test for null, so results that arrive
     * after destruction are ignored.
     */
    IabHelper iabHelper;
    IabBroadcastReceiver iabBroadcastReceiver;
    private Handler handler = new Handler();
    private Runnable init = new Runnable() {
        public void run() {
            //posted from onCreate so the in-app check runs after the other inits
            initInAppChecks();
        }
    };
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Only the all-levels SKU is inspected. The repair is one-way: a found purchase sets the
        // flag and saves at once, but a missing purchase never clears a flag that is already
        // enabled.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Purchase allLevelsPurchase = inventory.getPurchase(AltGApplication.SKU_ALL_LEVELS);
            Log.d(TAG, "Bought? " + AltGApplication.SKU_ALL_LEVELS + ": " + allLevelsPurchase);
            if (allLevelsPurchase != null && !GameState.getInstance(MainActivity.this).allLevelsEnabled()) {
                Log.d(TAG, "All levels should have been enabled. Enabling now");
                GameState.getInstance(MainActivity.this).setAllLevelsEnabled(true);
                GameState.getInstance(MainActivity.this).save(MainActivity.this);
            }

        }
    };

    private void initAnimations() {
        RelativeLayout grp = findViewById(R.id.mainRoot);

        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in);
        // The 0.3 delay is a fraction of the animation duration, so each child of the root starts
        // 30% of one zoom-in later than the child before it.
        LayoutAnimationController controller = new LayoutAnimationController(
                animation, 0.3f);

        grp.setLayoutAnimation(controller);
        grp.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The pulse on the play button starts only after the whole staggered layout animation
            // has ended.
            public void onAnimationEnd(Animation animation) {
                Button playButton = findViewById(R.id.mainPlay);
                Animation pulse = AnimationUtils.loadAnimation(MainActivity.this, R.anim.pulse);
                playButton.startAnimation(pulse);
            }
        });
        grp.startLayoutAnimation();
    }

    /**
     * Creates the helper with the app public key and starts setup asynchronously; nothing here
     * waits for it, so the inventory query is issued from the setup callback.
     */
    private void initInAppChecks() {
        iabHelper = new IabHelper(MainActivity.this, AltGApplication.APP_PUBLIC_KEY);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                iabBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                // The receiver is registered only after a successful setup, which is why onDestroy
                // checks it for null before unregistering.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(iabBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The helper allows one async operation at a time; if another is running, this
                    // query is skipped and logged, not retried.
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Reads a pending dynamic link from the launch intent. The link must carry a referrer query
     * parameter that differs, ignoring case, from this install's id. In that case it reads
     * referrals/<referrer> once and, if this install's id is not already a child there, writes it
     * with value false and shows a toast. An existing child means this install was already counted
     * for that referrer.
     */
    private void initReferral() {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Log.d(TAG, "Deep link?");
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Log.d(TAG, "deep link: " + deepLink.toString());
                            final String referrerID = deepLink.getQueryParameter("referrer");
                            if (referrerID != null) {

                                databaseRef = FirebaseDatabase.getInstance().getReference();
                                //check if referral exists
                                String key = databaseRef.child("referrals").child(referrerID).toString();
                                Log.d(TAG, "Referral link exists in DB? Return: " + key);
                                if (key != null) {
                                    final String authorID = AltGUtil.getInstanceId();
                                    // The comparison ignores case, so a referrer "AbC" and an
                                    // install id "abc" count as a self-referral.
                                    if (!authorID.equalsIgnoreCase(referrerID)) {
                                        databaseRef.child("referrals").child(referrerID)
                                                .addListenerForSingleValueEvent(
                                                        new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if (dataSnapshot.hasChild(authorID)) {
                                                                    Log.d(TAG, "Sorry you already got referral prize");
                                                                } else {
                                                                    // The write is not awaited, so the toast is shown
                                                                    // whether or not the write succeeds.
                                                                    databaseRef.child("referrals").child(referrerID).child(authorID).setValue(false);
                                                                    Log.d(TAG, "Referral updated in db against: " + authorID);
                                                                    Toast.makeText(MainActivity.this, "Cool! Someone sent you 5 extra coins!", Toast.LENGTH_LONG).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {
                                                                // A cancelled read writes nothing and shows no
                                                                // toast.
                                                                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                                                            }
                                                        });

                                    } else {
                                        Log.d(TAG, "Self referrals are not allowed!");
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    public void getFeedback(View theButton) {
        FirebaseAnalytics.getInstance(this).logEvent("feedback", null);
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // The mailto URI limits the chooser to apps that handle email addresses, with the app
        // contact address as recipient.
        emailIntent.setData(Uri.parse("mailto:" + AltGApplication.ALTG_EMAIL)); // only email apps should handle this
        startActivity(Intent.createChooser(emailIntent, "Feedback"));
    }

    /**
     * Until tutorialFirstUseDismissed is set, Play opens level 1 directly, with "1" as the string
     * extra, bypassing the grid; after that it opens LevelsActivity. Both paths finish this
     * activity, and back from LevelsActivity starts a new MainActivity.
     */
    public void goToLevels(View theButton) {
        SharedPreferences prefs = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE,
                Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);

        if (!prefs.getBoolean("tutorialFirstUseDismissed", false)) {
            Intent levelIntent = new Intent(this, LevelActivity.class);
            levelIntent.putExtra(LevelsActivity.SELECTED_LEVEL_NUMBER, "1");
            startActivity(levelIntent);
            this.finish();
        } else {
            Intent intent = new Intent(MainActivity.this, LevelsActivity.class);
            startActivity(intent);
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        initAnimations();
        // post queues the runnable on the main looper, so initInAppChecks runs after onCreate
        // returns rather than inside it.
        handler.post(init);
        super.onCreate(savedInstanceState);
        initReferral();
        // Checks the listed permissions in order and shows the permissions dialog once, at the
        // first one not granted; if all are granted, no dialog appears.
        for (String permission : new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_CONTACTS}) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                new PopupPermissionsDialog().show(getSupportFragmentManager(), "permissions");
                break;
            }
        }
        // Session recording is started only in release builds.
        if (AltGApplication.RELEASE) {
            UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver exists only if billing setup succeeded, so this check avoids unregistering
        // one that was never registered.
        if (iabBroadcastReceiver != null) {
            unregisterReceiver(iabBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            // disposeWhenFinished lets a running async query end first; nulling the field makes
            // any later callback return early.
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }

        if (databaseRef != null)
            databaseRef.goOffline();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by IabBroadcastReceiver when purchases change; it reruns the inventory query used
     * after setup, so a new all-levels purchase is applied while this screen is open.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }
}
