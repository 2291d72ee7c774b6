/*
 * Holds one owned item. The raw purchase JSON and its signature are kept exactly as given, and the
 * sku and token are read from that JSON once, at construction.
 */
package com.ralnoro.game.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the billing service reports it: the purchase data JSON and its signature.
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
        // Text that is not a JSON object makes the constructor throw JSONException, so no Purchase
        // is built from it.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString does not throw on a missing key, so a purchase without productId or
        // purchaseToken still builds and gets an empty value instead.
        sku = json.optString("productId");
        token = json.optString("purchaseToken");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
