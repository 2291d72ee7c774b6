/*
 * Registers an activity-create hook that puts up the launch image. On a request it posts removal
 * of that image to the UI thread and answers success at once. The asynchronous path only sends
 * success and never touches the image.
 */
package com.ralnoro.game.protocol;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.arfun.UnityPlayerActivity;
import com.ralnoro.util.Lifecycle;
import com.ralnoro.util.Proxy;

/**
 * The player shows its launch image when it is created; the script's first scene removes it.
 */
public class ApplicationSceneFirst extends AbstractProtocol {
    private final UnityPlayerActivity activity;

    public ApplicationSceneFirst() {
        activity = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
        Lifecycle.getInstance().getCallback(activity).addCreate((created, savedInstanceState) -> activity.createLaunchImage());
    }

    @Override
    protected String handle() {
        runOnUiThread(activity::removeLauncherImage);
        return SUCCESS_JSON;
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(SUCCESS_JSON);
    }

    @Override
    public String getProtocolName() {
        return "ApplicationSceneFirst";
    }
}
