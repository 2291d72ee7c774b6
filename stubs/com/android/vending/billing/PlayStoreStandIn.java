// Stand-in for the Play Store's billing service: answers as an unpaid store until a test adds to it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing is supported; there are no products and no purchases, and every buy request answers
 * "user cancelled" (1). Only the public add/set methods, called by a test, change that.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private final Map<String, String> products = new LinkedHashMap<>();
    private final List<String[]> purchases = new ArrayList<>();
    private Bundle buyAnswer;

    /** A product, given as its sku-details JSON ("productId", "price", "title", optional "type"). */
    public synchronized void addProduct(String skuDetailsJson) throws JSONException {
        products.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
    }

    /** An owned item of the given type ("inapp" or "subs"): purchase data JSON and its signature. */
    public synchronized void addPurchase(String type, String purchaseJson, String signature) {
        purchases.add(new String[] {type, purchaseJson, signature});
    }

    /** The bundle getBuyIntent returns from now on instead of "user cancelled". */
    public synchronized void setBuyAnswer(Bundle answer) {
        buyAnswer = answer;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any API version and type answers 0; the real service answers 3 for unsupported ones.
        return 0;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : skus == null ? new ArrayList<String>() : skus) {
            String json = products.get(sku);
            if (json != null && type.equals(field(json, "type").isEmpty() ? "inapp" : field(json, "type"))) details.add(json);
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buyAnswer != null ? buyAnswer : response(1);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores the continuation token and returns every item in one page, where the real
        // service may page.
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            if (!purchase[0].equals(type)) continue;
            skus.add(field(purchase[1], "productId"));
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Removes the purchase with that token: 0 when it was owned, 8 (item not owned) otherwise. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = purchases.iterator(); it.hasNext(); ) {
            if (field(it.next()[1], "purchaseToken").equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
