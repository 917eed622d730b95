/*
 * Stand-in for the Facebook SDK's AppEventsLogger (a modified build that no registry serves; a sign-in
 * service, not rebuilt): writes each event to the log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    /**
     * Nothing is uploaded to Facebook, as the SDK would do.
     */
    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", packageName + " event: " + eventName);
    }
}
