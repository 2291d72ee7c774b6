/*
 * Wraps the Play Store in-app billing service. startSetup binds to it and reports once whether
 * billing is supported. After that, inventory queries and consumes run on their own threads and
 * post results to the main looper, and purchase flows start from an activity and complete through
 * handleActivityResult. The bound service, the disposed flag and the pending purchase listener are
 * shared state. dispose unbinds, and after it every call that goes through checkSetup throws
 * IllegalStateException, just as it does before setup succeeds.
 */
package com.ralnoro.game.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3). Every purchase signature is checked
 * against the public key given at construction; a purchase that fails the check is never reported.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are the helper's own results, separate from the service's non-negative
     * response codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_DISPOSED = -1009;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Passed to every service call; setup fails unless the service supports this version for inapp
     * items.
     */
    private static final int API_VERSION = 3;
    private static final String UNAVAILABLE = "Billing service unavailable on device";

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final Context context;
    private final String publicKey;
    /**
     * Delivers query and consume results on the main thread, whichever thread did the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;
    private String tag = "IabHelper";
    private Context bindContext;
    private ServiceConnection connection;
    /**
     * Set on connect, and cleared on disconnect, on failed setup and on dispose; checkSetup
     * refuses calls while it is null.
     */
    private volatile IInAppBillingService service;
    private volatile boolean disposed = false;
    /**
     * Set during setup; when it is false, inventory queries skip subscription purchases.
     */
    private boolean subsSupported = false;
    /**
     * Held only until finishSetup runs, so the setup listener is called at most once.
     */
    private OnIabSetupFinishedListener setupListener;
    /**
     * Listener of the single pending purchase flow. A flow that starts successfully overwrites it,
     * and handleActivityResult clears it before calling it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;
    private String purchaseType;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        this.tag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // A helper sets up only once: a second call, or any call after dispose, throws.
        if (disposed || connection != null) throw new IllegalStateException("IAB helper is disposed or already set up.");
        bindContext = context.getApplicationContext();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // If nothing on the device answers the bind intent, setup fails at once with code 3 and
        // nothing is bound.
        List<?> services = bindContext.getPackageManager().queryIntentServices(intent, 0);
        // Stored before either failure path, because finishSetup reports through this field.
        setupListener = listener;
        if (services == null || services.isEmpty()) {
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // After dispose the listener has already been told IABHELPER_DISPOSED, so a late
                // connection is ignored.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                // setupListener is null once setup has reported, so a later reconnection only
                // refreshes service and reports nothing.
                if (setupListener != null) finishSetup(checkSupport());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // When bindService returns false, no connection callback will come, so the failure is
        // reported here.
        if (!bindContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE));
        }
    }

    private IabResult checkSupport() {
        try {
            String pkg = context.getPackageName();
            // A null service gives -1002 without making a remote call.
            int response = service == null ? IABHELPER_BAD_RESPONSE : service.isBillingSupported(API_VERSION, pkg, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error checking for billing v3 support.");
            // Subscription support is optional: without it, setup still counts as successful.
            subsSupported = service.isBillingSupported(API_VERSION, pkg, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (Exception e) {
            // Any exception from the remote calls, not only RemoteException, maps to -1001.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    private void finishSetup(IabResult result) {
        OnIabSetupFinishedListener listener = setupListener;
        setupListener = null;
        // A failed setup clears service, so checkSetup rejects later calls.
        if (result.isFailure()) service = null;
        if (listener != null) listener.onIabSetupFinished(result);
    }

    public void dispose() {
        // Set first, so that a connection arriving later is ignored and a running query reports
        // -1009.
        disposed = true;
        try {
            if (connection != null) bindContext.unbindService(connection);
        } catch (IllegalArgumentException e) {
            Log.w(tag, "unbindService failed", e);
        }
        connection = null;
        service = null;
        purchaseListener = null;
        // This reaches a listener only while setup is still pending; once setup has reported,
        // setupListener is null and this does nothing.
        finishSetup(new IabResult(IABHELPER_DISPOSED, "IabHelper was disposed during setup."));
    }

    private IInAppBillingService checkSetup() {
        IInAppBillingService s = service;
        // The volatile field is read once, so the check and the return agree even if the service
        // disconnects in between.
        if (disposed || s == null) throw new IllegalStateException("IAB helper is not set up.");
        return s;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Queries sku details, but with no extra skus querySkuDetails returns OK without calling
        // the service.
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // checkSetup runs on the calling thread, so a call before setup throws there and not on
        // the worker thread.
        final IInAppBillingService s = checkSetup();
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                int response = queryPurchases(s, inventory, ITEM_TYPE_INAPP);
                // Each step runs only while the previous one returned 0; the first non-zero code
                // becomes the result.
                if (response == 0 && subsSupported) response = queryPurchases(s, inventory, ITEM_TYPE_SUBS);
                if (response == 0 && querySkuDetails) response = querySkuDetails(s, inventory, moreSkus);
                result = new IabResult(response, response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
            }
            // A dispose during the query turns any result into -1009, and the listener gets the
            // inventory only on success.
            final IabResult done = disposed ? new IabResult(IABHELPER_DISPOSED, "IabHelper was disposed.") : result;
            mainHandler.post(() -> listener.onQueryInventoryFinished(done, done.isSuccess() ? inventory : null));
        }, "IabHelper-query").start();
    }

    private int queryPurchases(IInAppBillingService s, Inventory inventory, String type) throws Exception {
        String continuation = null;
        // Pages through owned purchases: each Bundle may carry a continuation token, and the loop
        // ends when the token is null or empty.
        do {
            Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), type, continuation);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists pair up by index, so lists of different sizes make the
            // whole page unusable.
            if (data == null || signatures == null || data.size() != signatures.size()) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = verified(type, data.get(i), signatures.get(i));
                // An unverified purchase is logged and left out, and the query still succeeds.
                if (purchase != null) inventory.addPurchase(purchase);
                else Log.w(tag, "Purchase signature verification FAILED, not listed: " + data.get(i));
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService s, Inventory inventory, List<String> skus) throws Exception {
        if (skus == null) return BILLING_RESPONSE_RESULT_OK;
        // Asks for sku details in chunks of 20 ids; for 45 skus that is three calls, covering
        // indices 0-19, 20-39 and 40-44.
        for (int from = 0; from < skus.size(); from += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(from, Math.min(from + 20, skus.size()))));
            // Details are requested as inapp items, even for subscription skus.
            Bundle details = s.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) return IABHELPER_BAD_RESPONSE;
            for (String json : list) inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String type, int requestCode, OnIabPurchaseFinishedListener listener) {
        IInAppBillingService s = checkSetup();
        IabResult failure;
        try {
            // The last argument is the developer payload, which is sent empty.
            Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, type, "");
            int response = getResponseCode(buy);
            failure = new IabResult(response, "Unable to buy item");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The listener, request code and item type are saved only once a buy intent
                // exists; handleActivityResult uses them to match and verify the result.
                purchaseListener = listener;
                purchaseRequestCode = requestCode;
                purchaseType = type;
                // The outcome comes back through the activity's onActivityResult, which has to
                // pass it to handleActivityResult before the listener fires.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            // A failure after the listener was saved clears it, so a stray activity result is not
            // reported to it.
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow: " + e);
        }
        // A non-OK buy response or a failed start reports at once, with no purchase.
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Returns false for other request codes or when no flow is pending, so callers can pass
        // every activity result through here.
        if (requestCode != purchaseRequestCode || listener == null) return false;
        // Cleared before the callback, so one flow reports only once.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // The checks run in this order: a cancelled activity result first, then the response code,
        // then the signature. Only a verified purchase is passed on.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed (result code " + resultCode + ").");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if ((purchase = verified(purchaseType, data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE"))) == null) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        }
        if (debug) Log.d(tag, "Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService s = checkSetup();
        new Thread(() -> {
            IabResult result;
            try {
                // Only inapp purchases with a token can be consumed; the thrown exception is
                // reported as -1001, like a remote failure.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()) || TextUtils.isEmpty(purchase.getToken())) {
                    throw new IllegalArgumentException("not a consumable purchase");
                }
                int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                result = new IabResult(response, (response == 0 ? "Consumed sku " : "Error consuming sku ") + purchase.getSku());
            } catch (Exception e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
            }
            final IabResult done = result;
            // Unlike the query, a dispose during a consume does not change the reported result.
            mainHandler.post(() -> listener.onConsumeFinished(purchase, done));
        }, "IabHelper-consume").start();
    }

    /** RESPONSE_CODE may come as Integer or Long; a missing one means OK. */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        // A RESPONSE_CODE of any other type counts as a bad response, -1002.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** The purchase when its signature verifies (SHA1withRSA, the X.509 public key), else null. */
    private Purchase verified(String type, String json, String signature) {
        // Missing data, an empty key or an empty signature fails verification without trying the
        // cryptography.
        if (json == null || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) return null;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(type, json, signature) : null;
        } catch (Exception e) {
            Log.w(tag, "Purchase not verified: " + e);
            return null;
        }
    }
}
