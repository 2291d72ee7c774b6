/*
 * Player version 3 and minimum supported target version 3, both checked by canGameRun.
 */
package com.ralnoro.game;

public class VersionCode {
    final static int mVersionCode = 3;
    final static int mSupportedMinVersionCode = 3;

    public static int getVersion() {
        return mVersionCode;
    }

    public static int getSupportedMinVersion() {
        return mSupportedMinVersionCode;
    }
}
