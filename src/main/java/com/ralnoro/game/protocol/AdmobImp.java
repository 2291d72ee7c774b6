/*
 * Bridges script requests to ad objects kept by name. handle() reads action, name and unitId, then
 * either creates a banner, interstitial or rewarded video on the UI thread or shows or hides an
 * existing ad, and it answers SUCCESS_JSON or FAILED_JSON right away. The lifecycle callbacks
 * registered in the constructor pause, resume and tear down every stored ad, and on destroy they
 * also empty the map. All created ads share one Advertisement, whose callback wraps ad events as
 * JSON and sends them under the protocol name.
 */
package com.ralnoro.game.protocol;

import android.view.View;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.ApplicationInfo;
import com.ralnoro.game.arfun.UnityPlayerActivity;
import com.ralnoro.game.component.AdBanner;
import com.ralnoro.game.component.AdBase;
import com.ralnoro.game.component.AdInterstitial;
import com.ralnoro.game.component.AdRewardVideo;
import com.ralnoro.game.component.Advertisement;
import com.ralnoro.util.Json;
import com.ralnoro.util.Lifecycle;
import com.ralnoro.util.Proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates, shows and hides ads by name; their events go to the script under this protocol's name
 * as {"type","name","event","data"}.
 */
public class AdmobImp extends AbstractProtocol {
    private final UnityPlayerActivity activity;
    private final Advertisement advertisement;
    /**
     * Keyed by the request's name; creating an ad under a name that is already present replaces
     * the entry.
     */
    private final Map<String, AdBase> ads = new HashMap<>();

    public AdmobImp() {
        activity = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
        advertisement = new Advertisement((type, name, event, json) -> sendCocos2dxCallback(getProtocolName(),
                new Json().put("type", type).put("name", name).put("event", event).put("data", json).toString()),
                ApplicationInfo.isDebugVersion());
        Lifecycle.LifecycleCallback callback = Lifecycle.getInstance().getCallback(activity);
        // Only banners and rewarded videos receive pause and resume calls; interstitials are
        // skipped.
        callback.addPause(paused -> {
            for (AdBase ad : ads.values()) {
                if (ad instanceof AdBanner) ((AdBanner) ad).onPause();
                if (ad instanceof AdRewardVideo) ((AdRewardVideo) ad).onPause(paused);
            }
        });
        callback.addResume(resumed -> {
            for (AdBase ad : ads.values()) {
                if (ad instanceof AdBanner) ((AdBanner) ad).onResume();
                if (ad instanceof AdRewardVideo) ((AdRewardVideo) ad).onResume(resumed);
            }
        });
        callback.addDestroy(destroyed -> {
            for (AdBase ad : ads.values()) {
                if (ad instanceof AdBanner) ((AdBanner) ad).removeSelf();
                if (ad instanceof AdRewardVideo) ((AdRewardVideo) ad).onDestroy(destroyed);
            }
            ads.clear();
        });
    }

    @Override
    protected String handle() {
        final String action = getDataJsonObject().optString("action");
        final String name = getDataJsonObject().optString("name");
        final String unitId = getDataJsonObject().optString("unitId");
        // Read once before the switch. Show and hide therefore act only on an ad that an earlier
        // request added. An unknown name leaves ad null, and null fails every instanceof check.
        final AdBase ad = ads.get(name);
        switch (action) {
            case "banner":
                // Creation and loading happen inside the task passed to runOnUiThread, so
                // SUCCESS_JSON does not mean the ad has loaded.
                runOnUiThread(() -> add(name, new AdBanner(name, activity, unitId, activity.getFrameLayout())));
                return SUCCESS_JSON;
            case "interstitial":
                runOnUiThread(() -> add(name, new AdInterstitial(name, activity, unitId)));
                return SUCCESS_JSON;
            case "rewardVideo":
                runOnUiThread(() -> add(name, new AdRewardVideo(name, activity, unitId)));
                return SUCCESS_JSON;
            case "show":
                if (ad instanceof AdBanner) {
                    runOnUiThread(() -> ((AdBanner) ad).setVisibility(View.VISIBLE));
                    return SUCCESS_JSON;
                }
                // An interstitial or rewarded video that has not finished loading, or an unknown
                // name, falls through to FAILED_JSON.
                if (ad instanceof AdInterstitial && ((AdInterstitial) ad).getInterstitialAd().isLoaded()) {
                    runOnUiThread(() -> ((AdInterstitial) ad).getInterstitialAd().show());
                    return SUCCESS_JSON;
                }
                if (ad instanceof AdRewardVideo && ((AdRewardVideo) ad).getRewardedVideoAd().isLoaded()) {
                    runOnUiThread(() -> ((AdRewardVideo) ad).getRewardedVideoAd().show());
                    return SUCCESS_JSON;
                }
                return FAILED_JSON;
            case "hide":
                if (ad instanceof AdBanner) {
                    runOnUiThread(() -> ((AdBanner) ad).setVisibility(View.GONE));
                    return SUCCESS_JSON;
                }
                return FAILED_JSON;
            default:
                return FAILED_JSON;
        }
    }

    private void add(String name, AdBase ad) {
        // The Advertisement is attached before loadAd, so load events already have a callback to
        // go to.
        ad.setAdvertisement(advertisement);
        ads.put(name, ad);
        if (ad instanceof AdBanner) ((AdBanner) ad).loadAd();
        if (ad instanceof AdInterstitial) ((AdInterstitial) ad).loadAd();
        if (ad instanceof AdRewardVideo) ((AdRewardVideo) ad).loadAd();
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(getHandleResult());
    }

    @Override
    public String getProtocolName() {
        // The name under which both request replies and ad events reach the script.
        return "Admob";
    }
}
