/*
 * Stand-in for the APICloud engine's UZModule (the engine is not rebuilt): the base of a plug-in
 * module, with the members that the modules call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /** The Activity that the module runs in. */
    public Activity context() {
        return (Activity) webView.getContext();
    }

    /**
     * Turns the engine's path schemes into real paths: widget:// is the app's packaged widget
     * asset, fs:// and cache:// are under the app's files and cache folders; anything else stays.
     */
    public String makeRealPath(String path) {
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring(9);
        } else if (path.startsWith("fs://")) {
            return new File(context().getFilesDir(), path.substring(5)).getPath();
        } else if (path.startsWith("cache://")) {
            return new File(context().getCacheDir(), path.substring(8)).getPath();
        }
        return path;
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }

    /** Called by the engine when the page that holds the module goes away. */
    protected void onClean() {
    }
}
