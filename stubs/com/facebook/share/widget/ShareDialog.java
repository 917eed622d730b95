/*
 * Stand-in for the Facebook SDK's ShareDialog (a modified build that no registry serves; a sign-in
 * service, not rebuilt): starts the Facebook share screen for a result with the content;
 * content it cannot carry goes to the callback's onError at once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareContent content) {
        try {
            // Always starts this one screen, with no web dialog fallback when the Facebook app is
            // missing, as the SDK has.
            activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.toBundle()), REQUEST_CODE);
        } catch (FacebookException e) {
            callback.onError(e);
        }
    }
}
