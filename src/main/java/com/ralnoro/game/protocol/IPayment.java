/*
 * Contract between payment protocol code and a billing backend: init with a public key, then query
 * owned purchases and sku details or start a purchase flow. A failure carries a numeric response
 * code and a text; a success passes the raw response together with its results.
 */
package com.ralnoro.game.protocol;

import com.ralnoro.game.util.billing.Purchase;
import com.ralnoro.game.util.billing.SkuDetails;

import java.util.List;

/**
 * The billing calls a payment protocol relies on; each reports once through its callback.
 */
public interface IPayment {
    void init(String base64PublicKey, IInitResult callback);

    void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IQueryInventoryResult callback);

    void launchPurchaseFlow(String sku, int requestCode, IPurchaseFlowResult callback);

    interface IInitResult {
        void onSuccess(String response);
        void onFailed(int response, String failedText);
    }

    interface IQueryInventoryResult {
        void onSuccess(String response, List<Purchase> purchases, List<SkuDetails> skuDetails);
        void onFailed(int response, String failedText);
    }

    interface IPurchaseFlowResult {
        void onSuccess(String response, String sku);
        void onFailed(int response, String failedText);
    }
}
