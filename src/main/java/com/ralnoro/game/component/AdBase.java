/*
 * Shared base for the ad wrappers, holding the Advertisement set through setAdvertisement and
 * routing callbacks, the debug flag and request decoration through it. Every helper dereferences
 * that field, so setAdvertisement must be called before any load or listener event.
 */
package com.ralnoro.game.component;

import com.google.android.gms.ads.AdRequest;

public class AdBase {
    private Advertisement advertisement;

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    private Advertisement getAdvertisement() {
        return advertisement;
    }

    /**
     * Sends the onStartLoad event with no payload for the given type and name.
     */
    protected void startLoadAd(int type,String name){
        getAdvertisement().getAdCallback().adCallback(type, name,"onStartLoad",null);
    }

    protected AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return getAdvertisement().decorateDebugMode(builder).build();
    }

    protected Advertisement.IAdCallback getAdCallback(){
        return getAdvertisement().getAdCallback();
    }

    protected boolean isDebug(){
        return getAdvertisement().isDebug();
    }

    protected AdRequest.Builder decorateDebugMode(AdRequest.Builder builder){
        return getAdvertisement().decorateDebugMode(builder);
    }
}
