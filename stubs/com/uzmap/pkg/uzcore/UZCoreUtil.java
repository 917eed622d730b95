/*
 * Stand-in for the APICloud engine's UZCoreUtil (the engine is not rebuilt): only appExist.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

public class UZCoreUtil {
    /** Whether the app with that package name is installed on the device. */
    public static boolean appExist(String packageName) {
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
