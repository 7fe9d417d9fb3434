/*
 * Wraps the Play Store billing AIDL service for in-app items. startSetup binds the service and
 * tells its listener whether billing API 3 is supported; the service field is set only once that
 * connection arrives. queryInventoryAsync then runs the paged getPurchases loop on a new thread,
 * keeps each purchase whose signature verifies, and posts an Inventory back to the main thread.
 * asyncInProgress allows one query at a time, and disposeWhenFinished delays unbinding until that
 * query ends.
 */
package com.velbenix.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's billing service (API 3, in-app items): checks that billing is
 * supported and lists the owned items whose signature verifies against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Play billing's code for "billing unavailable", reused here when binding fails.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes belong to this helper, so they cannot clash with the service's response
     * codes, which are 0 or positive.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private Context context;
    private final String publicKeyBase64;
    /**
     * Bound to the main looper, so query results reach the listener on the UI thread whatever
     * thread produced them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean disposed;
    /**
     * Set by queryInventoryAsync and cleared in the posted callback; disposeWhenFinished reads it
     * to choose between unbinding now and unbinding later.
     */
    private boolean asyncInProgress;
    private boolean disposeAfterAsync;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context so the service binding does not hold an activity.
        this.context = context.getApplicationContext();
        this.publicKeyBase64 = base64PublicKey;
    }

    /** Binds the billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so the listener is not called on
                // a disposed helper.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Response 0 means in-app billing v3 is supported for this package; any other
                    // code is passed on unchanged in the result.
                    listener.onIabSetupFinished(response == 0
                            ? new IabResult(0, "Setup successful.")
                            : new IabResult(response, "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped; serviceConnection stays set, so a later dispose
                // still unbinds.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, as the platform rejects implicit intents
        // for bindService.
        intent.setPackage("com.android.vending");
        // bindService returns false when no matching service exists, such as on a device without
        // the Play Store. The listener then hears the failure at once, inside startSetup.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Queries the owned items on a background thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // A second query while one is running is refused with a checked exception, not queued.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't query inventory because another async operation is in progress.");
        }
        asyncInProgress = true;
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                // queryPurchases runs on the worker thread because getPurchases is a blocking
                // cross-process call.
                final IabResult result = queryPurchases(inventory);
                handler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // a new query itself.
                        asyncInProgress = false;
                        // A disposal requested during the query takes precedence: the helper
                        // unbinds and the listener is not called.
                        if (disposeAfterAsync) {
                            dispose();
                        } else if (!disposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /** Unbinds the billing service, at once or when the running async operation ends. */
    public void disposeWhenFinished() {
        if (asyncInProgress) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        if (serviceConnection != null) {
            // Unbinds only when setup actually bound. unbindService throws
            // IllegalArgumentException for a connection it does not know.
            context.unbindService(serviceConnection);
        }
        disposed = true;
        serviceConnection = null;
        service = null;
        // With the context cleared, the helper cannot be used again after disposal.
        context = null;
    }

    private IabResult queryPurchases(Inventory inventory) {
        String continuationToken = null;
        try {
            // Each call returns one page. The token from that page requests the next one, and a
            // null or empty token ends the loop.
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                // A non-zero code on any page ends the whole query, but purchases added from
                // earlier pages stay in the inventory.
                if (response != 0) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The three lists are parallel: index i in each belongs to the same purchase.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        // Purchase's constructor parses the JSON and may throw JSONException,
                        // which ends the query with IABHELPER_BAD_RESPONSE.
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    } else {
                        // An unverified purchase is left out of the inventory, so getPurchase
                        // returns null for its SKU.
                        Log.w(TAG, "Purchase signature verification FAILED for sku " + skus.get(i));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(0, "Inventory refresh successful.");
    }

    /** SHA1withRSA signature of the purchase JSON, checked with the app's X.509 public key. */
    private boolean verify(String signedData, String signature) {
        PublicKey key;
        try {
            // A key that cannot be decoded from Base64 or parsed as an X.509 RSA key makes every
            // purchase fail verification.
            key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.e(TAG, "Invalid app public key: " + e);
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verifies the UTF-8 bytes of the JSON exactly as the service sent them; a
            // re-serialised copy would not match the signature.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
