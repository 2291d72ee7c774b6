package com.ralnoro.game.protocol;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.ApplicationInfo;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.util.Json;

/**
 * Tells the script whether a game built for the requested target version can run in this player.
 */
public class InitImp extends AbstractProtocol {

    @Override
    protected String handle() {
        // A missing targetVersion reads as 0.
        int targetVersion = getDataJsonObject().optInt("targetVersion");
        return new Json()
                .put(RESULT_STRING, BaseGamePlayerActivity.canGameRun(targetVersion))
                .put("language", BaseGamePlayerActivity.getRunningLanguage())
                .put("debug", ApplicationInfo.isDebugVersion())
                .toString();
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(handle());
    }

    @Override
    public String getProtocolName() {
        return "Init";
    }
}
