/*
 * Base activity for the game player that keeps the running game's path, package, target version,
 * language, entry file and start function in static fields, so other code can read them without an
 * instance. onCreate records the device language, caches application info and creates the bridge
 * singleton so observers can register. onStart marks a game as running, and onDestroy clears that
 * flag and the bridge only if this activity is still the current Cocos context.
 */
package com.ralnoro.game;

import android.content.Context;
import android.os.Bundle;

import com.ralnoro.bridging.BridgeSubject;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;

public class BaseGamePlayerActivity extends AppActivity {

    protected static String sRunningGamePath;
    protected static String sRunningGamePackageName;
    protected static int runningGameTargetVersion;
    protected static boolean sIsGameRunning;
    protected static String sLanguage;
    protected static String sGameEntranceFile;
    protected static String sGameStartFunction;

    public static String getRunningGamePath() {
        return sRunningGamePath;
    }

    protected static void setRunningGamePath(String runningGamePath) {
        BaseGamePlayerActivity.sRunningGamePath = runningGamePath;
    }

    public static boolean isGameRunning() {
        return sIsGameRunning;
    }

    /**
     * Returns -1 when the target is below the supported minimum, 1 when it is newer than this
     * player, otherwise 0; with both limits at 3, target 2 gives -1, 4 gives 1 and 3 gives 0.
     */
    public static int canGameRun(final int targetVersionCode) {
        if(targetVersionCode < VersionCode.getSupportedMinVersion()) {
            return -1;
        } else if(targetVersionCode > VersionCode.getVersion()) {
            return 1;
        }
        return 0;
    }

    public static String getRunningGamePackageName() {
        return sRunningGamePackageName;
    }

    protected static void setRunningGamePackageName(String runningGamePackageName) {
        BaseGamePlayerActivity.sRunningGamePackageName = runningGamePackageName;
    }

    public static int getRunningGameTargetVersion() {
        return runningGameTargetVersion;
    }

    protected static void setRunningGameTargetVersion(int targetVersionCode) {
        runningGameTargetVersion = targetVersionCode;
    }

    public static String getRunningLanguage() {
        // Defaults to "en" until setRunningLanguage has run.
        if(sLanguage == null) return "en";
        return sLanguage;
    }

    public static void setRunningLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Joins language and country with a hyphen: English in the US becomes "en-US", and a
        // locale with no country gives "en-".
        sLanguage = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }

    public static String getGameEntranceFile() {
        return sGameEntranceFile;
    }

    public static void setGameEntranceFile(String gameEntranceJsFile) {
        BaseGamePlayerActivity.sGameEntranceFile = gameEntranceJsFile;
    }

    public static String getGameStartFunction() {
        return sGameStartFunction;
    }

    public static void setGameStartFunction(String gameStartFunction) {
        BaseGamePlayerActivity.sGameStartFunction = gameStartFunction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the Cocos activity and its context exist before the bridge
        // and application info are set up.
        super.onCreate(savedInstanceState);
        setRunningLanguage(this);
        ApplicationInfo.initialize(this);
        BridgeSubject.getInstance();//Init bridge instance.
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start; only onDestroy sets it back to false.
        sIsGameRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all registered observers along with the activity, unless a newer player has
        // replaced this one and registered its own.
        if(getContext() == this) {
            sIsGameRunning = false;
            BridgeSubject.Dispose();
        }
    }
}
