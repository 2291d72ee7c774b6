// Stand-in for Google Mobile Ads: no ad network is reached. A load always fills; a show plays
// the video through at once and pays one coin, each event on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays and pays even when not loaded; the real ad then shows nothing.
     */
    public void show() {
        loaded = false;
        handler.post(listener::onRewardedVideoAdOpened);
        handler.post(listener::onRewardedVideoStarted);
        handler.post(() -> listener.onRewarded(new RewardItem("coin", 1)));
        handler.post(listener::onRewardedVideoAdClosed);
    }

    public void pause(Context context) {
        Log.d("RewardedVideoAd", "pause");
    }

    public void resume(Context context) {
        Log.d("RewardedVideoAd", "resume");
    }

    public void destroy(Context context) {
        Log.d("RewardedVideoAd", "destroy");
    }
}
