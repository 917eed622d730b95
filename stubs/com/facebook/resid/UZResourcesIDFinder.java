/*
 * Stand-in for the Facebook SDK's UZResourcesIDFinder (a modified build that no registry serves; a sign-in
 * service, not rebuilt): keeps the context it is given.
 */
package com.facebook.resid;

import android.content.Context;

public class UZResourcesIDFinder {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }
}
