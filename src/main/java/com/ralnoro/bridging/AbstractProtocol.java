package com.ralnoro.bridging;

import android.util.Log;

import org.json.JSONObject;

/**
 * A template based, multi-protocols bridging interface for Android development.
 * It provides a mechanism which manage protocol(request) Observers (Control Unit)
 * to make them easier to plug/unplug into Core to deal with their execution and calling back.
 *
 */
public abstract class AbstractProtocol implements IBridgeObserver {
    protected static final String TAG = AbstractProtocol.class.getSimpleName();

    /**
     * the handle function must implement by subclass.You may use the member 'dataJsonObject' to deal with
     * required protocol data. If the function you want to be executed asynchronous, please use method 'runOnUiThread'--Java Thread
     * or 'runOnGLThread'--Cocos2dx render thread. And in the function 'handleAsynchronous'
     * you could sendCallback information to Cocos2dx.
     *
     * @return The Json formatted string, which would be returned to Cocos2dx.
     */
    protected abstract String handle();

    protected abstract void handleAsynchronous();

    protected static final String RESULT_STRING = "result";
    protected static final String SUCCESS_JSON = "{\"result\" : 0}";
    protected static final String FAILED_JSON = "{\"result\" : -1}";
    protected static final String ERROR_STRING = "error";
    protected static final String CALLBACK_STRING = "callback";

    private String protocolContent;
    private JSONObject dataJsonObject;
    private boolean withCallback;
    private String callbackString;
    private String handleResult;

    protected JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    protected String getProtocolContent() {
        return protocolContent;
    }

    /**
     * What handle() returned for the request that handleAsynchronous is running for.
     */
    protected String getHandleResult() {
        return handleResult;
    }

    /**
     * Does nothing unless the current request named a callback.
     */
    protected void sendCallback(String jsonString) {
        if(withCallback) {
            sendCocos2dxCallback(callbackString, jsonString);
        }
    }

    protected void sendCocos2dxCallback(String callback, String jsonString) {
        if(callback == null || callback.isEmpty()) {
            Log.e(TAG, "sendCocos2dxCallback callback is null");
            return;
        }

        // An empty payload becomes "{}" so the generated script call stays valid.
        if(jsonString == null || jsonString.isEmpty()) jsonString = "{}";
        Bridging.sendToCocos2dx(callback, jsonString);
    }

    /**
     * Resets per-request state because one instance serves every request for its protocol;
     * unparsable content yields an empty object instead of failing.
     */
    protected void beforeHandle(String requestContent) {
        withCallback = false;
        callbackString = null;
        protocolContent = requestContent;
        try {
            dataJsonObject = new JSONObject(this.getProtocolContent());
        } catch (Exception e) {
            e.printStackTrace();
            dataJsonObject = new JSONObject();
        }
    }

    @Override
    public synchronized String handleProtocol(String requestContent) {
        try {
            beforeHandle(requestContent);
            String result = handle();

            // The callback is read after handle() runs, so handle() always sees withCallback
            // false.
            if (getDataJsonObject().has(CALLBACK_STRING)) {
                withCallback = true;
                callbackString = getDataJsonObject().getString(CALLBACK_STRING);
                final String content = protocolContent;
                final JSONObject data = dataJsonObject;
                final String callback = callbackString;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A later request may have replaced the fields by now, so this
                                // request's own are put back first.
                                synchronized (AbstractProtocol.this) {
                                    protocolContent = content;
                                    dataJsonObject = data;
                                    withCallback = true;
                                    callbackString = callback;
                                    handleResult = result;
                                    AbstractProtocol.this.handleAsynchronous();
                                }
                            }
                        });
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FAILED_JSON;
    }

    protected void runOnUiThread(Runnable runnable) {
        Bridging.runOnUiThread(runnable);
    }

    protected void runOnGLThread(Runnable runnable) {
        Bridging.runOnGLThread(runnable);
    }
}
