/*
 * Drives the Admob bridge protocol through the script call path and checks the events the script
 * receives, read from the NativeToJavascript scripts logged under the bridge tag. Each test gets a
 * newly started player. Banners, interstitials and reward videos are created under a name, then
 * shown or hidden by that name. The seen counter lets newEvents return only the scripts logged
 * since its previous call, so each assert sees only the events caused by the step just before it.
 */
package com.ralnoro.game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.ralnoro.game.TestPlayer;
import com.ralnoro.game.arfun.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobImpTest {
    /**
     * Scripts sent to the Admob callback start with this prefix; the event JSON follows it, and
     * the script ends with ");".
     */
    private static final String PREFIX = "cc.GameApplication.NativeToJavascript(\"Admob\", ";
    private ActivityController<UnityPlayerActivity> controller;
    /**
     * Index of the first logged script newEvents has not yet returned; it starts at 0 in each test
     * instance.
     */
    private int seen;

    @Before
    public void startPlayer() {
        controller = TestPlayer.start();
    }

    /** The Admob events the script received since the last call, in order. */
    private List<JSONObject> newEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        List<String> scripts = TestPlayer.scripts();
        for (String script : scripts.subList(seen, scripts.size())) {
            if (script.startsWith(PREFIX)) {
                // Cuts off the prefix and the final two characters, ");", leaving only the event
                // JSON.
                events.add(new JSONObject(script.substring(PREFIX.length(), script.length() - 2)));
            }
        }
        // Moves past every script that was read, including those for other callbacks, so no script
        // is returned twice.
        seen = scripts.size();
        return events;
    }

    /**
     * Asserts that every new event has the given type and name, then returns only the event names.
     * These tests use type 0 for banners, 1 for interstitials and 2 for reward videos.
     */
    private List<String> newEventNames(int type, String name) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : newEvents()) {
            assertEquals(type, event.getInt("type"));
            assertEquals(name, event.getString("name"));
            names.add(event.getString("event"));
        }
        return names;
    }

    @Test
    public void bannerLoadsOnThePlayerFrameAndIsShownAndHidden() throws Exception {
        TestPlayer.call("Admob", "{\"action\":\"banner\",\"name\":\"top\",\"unitId\":\"unit-1\"}");
        assertEquals(Arrays.asList("onStartLoad", "onAdLoaded"), newEventNames(0, "top"));
        // The banner is added to the player frame after the launch image, so it sits at index 1.
        View banner = controller.get().getFrameLayout().getChildAt(1);
        assertTrue(banner instanceof AdView);

        // show answers result 0 right away, and its visibility event reports the banner's width
        // and height, which must be above zero.
        assertEquals("{\"result\" : 0}", TestPlayer.call("Admob", "{\"action\":\"show\",\"name\":\"top\"}"));
        JSONObject shown = newEvents().get(0);
        assertEquals("onAdViewVisible", shown.getString("event"));
        assertEquals(View.VISIBLE, shown.getJSONObject("data").getInt("visible"));
        assertTrue(shown.getJSONObject("data").getInt("width") > 0);
        assertTrue(shown.getJSONObject("data").getInt("height") > 0);

        TestPlayer.call("Admob", "{\"action\":\"hide\",\"name\":\"top\"}");
        // hide reports GONE to the script and also applies it to the view itself.
        assertEquals(View.GONE, newEvents().get(0).getJSONObject("data").getInt("visible"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialOpensClosesAndLoadsAgain() throws Exception {
        TestPlayer.call("Admob", "{\"action\":\"interstitial\",\"name\":\"pause\",\"unitId\":\"unit-2\"}");
        assertEquals(Arrays.asList("onStartLoad", "onAdLoaded"), newEventNames(1, "pause"));

        assertEquals("{\"result\" : 0}", TestPlayer.call("Admob", "{\"action\":\"show\",\"name\":\"pause\"}"));
        // One show call runs the whole cycle before the looper is idle: the ad opens, closes, then
        // a new load starts and finishes.
        assertEquals(Arrays.asList("onAdOpened", "onAdClosed", "onStartLoad", "onAdLoaded"), newEventNames(1, "pause"));
    }

    @Test
    public void rewardVideoPaysAndLoadsAgain() throws Exception {
        TestPlayer.call("Admob", "{\"action\":\"rewardVideo\",\"name\":\"bonus\",\"unitId\":\"unit-3\"}");
        // Reward videos report loading with their own event name, not onAdLoaded.
        assertEquals(Arrays.asList("onStartLoad", "onRewardedVideoAdLoaded"), newEventNames(2, "bonus"));

        TestPlayer.call("Admob", "{\"action\":\"show\",\"name\":\"bonus\"}");
        List<JSONObject> events = newEvents();
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) names.add(event.getString("event"));
        assertEquals(Arrays.asList("onRewardedVideoAdOpened", "onRewardedVideoStarted", "onRewarded",
                "onRewardedVideoAdClosed", "onStartLoad", "onRewardedVideoAdLoaded"), names);
        // The third event, onRewarded, carries the reward type and amount.
        JSONObject reward = events.get(2).getJSONObject("data");
        assertEquals("coin", reward.getString("rewardType"));
        assertEquals(1, reward.getInt("rewardAmount"));
    }

    @Test
    public void unknownActionOrNameFails() throws Exception {
        // An unknown action answers -1, and so do show and hide for a name that was never created.
        assertEquals("{\"result\" : -1}", TestPlayer.call("Admob", "{\"action\":\"fly\",\"name\":\"top\"}"));
        assertEquals("{\"result\" : -1}", TestPlayer.call("Admob", "{\"action\":\"show\",\"name\":\"nothing\"}"));
        assertEquals("{\"result\" : -1}", TestPlayer.call("Admob", "{\"action\":\"hide\",\"name\":\"nothing\"}"));

        // Both requests go out from one thread before any callback runs. The failed hide must
        // still reach its own callback with -1, even though a banner request follows right after
        // it.
        TestPlayer.callTogether("Admob", "{\"action\":\"hide\",\"name\":\"nothing\",\"callback\":\"onHide\"}",
                "{\"action\":\"banner\",\"name\":\"top\",\"callback\":\"onBanner\"}");
        assertTrue(TestPlayer.scripts().contains(TestPlayer.callbackScript("onHide", "{\"result\" : -1}")));
    }

    @Test
    public void playerLifecycleReachesBannersAndRewardVideos() {
        TestPlayer.call("Admob", "{\"action\":\"banner\",\"name\":\"top\",\"unitId\":\"unit-1\"}");
        TestPlayer.call("Admob", "{\"action\":\"rewardVideo\",\"name\":\"bonus\",\"unitId\":\"unit-3\"}");
        controller.pause();
        controller.resume();
        controller.pause().stop().destroy();
        // Each ad type logs its lifecycle calls under its own tag. Pause, resume, pause and
        // destroy must reach both types, once each and in that order.
        for (String tag : new String[] {"AdView", "RewardedVideoAd"}) {
            List<String> calls = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) calls.add(item.msg);
            assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), calls);
        }
    }
}
