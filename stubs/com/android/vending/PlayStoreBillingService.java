// Stand-in for the Play Store app's in-app billing service on the phone. It owns no purchase for
// the user: nothing is paid, and the answer of its purchase screen is the phone's.
package com.android.vending;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int ITEM_NOT_OWNED = 8;
    // The store's catalogue for the app, in the order the store lists it: productId, title,
    // description, price.
    private static final String[][] PRODUCTS = {
            {"all_levels", "All levels (Velbenix)", "Unlock every level", "€1.99"},
            {"no_ads", "No ads (Velbenix)", "Remove the ads from the game", "€0.99"}};

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String[] p : PRODUCTS) {
            if (skusBundle.getStringArrayList("ITEM_ID_LIST").contains(p[0])) {
                details.add("{\"productId\":" + JSONObject.quote(p[0]) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"title\":" + JSONObject.quote(p[1]) + ",\"description\":" + JSONObject.quote(p[2])
                        + ",\"price\":" + JSONObject.quote(p[3]) + "}");
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // In-process under Robolectric, so the running application is the store's context.
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0,
                purchase, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    // It never issues a purchase token, so every token is one it doesn't know.
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
