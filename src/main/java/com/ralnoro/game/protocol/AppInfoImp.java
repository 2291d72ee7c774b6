/*
 * Answers a script request with result 0 plus this app's package name, display name, version name
 * and version code in one JSON string, for both direct and asynchronous calls.
 */
package com.ralnoro.game.protocol;

import com.ralnoro.bridging.AbstractProtocol;
import com.ralnoro.game.ApplicationInfo;
import com.ralnoro.util.Json;

public class AppInfoImp extends AbstractProtocol {

    @Override
    protected String handle() {
        return new Json()
                .put(RESULT_STRING, 0)
                .put("packageName", ApplicationInfo.getPackageName())
                .put("appName", ApplicationInfo.getApplicationName())
                .put("versionName", ApplicationInfo.getVersionName())
                .put("versionCode", ApplicationInfo.getVersionCode())
                .toString();
    }

    @Override
    protected void handleAsynchronous() {
        sendCallback(handle());
    }

    @Override
    public String getProtocolName() {
        return "AppInfo";
    }
}
