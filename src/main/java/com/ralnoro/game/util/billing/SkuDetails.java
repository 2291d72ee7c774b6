/*
 * Parses one product-details JSON string at construction and keeps only productId, price and
 * title. A missing key gives an empty value through optString, while text that is not a JSON
 * object makes the constructor throw JSONException.
 */
package com.ralnoro.game.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details (sku, price, title) as getSkuDetails returns them.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        price = json.optString("price");
        title = json.optString("title");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
}
