/*
 * Wraps an AdMob rewarded video obtained from MobileAds for the given context, reporting every
 * listener event to the Advertisement callback with type 2 and its name. The unit ID is kept here
 * and passed on each load rather than set on the ad object. Closing reports the event and
 * immediately loads again, and onRewarded forwards the reward type and amount as JSON. pause,
 * resume and destroy take a Context and must be driven by the owning activity's lifecycle.
 */
package com.ralnoro.game.component;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONObject;

// reward video
public class AdRewardVideo extends AdBase {
    private static final String TAG = "AdRewardVideo";
    private String adName;
    private String adUnitId;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Last request built by loadAd.
     */
    private AdRequest adRequest;

    public AdRewardVideo(String adName, Context context, String unitId) {
        this.adName = adName;
        this.adUnitId = unitId;
        // The ad object comes from MobileAds rather than a constructor, so its unit ID is supplied
        // only in loadAd.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        setListener();
    }

    public String getAdName() {
        return adName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    private void setListener(){
        getRewardedVideoAd().setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoAdLoaded: " + adName);
                }
                // Type 2 marks reward video events in the shared callback.
                getAdCallback().adCallback(2,adName,"onRewardedVideoAdLoaded",null);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoAdFailedToLoad: " + adName + " err:" + errorCode);
                }
                // The payload is {"errorCode": n}; a failed put is only printed and the callback
                // still fires.
                JSONObject json = new JSONObject();
                try{
                    json.put("errorCode", errorCode);
                }catch (Exception e){
                    e.printStackTrace();
                }
                getAdCallback().adCallback(2,adName,"onRewardedVideoAdFailedToLoad",json);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoAdOpened: " + adName);
                }
                getAdCallback().adCallback(2,adName,"onRewardedVideoAdOpened",null);
            }

            @Override
            public void onRewardedVideoStarted() {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoStarted: " + adName);
                }
                getAdCallback().adCallback(2,adName,"onRewardedVideoStarted",null);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoAdClosed: " + adName);
                }
                getAdCallback().adCallback(2,adName,"onRewardedVideoAdClosed",null);
                // Reloads right after the close report, so the next onStartLoad follows
                // onRewardedVideoAdClosed.
                loadAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(isDebug()) {
                    Log.d(TAG, "onRewarded: " + adName);
                }
                // The payload is {"rewardType": type, "rewardAmount": amount}; a failed put leaves
                // the JSON partial but still sends it.
                JSONObject json = new JSONObject();
                try {
                    json.put("rewardType",rewardItem.getType());
                    json.put("rewardAmount",rewardItem.getAmount());
                }catch (Exception e){
                    e.printStackTrace();
                }
                getAdCallback().adCallback(2,adName,"onRewarded",json);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if(isDebug()) {
                    Log.d(TAG, "onRewardedVideoAdLeftApplication: " + adName);
                }
                getAdCallback().adCallback(2,adName,"onRewardedVideoAdLeftApplication",null);
            }
        });
    }


    /**
     * Same request as the AdBase version: a fresh builder passed through the debug decoration.
     */
    @Override
    protected AdRequest getAdRequest() {
        // add debug mode.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder = decorateDebugMode(builder);

        return builder.build();
    }

    public void loadAd(){
        adRequest = getAdRequest();
        // The stored unit ID goes with each load, since the ad object was never given one.
        getRewardedVideoAd().loadAd(getAdUnitId(), adRequest);
        // Reported after the load is issued; onRewardedVideoAdLoaded or the failure event comes
        // later.
        startLoadAd(2,adName);
    }

    /**
     * These forward the owner's lifecycle to the ad with the context it runs in; after onDestroy
     * this wrapper should not be loaded again.
     */
    public void onPause(Context context){
        getRewardedVideoAd().pause(context);
    }

    public void onResume(Context context){
        getRewardedVideoAd().resume(context);
    }

    public void onDestroy(Context context){
        getRewardedVideoAd().destroy(context);
    }
}
