/*
 * Stand-in for the Facebook SDK's FacebookSdk (a modified build that no registry serves; a sign-in
 * service, not rebuilt): keeps the context it is given.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    /**
     * The SDK's sdkInitialize also loads the app's settings, such as its application ID.
     */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
