/*
 * Handles a script request by starting a view intent for a market details uri built from the
 * requested package name, or from this app's own, and then reports success.
 */
package com.ralnoro.game.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.ApplicationInfo;
import com.ralnoro.game.arfun.UnityPlayerActivity;
import com.ralnoro.util.Proxy;

/**
 * Opens the store page of the requested package, or of this app when the request names none.
 */
public class MarketImp extends AbstractProtocol {
    private final Activity activity;

    public MarketImp() {
        activity = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
    }

    @Override
    protected String handle() {
        // The fallback applies only when the request has no packageName key.
        String packageName = getDataJsonObject().optString("packageName", ApplicationInfo.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        return SUCCESS_JSON;
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(SUCCESS_JSON);
    }

    @Override
    public String getProtocolName() {
        return "Market";
    }
}
