/*
 * Keeps one IBridgeObserver per protocol name and routes each request to it by that name. A lazily
 * created singleton is shared until Dispose drops it.
 */
package com.ralnoro.bridging;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BridgeSubject implements ISubject<IBridgeObserver> {
    private static final String TAG = BridgeSubject.class.getSimpleName();

    private Map<String, IBridgeObserver> observers;
    private static BridgeSubject mBridgeSubject;

    public BridgeSubject() {
        observers = new HashMap<>();
    }

    @Override
    public void add(IBridgeObserver observer) {
        // The first observer registered for a name wins; later duplicates are ignored with a log.
        if(observers.containsKey(observer.getProtocolName())) {
            Log.d(TAG, "a protocol own listener only one");
            return;
        }
        observers.put(observer.getProtocolName(), observer);
    }

    @Override
    public void remove(IBridgeObserver observer) {
        observers.remove(observer.getProtocolName());
    }

    @Override
    public String notifyObservers(String key, String requestContent) {
        if(!observers.containsKey(key)) {
            // An unknown protocol throws; Bridging.Cocos2dxBridge turns this into FAILED_JSON.
            throw new NullPointerException("not find listener: "+key);
        }
        return observers.get(key).handleProtocol(requestContent);
    }

    static public BridgeSubject getInstance() {
        if(mBridgeSubject == null) mBridgeSubject = new BridgeSubject();
        return mBridgeSubject;
    }

    /**
     * The next getInstance builds an empty map, so observers must register again.
     */
    static public void Dispose() {
        mBridgeSubject = null;
    }
}
