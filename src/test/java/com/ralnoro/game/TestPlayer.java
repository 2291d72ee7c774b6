package com.ralnoro.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnoro.bridging.Bridging;
import com.ralnoro.game.arfun.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the player as the launcher does and speaks to it as the game script does.
 */
public final class TestPlayer {
    private TestPlayer() {}

    public static ActivityController<UnityPlayerActivity> start() {
        // setup() runs create, start, postCreate, resume and visible in order, as a launch does.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** A script call; the main looper (the stand-in's GL thread) is then run dry. */
    public static String call(String protocol, String json) {
        String result = Bridging.Cocos2dxBridge(protocol, json);
        idle();
        return result;
    }

    /**
     * Script calls sent one after another from the script's own thread, all before the main thread
     * runs any of their callbacks; the main looper is then run dry.
     */
    public static void callTogether(String protocol, String... requests) throws InterruptedException {
        // The calls run on another thread and join finishes before idle, so every call is sent
        // before any main-looper callback runs.
        Thread script = new Thread(() -> {
            for (String request : requests) Bridging.Cocos2dxBridge(protocol, request);
        });
        script.start();
        script.join();
        idle();
    }

    /** The script that delivers json to the named callback. */
    public static String callbackScript(String callback, String json) {
        // json is inserted as is, not quoted, so it must already be a JSON literal.
        return "cc.GameApplication.NativeToJavascript(\"" + callback + "\", " + json + ");";
    }

    /** The newest count scripts, oldest first. */
    public static List<String> lastScripts(int count) {
        List<String> scripts = scripts();
        // Throws when fewer than count scripts have been seen.
        return scripts.subList(scripts.size() - count, scripts.size());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script that reached Cocos2dxJavascriptJavaBridge.evalString, oldest first. */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Scripts are read back from log entries under this tag, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
