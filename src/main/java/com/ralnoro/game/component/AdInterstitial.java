/*
 * Wraps an AdMob interstitial whose unit ID is fixed at construction, reporting its events to the
 * Advertisement callback with type 1 and its name. loadAd builds a debug-decorated request, starts
 * loading and reports onStartLoad. When the ad is closed it reports the event and reloads at once,
 * so a fresh interstitial is being fetched after each showing.
 */
package com.ralnoro.game.component;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

public class AdInterstitial extends AdBase {
    private static final String TAG = "AdInterstitial";
    private InterstitialAd interstitialAd;
    private String adName;
    private String adUnitId;
    /**
     * Last request built by loadAd.
     */
    private AdRequest adRequest;

    public AdInterstitial(String name, Context context, String unitID) {
        this.adName = name;
        this.adUnitId = unitID;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitID);
        // The listener is attached before any load, so no early event is missed.
        setListener();
    }

    public String getAdName() {
        return adName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    private void setListener(){
        getInterstitialAd().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(isDebug()){
                    Log.d(TAG,String.format("ad finishes loading, name:%s unitId:%s ",adName, adUnitId));
                }
                // Type 1 marks interstitial events in the shared callback.
                getAdCallback().adCallback(1, adName,"onAdLoaded",null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(isDebug()) {
                    Log.d(TAG,String.format("ad request fails, name:%s unitId:%s err:%s",adName, adUnitId, errorCode));
                }
                // The payload is {"errorCode": n}; a failed put is only printed and the callback
                // still fires.
                JSONObject json = new JSONObject();
                try {
                    json.put("errorCode", errorCode);
                }catch (Exception e){
                    e.printStackTrace();
                }
                getAdCallback().adCallback(1, adName,"onAdFailedToLoad",json);
            }

            @Override
            public void onAdOpened() {
                if(isDebug()){
                    Log.d(TAG,String.format("ad is displayed, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(1, adName,"onAdOpened",null);
            }

            @Override
            public void onAdLeftApplication() {
                if(isDebug()) {
                    Log.d(TAG,String.format("the user has left the app, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(1, adName,"onAdLeftApplication",null);
            }

            @Override
            public void onAdClosed() {
                if(isDebug()) {
                    Log.d(TAG,String.format("ad is closed, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(1, adName,"onAdClosed",null);
                // Reload follows the close report, so the receiver sees onAdClosed before the next
                // onStartLoad.
                loadAd();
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
        getInterstitialAd().loadAd(adRequest);
        // Reported after the load is issued; the result comes later through the listener.
        startLoadAd(1,adName);
    }
}
