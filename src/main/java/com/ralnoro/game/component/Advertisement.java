package com.ralnoro.game.component;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONObject;

/**
 * What every ad wrapper shares: the callback its events go to, and whether requests are test
 * requests.
 */
public class Advertisement {
    /**
     * One callback shared by every ad that is given this object.
     */
    private final IAdCallback adCallback;
    private final boolean debug;

    public Advertisement(IAdCallback adCallback, boolean debug) {
        this.adCallback = adCallback;
        this.debug = debug;
    }

    public IAdCallback getAdCallback() {
        return adCallback;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * With debug on, requests mark the emulator as a test device; otherwise the builder comes back
     * unchanged.
     */
    public AdRequest.Builder decorateDebugMode(AdRequest.Builder builder) {
        if (debug) {
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return builder;
    }

    public interface IAdCallback {
        void adCallback(int type, String name, String event, JSONObject json);
    }
}
