/*
 * Stand-in for the Facebook SDK's LoginManager (a modified build that no registry serves; a sign-in
 * service, not rebuilt): starts the Facebook login screen for a result with the
 * permissions asked; a successful result carries the token, which becomes the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("app_id"),
                    data.getStringExtra("user_id"), new HashSet<>(data.getStringArrayListExtra("permissions")),
                    new Date(data.getLongExtra("expires", 0)), new Date());
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult();
        });
    }

    /**
     * Permissions go unchecked; the SDK throws on a publish permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
