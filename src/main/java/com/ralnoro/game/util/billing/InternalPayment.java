/*
 * Adapts IabHelper to the IPayment interface, turning the helper's listener callbacks into success
 * and failure calls on IInitResult, IQueryInventoryResult and IPurchaseFlowResult. The caller must
 * set an Activity with preActivity before init and before launchPurchaseFlow, because each of
 * those reads frontActivity once and then clears it. init disposes any earlier helper, builds a
 * new one and sets iabSuccessful only when setup reports success. Query, purchase and consume
 * calls fail at once with -1 unless the helper exists and that flag is set. Async results meet in
 * two shared handlers, which check again for disposal before forwarding.
 */
package com.ralnoro.game.util.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralnoro.game.protocol.IPayment;

import java.util.List;

import org.json.JSONObject;

public class InternalPayment implements IPayment {
    private static final String TAG = "InternalPayment";
    /**
     * Created by init, and set to null by disposeIabHelper or by a setup exception; the async
     * handlers check it for null because onDestroy can dispose it while a request is still
     * pending.
     */
    private IabHelper iabHelper;
    /**
     * True only between a successful setup callback and the next disposal, so it gates every
     * request method except onActivityResult.
     */
    private boolean iabSuccessful = false;
    private boolean debug = false;
    /**
     * Holds the Activity for the next single call: init and launchPurchaseFlow each take it and
     * reset it to null, so it must be set again before each of those calls.
     */
    private Activity frontActivity = null;//不可以随便改动

    /**
     * 前一个Activity，调用该接口前要设置它！
     * @param activity 当前显示的，且拥有会话的支付相关Activity
     */
    public void preActivity(Activity activity){
        frontActivity = activity;
    }

    /**
     * 是否打印相应log，目前只有log属于可配置项
     * @param enable 是否生效
     */
    public void setDebugEnable(boolean enable){
        debug = enable;
    }


    @Override
    public void init(String base64PublicKey, final IInitResult callback) {
        // Disposing first means a repeated init releases the previous helper and resets the flag
        // before a new helper replaces it.
        disposeIabHelper();
        Activity activity = frontActivity;
        preActivity(null);
        iabSuccessful = false;//确保iabSuccessful处在初始状态

        iabHelper = new IabHelper(activity, base64PublicKey);
        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(debug, TAG);

        try {
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (debug) {Log.d(TAG, "init IabHelper startSetup onIabSetupFinished");}
                    if (result.isFailure()) {
                        callback.onFailed(result.getResponse(), result.getMessage());
                        return;
                    }

                    // The helper may have been disposed before setup finished; reporting failure
                    // here leaves iabSuccessful false.
                    if (iabHelper == null){
                        callback.onFailed(-1, "IabHelper is dispose(NULL)");
                        return;
                    }

                    if (debug) {Log.d(TAG, "Setup successful");}
                    iabSuccessful = true;
                    callback.onSuccess("Setup successful.");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            iabHelper = null;
            callback.onFailed(-1, "IabHelper is Exception()");
        }
    }

    /**
     * Releases the helper; after this, every request fails with -1 until init is called again.
     */
    public void onDestroy(Activity activity) {
        if (iabHelper != null && debug) {Log.d(TAG, "Destroying iabHelper.");}
        disposeIabHelper();
    }

