/*
 * Tests the Payment bridge protocol end to end against a billing service bound through the package
 * manager, with purchases signed by an RSA key pair made in the tests. Requests are JSON written
 * with single quotes. send adds callback cb and then waits for the answer the script receives,
 * because billing work finishes on a background thread. answered counts the cb scripts already
 * read, so each answer() returns the next one in order. Result 0 means success, -1 a refused
 * request such as one made before init, and 3 a missing billing service.
 */
package com.ralnoro.game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreStandIn;
import com.ralnoro.game.TestPlayer;
import com.ralnoro.game.arfun.UnityPlayerActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentImpTest {
    /**
     * Init request prefix; the caller appends the Base64 public key and then closes the string and
     * the object.
     */
    private static final String INIT = "{'action':'init','publicKey':'";
    /**
     * Static, so one 1024-bit pair serves every test; setUp creates it only on the first run.
     */
    private static KeyPair keys;
    private ActivityController<UnityPlayerActivity> controller;
    /**
     * Index into the logged scripts. answer() asserts that the script at this index is a cb call,
     * so any request made without a callback must not log a script.
     */
    private int answered;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        controller = TestPlayer.start();
    }

    /**
     * The host's part: the device gets a service answering the billing intent, bound to the stand-in.
     */
    private static PlayStoreStandIn installStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // bindService can resolve the bind intent only after the package manager knows a matching
        // service and intent filter; the store is then handed back as the bound service.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(intent.getAction()));
        PlayStoreStandIn store = new PlayStoreStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, store);
        return store;
    }

    private PlayStoreStandIn initStore() throws Exception {
        PlayStoreStandIn store = installStore();
        // init answers 0 only when the store is installed, and it takes the public key used to
        // check purchase signatures.
        assertEquals(0, send(INIT + encode(keys.getPublic().getEncoded()) + "'}").getInt("result"));
        return store;
    }

    /** JSON written with ' for ". */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /** Sends a request with callback "cb" and returns the answer that reaches the script. */
    private JSONObject send(String request) throws Exception {
        // replaceFirst inserts the callback at the opening brace, so {'action':'query'} becomes
        // {'callback':'cb','action':'query'} before the quotes are swapped.
        TestPlayer.call("Payment", q(request.replaceFirst("\\{", "{'callback':'cb',")));
        return answer();
    }

    /** Waits (up to ~5 s) for the next script call to "cb"; work crosses a background thread. */
    private JSONObject answer() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling the main looper runs the callbacks posted from the background thread.
            TestPlayer.idle();
            List<String> scripts = TestPlayer.scripts();
            if (scripts.size() > answered) {
                String script = scripts.get(answered++);
                assertTrue(script, script.startsWith(q("cc.GameApplication.NativeToJavascript('cb', ")));
                // Takes the JSON after ", " that follows the callback name and drops the closing
                // ");".
                return new JSONObject(script.substring(script.indexOf(", ") + 2, script.length() - 2));
            }
            // Fails once five seconds pass with no new script, and polls every 5 ms until then.
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String purchaseJson(String sku, String token) {
        return q("{'productId':'" + sku + "','purchaseState':0,'purchaseToken':'" + token + "'}");
    }

    private static String sign(String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64 encoded, is the form the payment code verifies
        // against the public key given at init.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return encode(signer.sign());
    }

    private static Bundle buyAnswer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // A buy answer needs response code 0 and a PendingIntent the player can launch as the buy
        // flow.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    private static Intent buyResult(String json, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void initNeedsTheStoreAndQueryNeedsInit() throws Exception {
        // Query before init answers -1. Init with no billing service answers 3 with an error and
        // leaves the payment uninitialised, so the next query still fails.
        JSONObject early = send("{'action':'query','skus':['gem']}");
        assertEquals(-1, early.getInt("result"));
        JSONObject noStore = send(INIT + encode(keys.getPublic().getEncoded()) + "'}");
        assertEquals(3, noStore.getInt("result"));
        assertEquals("Billing service unavailable on device", noStore.getString("error"));
        assertEquals(-1, send("{'action':'query','skus':[]}").getInt("result"));
        initStore();
        assertEquals(0, send("{'action':'query','skus':[]}").getInt("result"));
    }

    @Test
    public void queryListsOnlyCorrectlySignedPurchases() throws Exception {
        PlayStoreStandIn store = initStore();
        JSONObject unpaid = send("{'action':'query','skus':['gem']}");
        // With nothing owned and no product added, both lists are empty.
        assertEquals(q("{'result':0,'purchases':[],'skuDetails':[]}"), unpaid.toString());

        store.addProduct(q("{'productId':'gem','type':'inapp','price':'$0.99','title':'Gem'}"));
        store.addPurchase("inapp", purchaseJson("gem", "t1"), sign(purchaseJson("gem", "t1")));
        // Signed over different data (t-other rather than t2), so the coin purchase fails
        // verification and is left out of the list.
        store.addPurchase("inapp", purchaseJson("coin", "t2"), sign(purchaseJson("coin", "t-other")));
        JSONObject owned = send("{'action':'query','skus':['gem']}");
        // Purchases come back as skus only, while skuDetails keep sku, price and title.
        assertEquals(q("['gem']"), owned.getJSONArray("purchases").toString());
        assertEquals(q("{'sku':'gem','price':'$0.99','title':'Gem'}"),
                owned.getJSONArray("skuDetails").getJSONObject(0).toString());
    }

    @Test
    public void unpaidPurchaseFailsAndSubscribeStartsTheBuyFlow() throws Exception {
        PlayStoreStandIn store = initStore();
        // With no buy answer set, purchase answers result 1 with an error.
        JSONObject cancelled = send("{'action':'purchase','sku':'gem'}");
        assertEquals(1, cancelled.getInt("result"));
        assertTrue(cancelled.has("error"));

        store.setBuyAnswer(buyAnswer());
        assertEquals(0, send("{'action':'subscribe','sku':'vip'}").getInt("result"));
        // subscribe answers 0 once the buy flow starts, which shows up as an intent-sender request
        // from the player.
        assertNotNull(shadowOf(controller.get()).getLastIntentSenderRequest());
    }

    @Test
    public void buyResultReachesThePaymentThroughThePlayer() throws Exception {
        initStore().setBuyAnswer(buyAnswer());
        ShadowActivity player = shadowOf(controller.get());
        String json = purchaseJson("gem", "t1");

        TestPlayer.call("Payment", q("{'action':'purchase','sku':'gem','callback':'cb'}"));
        // A request that asks for no answer, made while the buy flow is open.
        TestPlayer.call("Payment", q("{'action':'query','skus':[]}"));
        // The payment gets the buy result through the player's onActivityResult, using the same
        // request code.
        int requestCode = player.getLastIntentSenderRequest().requestCode;
        player.callOnActivityResult(requestCode, Activity.RESULT_OK, buyResult(json, sign(json)));
        // The answer arrives only after the result is passed back, and it names the bought sku.
        assertEquals(q("{'result':0,'sku':'gem'}"), answer().toString());

        TestPlayer.call("Payment", q("{'action':'purchase','sku':'gem','callback':'cb'}"));
        // A signature over other data must make the purchase answer a non-zero result.
        player.callOnActivityResult(requestCode, Activity.RESULT_OK, buyResult(json, sign("other data")));
        assertNotEquals(0, answer().getInt("result"));
    }

    @Test
    public void consumeRemovesAQueriedPurchase() throws Exception {
        PlayStoreStandIn store = initStore();
        store.addPurchase("inapp", purchaseJson("gem", "t1"), sign(purchaseJson("gem", "t1")));
        // Consume before any query answers -1. After a query lists gem, consume succeeds and a
        // later query shows it gone.
        assertEquals(-1, send("{'action':'consume','sku':'gem'}").getInt("result"));
        assertEquals(q("['gem']"), send("{'action':'query','skus':[]}").getJSONArray("purchases").toString());
        assertEquals(q("{'result':0,'sku':'gem'}"), send("{'action':'consume','sku':'gem'}").toString());
        assertEquals("[]", send("{'action':'query','skus':[]}").getJSONArray("purchases").toString());
    }

    @Test
    public void destroyingThePlayerUnbindsTheStore() throws Exception {
        initStore();
        // Counting unbinds from the current total keeps earlier connections out of it; destroying
        // the player must add exactly one.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        controller.pause().stop().destroy();
        assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
