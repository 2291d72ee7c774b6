/*
 * Robolectric tests of the game player activity as the script sees it. They cover the launch
 * image, the AppInfo bridge protocol, and what happens after a destroy or when a second player
 * starts. Bridge answers are JSON strings in which result 0 means success. Result -1 comes back
 * for an unknown protocol or when no player is running.
 */
package com.ralnoro.game.arfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.cocos.analytics.CAAgent;
import com.ralnoro.bridging.Bridging;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.game.TestPlayer;
import com.ralnoro.util.Lifecycle;
import com.ralnoro.util.Proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void playerStartsAnswersTheScriptAndStops() throws Exception {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().visible();
        UnityPlayerActivity player = controller.get();
        // While the player starts, the launch image is the frame's first child.
        ImageView launchImage = (ImageView) player.getFrameLayout().getChildAt(0);
        assertTrue(launchImage.getDrawable() instanceof AnimationDrawable);

        String answer = TestPlayer.call("AppInfo", "{}");
        JSONObject info = new JSONObject(answer);
        assertEquals(0, info.getInt("result"));
        assertEquals("com.ralnoro.game.littledoctor", info.getString("packageName"));
        assertEquals("Little Doctor", info.getString("appName"));
        assertEquals("1.0.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));

        // With a callback, the same answer is both returned and sent to the script through
        // NativeToJavascript, where it shows up as the newest logged script.
        assertEquals(answer, TestPlayer.call("AppInfo", "{\"callback\":\"onAppInfo\"}"));
        List<String> scripts = TestPlayer.scripts();
        assertEquals("cc.GameApplication.NativeToJavascript(\"onAppInfo\", " + answer + ");",
                scripts.get(scripts.size() - 1));
        assertEquals("{\"result\" : -1}", Bridging.Cocos2dxBridge("NoSuchProtocol", "{}"));

        controller.pause().stop().destroy();
        // After destroy the player is no longer registered, so the bridge answers -1 even for a
        // known protocol.
        assertNull(Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName()));
        assertEquals("{\"result\" : -1}", Bridging.Cocos2dxBridge("AppInfo", "{}"));
    }

    @Test
    public void aNewPlayerEndsTheOldOneAndOutlivesItsDestroy() throws Exception {
        ActivityController<UnityPlayerActivity> old = TestPlayer.start();
        List<Activity> destroyed = new ArrayList<>();
        // Records the old activity if its destroy callback runs.
        Lifecycle.getInstance().getCallback(old.get()).addDestroy(destroyed::add);

        ActivityController<UnityPlayerActivity> player = TestPlayer.start();
        // Starting a second player destroys the first exactly once.
        assertEquals(Collections.singletonList(old.get()), destroyed);

        // Destroying the old controller afterwards must not stop the game or the analytics agent.
        // The bridge still answers through the new player.
        old.pause().stop().destroy();
        assertTrue(BaseGamePlayerActivity.isGameRunning());
        assertTrue(CAAgent.isInited());
        assertEquals(0, new JSONObject(TestPlayer.call("AppInfo", "{}")).getInt("result"));
        player.pause().stop().destroy();
    }
}