    /**
     * The host Activity must forward its results here so the helper can complete a flow started by
     * launchPurchaseFlow; without a helper it returns silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (debug) {Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);}
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            if (debug) {Log.d(TAG, "not handled, so handle it ourselves");}
        }
        if (debug) {Log.d(TAG, "onActivityResult handled by IABUtil.");}
    }

    /**
     * Uses the helper's default query arguments; the result goes through
     * handleQueryInventoryFinished and is logged under the tag suffix "-buy".
     */
    public void queryInventoryAsync(final IQueryInventoryResult callback) {
        if (iabHelper == null || !iabSuccessful){
            callback.onFailed(-1, "IabHelper is NULL");
            return;
        }
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    handleQueryInventoryFinished(TAG + "-buy", result, inventory, callback);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(-1, "queryInventoryAsync Exception");
        }
    }

    /**
     * querySkuDetails and moreSkus are passed straight to the helper so that SKU details can be
     * fetched along with purchases; logs use the "-query" suffix.
     */
    @Override
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final IQueryInventoryResult callback) {
        if (iabHelper == null || !iabSuccessful){
            callback.onFailed(-1, "IabHelper is NULL");
            return;
        }
        try {
            iabHelper.queryInventoryAsync(querySkuDetails, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    handleQueryInventoryFinished(TAG + "-query", result, inventory, callback);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(-1, "queryInventoryAsync Exception");
        }
    }

    /**
     * A null callback is replaced by a no-op so that the checks below can call it without
     * guarding. Disposal is checked before the result, so after onDestroy even a successful query
     * is reported as -1.
     */
    private void handleQueryInventoryFinished(String tag, IabResult result, Inventory inventory, IQueryInventoryResult callback){
        if(callback == null) {
            callback = new IQueryInventoryResult() {
                @Override
                public void onSuccess(String response, List<Purchase> purchases, List<SkuDetails> skuDetails) {}
                @Override
                public void onFailed(int response, String failedText) {}
            };
        }
        if (debug) {
            Log.d(tag, "Query inventory finished.");
        }

        if(iabHelper == null){
            callback.onFailed(-1, "IabHelper is dispose(NULL)");
            return;
        }
        if (result.isFailure()) {
            callback.onFailed(result.getResponse(), result.getMessage());
            return;
        }

        if (debug) {
            Log.d(tag, "Query inventory was successful.");
        }

        // The helper's result message becomes the success text, sent with every purchase and SKU
        // detail that the inventory holds.
        callback.onSuccess(result.getMessage(), inventory.getAllPurchases(), inventory.getAllSkuDetails());
    }

    @Override
    public void launchPurchaseFlow(String sku, int requestCode, final IPurchaseFlowResult callback) {
        // The Activity is taken and cleared before the readiness check, so a rejected call still
        // uses up the one set by preActivity.
        Activity activity = frontActivity;
        preActivity(null);
        if(iabHelper == null || !iabSuccessful){
            callback.onFailed(-1, "IabHelper is NULL");
            return;
        }

        try{
            iabHelper.launchPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    handleBuyOrConsumeAsyncResult(TAG, "", purchase, result, callback);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(-1, "launchPurchaseFlow Exception");
        }
    }

    /**
     * Unlike launchPurchaseFlow, this method takes the Activity as a parameter rather than through
     * preActivity.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, Callback<JSONObject> callback){
        if(iabHelper == null || !iabSuccessful){
            return;
        }

        try{
            iabHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {}
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the given purchase, for example one returned by a query; the outcome goes through
     * the shared handler with "Consumption" in its log lines.
     */
    public void consumeAsync(Purchase purchase, final IPurchaseFlowResult callback){
        if(iabHelper == null || !iabSuccessful){
            callback.onFailed(-1, "IabHelper is NULL");
            return;
        }

        try {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    handleBuyOrConsumeAsyncResult(TAG, "Consumption", purchase, result, callback);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(-1, "consumeAsync Exception");
        }
    }

    /**
     * Shared by purchase and consume: a disposed helper gives -1, a failed result passes on its
     * response code and message, and a success sends the fixed text "BILLING_RESPONSE_RESULT_OK"
     * with the purchase SKU. keyword changes only the log text and is empty for purchases.
     */
    private void handleBuyOrConsumeAsyncResult(String tag, String keyword, Purchase purchase, IabResult result, IPurchaseFlowResult callback) {
        if (debug){
            Log.d(tag, keyword + " finished. Purchase: " + purchase + ", result: " + result);
        }

        if(iabHelper == null){
            callback.onFailed(-1, "IabHelper is dispose(NULL)");
            return;
        }
        if (result.isFailure()) {
            callback.onFailed(result.getResponse(), result.getMessage());
            return;
        }
        if (debug) {
            Log.d(tag, keyword + " successful. " + purchase.getSku());
        }
        callback.onSuccess("BILLING_RESPONSE_RESULT_OK", purchase.getSku());
    }

    /**
     * Does nothing when no helper exists, so init and onDestroy can both call it unconditionally.
     */
    private void disposeIabHelper(){
        if(iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
            iabSuccessful = false;
        }
    }

    /**
     * Generic single-value callback, used as the parameter type of launchSubscriptionPurchaseFlow.
     */
    public interface Callback<T> {
        public void callback(T t);
    }

}
