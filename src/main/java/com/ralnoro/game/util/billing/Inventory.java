/*
 * Collects what one inventory query found into two insertion-ordered maps keyed by sku. A second
 * entry with the same sku replaces the first but keeps the first one's position. The getters
 * return fresh list copies, so changing a returned list leaves the maps untouched.
 */
package com.ralnoro.game.util.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and product details found by one inventory query, keyed by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
    void addSkuDetails(SkuDetails details) { skuDetails.put(details.getSku(), details); }

    public List<Purchase> getAllPurchases() { return new ArrayList<>(purchases.values()); }
    public List<SkuDetails> getAllSkuDetails() { return new ArrayList<>(skuDetails.values()); }
}
