/*
 * Entry and exit point between the Cocos2d-x script side and Java: Cocos2dxBridge passes a
 * protocol name and request JSON to BridgeSubject and returns the observer's string. Replies go
 * back by evaluating a script call on the GL thread, and the thread helpers quietly drop work when
 * no Cocos2dxActivity context exists.
 */
package com.ralnoro.bridging;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Bridging {
    private static final String TAG = Bridging.class.getSimpleName();
    private static final String FAILED_JSON = "{\"result\" : -1}";

    public static String Cocos2dxBridge(String protocol, String requestJson) {
        try {
            return BridgeSubject.getInstance().notifyObservers(protocol, requestJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned for any exception, including an unregistered protocol.
        return FAILED_JSON;
    }

    static void sendToCocos2dx(final String protocol, final String json) {
        Context context = Cocos2dxActivity.getContext();
        if(context == null) {
            Log.d(TAG, "sendToCocos2dx not message was sent");
            return;
        }

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // protocol is quoted but json is inserted raw and must be a valid script
                // expression: ("login", {"result":0}) becomes
                // cc.GameApplication.NativeToJavascript("login", {"result":0});.
                Cocos2dxJavascriptJavaBridge
                        .evalString(String.format("cc.GameApplication.NativeToJavascript(\"%s\", %s);", protocol, json));
            }
        });
    }

    static void runOnUiThread(Runnable runnable) {
        Context context = Cocos2dxActivity.getContext();
        if(context == null) {
            Log.w(TAG, "runOnUiThread not find Cocos2dxActivity.getContext");
            return;
        }

        Activity activity = (Activity)context;
        activity.runOnUiThread(runnable);
    }

    static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        if(activity == null) {
            Log.w(TAG, "runOnGLThread not find Cocos2dxActivity.getContext");
            return;
        }
        activity.runOnGLThread(runnable);
    }
}
