// Stand-in for Google Mobile Ads: no ad network is reached. A load always fills; a show opens
// and at once closes the ad, each event on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows even unloaded; the real one then shows nothing.
     */
    public void show() {
        loaded = false;
        handler.post(adListener::onAdOpened);
        handler.post(adListener::onAdClosed);
    }
}
