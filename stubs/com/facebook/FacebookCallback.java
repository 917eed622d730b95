/*
 * Stand-in for the Facebook SDK's FacebookCallback (a modified build that no registry serves; a sign-in
 * service, not rebuilt): where a login or share result goes.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
