/*
 * Stand-in for the APICloud engine's UZWebView (the engine is not rebuilt): the web view that the
 * engine hands to a module's constructor, made in the Activity that the modules run in.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

public class UZWebView extends WebView {
    public UZWebView(Activity activity) {
        super(activity);
    }
}
