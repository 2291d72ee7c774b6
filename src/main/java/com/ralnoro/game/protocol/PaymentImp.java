/*
 * Drives in-app billing for the script. handle() only checks the action name, while
 * handleAsynchronous() runs the action on the InternalPayment and later sends the outcome to the
 * callback named in that request. A query stores its owned purchases, consume searches that list
 * by sku, and a successful consume drops the purchase from it. The constructor forwards activity
 * results and destroy from the player activity's lifecycle to the payment object, so that purchase
 * flows can complete.
 */
package com.ralnoro.game.protocol;

import android.app.Activity;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.ApplicationInfo;
import com.ralnoro.game.arfun.UnityPlayerActivity;
import com.ralnoro.game.util.billing.InternalPayment;
import com.ralnoro.game.util.billing.Purchase;
import com.ralnoro.game.util.billing.SkuDetails;
import com.ralnoro.util.Json;
import com.ralnoro.util.Lifecycle;
import com.ralnoro.util.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "Payment": in-app billing for the script. Requests {"action": "init" | "query" | "purchase" |
 * "subscribe" | "consume", ...}; the outcome goes to the request's callback.
 */
public class PaymentImp extends AbstractProtocol {
    /**
     * Request code used for both purchase and subscription flows. Every activity result of the
     * player is forwarded to the payment object together with its request code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * Only these action names make handle() report success; anything else gets FAILED_JSON.
     */
    private static final List<String> ACTIONS = Arrays.asList("init", "query", "purchase", "subscribe", "consume");

    private final InternalPayment payment;
    private final Activity player;
    /** The purchases found by the last successful query; consume takes its purchase from here. */
    private List<Purchase> purchases = new ArrayList<>();

    public PaymentImp(InternalPayment payment) {
        // A null argument falls back to a new InternalPayment, so the field is never null.
        this.payment = payment == null ? new InternalPayment() : payment;
        this.payment.setDebugEnable(ApplicationInfo.isDebugVersion());
        player = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
        Lifecycle.LifecycleCallback callback = Lifecycle.getInstance().getCallback(player);
        callback.addActivityResult((activity, requestCode, resultCode, data) ->
                PaymentImp.this.payment.onActivityResult(requestCode, resultCode, data));
        callback.addDestroy(activity -> PaymentImp.this.payment.onDestroy(activity));
    }

    @Override
    public String getProtocolName() {
        return "Payment";
    }

    @Override
    protected String handle() {
        return ACTIONS.contains(getDataJsonObject().optString("action")) ? SUCCESS_JSON : FAILED_JSON;
    }

    @Override
    protected void handleAsynchronous() {
        JSONObject data = getDataJsonObject();
        // The billing answers come later, after other requests may have named other callbacks.
        final String callback = data.optString(CALLBACK_STRING);
        String action = data.optString("action");
        String sku = data.optString("sku");
        if ("init".equals(action)) {
            // init and purchase hand the player activity to the payment object first; query,
            // subscribe and consume do not.
            payment.preActivity(player);
            payment.init(data.optString("publicKey"), new IPayment.IInitResult() {
                @Override
                public void onSuccess(String response) {
                    sendCocos2dxCallback(callback, new Json().put(RESULT_STRING, 0).toString());
                }

                @Override
                public void onFailed(int response, String failedText) {
                    sendFailed(callback, response, failedText);
                }
            });
        } else if ("query".equals(action)) {
            payment.queryInventoryAsync(true, skus(data.optJSONArray("skus")), new IPayment.IQueryInventoryResult() {
                @Override
                public void onSuccess(String response, List<Purchase> owned, List<SkuDetails> skuDetails) {
                    // Copied into a new list that replaces the previous query's purchases, so
                    // later consume requests see only this query's result.
                    purchases = new ArrayList<>(owned);
                    JSONArray ownedSkus = new JSONArray();
                    // The reply lists only owned skus; the Purchase objects themselves stay in the
                    // kept list.
                    for (Purchase purchase : owned) ownedSkus.put(purchase.getSku());
                    JSONArray details = new JSONArray();
                    for (SkuDetails detail : skuDetails) {
                        details.put(new Json().put("sku", detail.getSku()).put("price", detail.getPrice())
                                .put("title", detail.getTitle()).getJsonObject());
                    }
                    sendCocos2dxCallback(callback, new Json().put(RESULT_STRING, 0).put("purchases", ownedSkus)
                            .put("skuDetails", details).toString());
                }

                @Override
                public void onFailed(int response, String failedText) {
                    sendFailed(callback, response, failedText);
                }
            });
        } else if ("purchase".equals(action)) {
            payment.preActivity(player);
            payment.launchPurchaseFlow(sku, PURCHASE_REQUEST_CODE, skuResult(callback, null));
        } else if ("subscribe".equals(action)) {
            payment.launchSubscriptionPurchaseFlow(player, sku, PURCHASE_REQUEST_CODE, null);
            sendCallback(SUCCESS_JSON);
        } else if ("consume".equals(action)) {
            Purchase purchase = null;
            for (Purchase owned : purchases) {
                // There is no break, so when several kept purchases share the sku, the last one in
                // the queried order wins.
                if (owned.getSku().equals(sku)) purchase = owned;
            }
            if (purchase == null) {
                // A sku not owned in the last query, or a consume before any query, fails with -1
                // without contacting billing.
                sendFailed(callback, -1, "No purchase of " + sku + " in the last query");
            } else {
                payment.consumeAsync(purchase, skuResult(callback, purchase));
            }
        } else {
            // An unknown action reaches the request's callback as -1, with the action name in the
            // message.
            sendFailed(callback, -1, "Unknown action: " + action);
        }
    }

    /** Reports {"result":0,"sku"} or the failure; a consumed purchase leaves the kept list. */
    private IPayment.IPurchaseFlowResult skuResult(final String callback, final Purchase consumed) {
        return new IPayment.IPurchaseFlowResult() {
            @Override
            public void onSuccess(String response, String sku) {
                // For a purchase flow consumed is null; for a consume, this exact Purchase object
                // leaves the list.
                purchases.remove(consumed);
                sendCocos2dxCallback(callback, new Json().put(RESULT_STRING, 0).put("sku", sku).toString());
            }

            @Override
            public void onFailed(int response, String failedText) {
                sendFailed(callback, response, failedText);
            }
        };
    }

    private void sendFailed(String callback, int response, String message) {
        // A failure carries the billing response code under RESULT_STRING and the text under
        // ERROR_STRING.
        sendCocos2dxCallback(callback, new Json().put(RESULT_STRING, response).put(ERROR_STRING, message).toString());
    }

    private static List<String> skus(JSONArray array) {
        List<String> skus = new ArrayList<>();
        // A missing skus array yields an empty list, and optString coerces non-string entries.
        for (int i = 0; array != null && i < array.length(); i++) skus.add(array.optString(i));
        return skus;
    }
}
