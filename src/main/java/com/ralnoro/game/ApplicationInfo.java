/*
 * Caches the package name, version name, application label and version code read from the package
 * manager when initialize runs. Before initialize, the getters return null or 0. Any failed lookup
 * falls back to "1.0", 1 or an empty string, so initialize itself does not throw on lookup errors.
 */
package com.ralnoro.game;

import android.app.Activity;

public class ApplicationInfo {
    private static String packageName;
    private static String versionName;
    private static String appName;
    private static int versionCode;

    public static void initialize(Activity activity) {
        packageName = getPackageName(activity);
        versionName = getVersionName(activity);
        appName = getApplicationName(activity);
        versionCode = getVersionCode(activity);
    }

    public static String getApplicationName() {
        return appName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getVersionName() {
       return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static boolean isDebugVersion() {
        // True when the version name holds a lowercase t anywhere: "1.2t" gives true, "1.2" false,
        // and null before initialize gives false.
        return versionName != null && versionName.contains("t");
    }

    private static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    private static String getPackageName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getApplicationName(Activity activity) {
        try {
            // The label comes from the manifest via loadLabel, so it can be a localized string
            // rather than the package name.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.loadLabel(activity.getPackageManager()).toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
