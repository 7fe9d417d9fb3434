/*
 * Holds one owned item as the billing service reported it. The raw purchase JSON and its signature
 * are kept unchanged, and the product id and purchase token are parsed out once in the
 * constructor. Inventory keys its purchases by that product id.
 */
package com.velbenix.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item, as the Play billing service reports it (purchase JSON and its signature).
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString does not throw on a missing key; only JSON that cannot be parsed makes the
        // constructor throw.
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
