/*
 * Wraps an AdMob banner view that is added, hidden, to the given frame layout at construction. Its
 * listener forwards each ad event to the Advertisement callback with type 0 and this ad's name.
 * loadAd builds a debug-decorated request, starts loading and reports onStartLoad. setVisibility
 * shows or hides the view and then reports its measured size. Like every AdBase subclass, it needs
 * setAdvertisement before loading or receiving events.
 */
package com.ralnoro.game.component;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class AdBanner extends AdBase {
    private static final String TAG = "AdBanner";
    private String adName;
    private String adUnitId;
    private AdView bannerAdView;
    /**
     * Last request built by loadAd.
     */
    private AdRequest adRequest;

    public AdBanner(String adName, Context context, String unitId, FrameLayout frameLayout) {
        this.adName = adName;
        addBannerView(context, unitId, frameLayout);
    }

    private void addBannerView(Context context, String unitId, FrameLayout frameLayout) {
        this.adUnitId = unitId;
        // Full width of the frame, height left to the ad.
        ViewGroup.LayoutParams lpParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        // Black at alpha 180 of 255, about 70% opaque, behind the ad.
        adView.setBackgroundColor(Color.argb(180,0,0,0));
        frameLayout.addView(adView, lpParams);
        bannerAdView = adView;
        // Starts hidden; only setVisibility shows it.
        bannerAdView.setVisibility(View.GONE);
        setAdListener();
    }

    private void setAdListener() {
        getBannerAdView().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(isDebug()) {
                    Log.d(TAG, String.format("ad finishes loading, name:%s unitId:%s ",adName, adUnitId));
                }
                // Type 0 marks banner events in the shared callback; interstitials use 1 and
                // reward videos 2.
                getAdCallback().adCallback(0,adName,"onAdLoaded",null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(isDebug()) {
                    Log.d(TAG, String.format("ad request fails, name:%s unitId:%s errorCode:%s",adName, adUnitId,errorCode));
                }
                // The payload is {"errorCode": n}; a failed put is only printed and the callback
                // still fires.
                JSONObject json = new JSONObject();
                try {
                    json.put("errorCode",errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getAdCallback().adCallback(0,adName,"onAdFailedToLoad",json);
            }

            @Override
            public void onAdOpened() {
                if(isDebug()) {
                    Log.d(TAG, String.format("ad opens an overlay that, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(0,adName,"onAdOpened",null);
            }

            @Override
            public void onAdLeftApplication() {
                if(isDebug()) {
                    Log.d(TAG, String.format("the user has left the app, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(0,adName,"onAdLeftApplication",null);
            }

            @Override
            public void onAdClosed() {
                if(isDebug()) {
                    Log.d(TAG, String.format("the user is about to return, name:%s unitId:%s ",adName, adUnitId));
                }
                getAdCallback().adCallback(0,adName,"onAdClosed",null);
            }
        });
    }


   /**
    * Visibility is applied at once, but the size is read in a posted runnable so it reflects the
    * view after the change is laid out. The "visible" field carries the View constant (0 VISIBLE,
    * 4 INVISIBLE, 8 GONE).
    */
   public void setVisibility(final int visibility){
       getBannerAdView().setVisibility(visibility);
       getBannerAdView().post(() -> {
           JSONObject json = new JSONObject();
           try {
               json.put("width",getBannerAdView().getWidth());
               json.put("height",getBannerAdView().getHeight());
               json.put("visible",visibility);
           }catch (Exception e){
               e.printStackTrace();
           }
           getAdCallback().adCallback(0,adName,"onAdViewVisible",json);
       });

   }

    public AdView getBannerAdView() {
        return bannerAdView;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdUnitId() {
        return adUnitId;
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

    public void loadAd() {
        adRequest = getAdRequest();
        getBannerAdView().loadAd(adRequest);
        // Reported right after the load is issued; loaded or failed arrives later through the
        // listener.
        startLoadAd(0,adName);

    }

    /**
     * Forwards pause and resume to the AdView; the owner must call these from its own lifecycle.
     */
    public void onPause() {
        getBannerAdView().pause();
    }

    public void onResume() {
        getBannerAdView().resume();
    }

    /**
     * The listener is cleared first so the destroyed view sends no further events; the banner
     * cannot be used after this.
     */
    public void removeSelf(){
        getBannerAdView().setAdListener(null);
        getBannerAdView().destroy();

    }
}
