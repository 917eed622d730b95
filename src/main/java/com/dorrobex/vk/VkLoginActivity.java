/*
 * Short-lived activity that hosts the VK login. onCreate starts login with the scopes stored by
 * VKModule's init. onActivityResult hands the result to the SDK, which calls back with either the
 * token fields or an error code. Those are forwarded to the context saved by VKModule's login, and
 * the activity then finishes.
 */
package com.dorrobex.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrobex.vk.Utils.MouleUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

import java.util.HashMap;

public class VkLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty scope list, including when init was never called, falls back to login without
        // explicit scopes.
        if (VKModule.scope.size()>0) {
            VK.login(this,VKModule.scope);
        }else{
            VK.login(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK.onActivityResult returns false when the result is not a VK login result; only then
        // does super receive it.
        if (!VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken vkAccessToken) {
                // loginResult is null when no login call saved a context, and then nothing is
                // reported.
                if (VKModule.loginResult != null) {
                    HashMap map = new HashMap();
                    map.put("accessToken",vkAccessToken.getAccessToken());
                    map.put("created",vkAccessToken.getCreated());
                    map.put("email",vkAccessToken.getEmail());
                    map.put("phone",vkAccessToken.getPhone());
                    map.put("phoneAccesKey",vkAccessToken.getPhoneAccessKey());
                    map.put("secret",vkAccessToken.getSecret());
                    map.put("userId",vkAccessToken.getUserId());
                    map.put("isValid",vkAccessToken.isValid());
                    MouleUtil.succes(VKModule.loginResult,map,true);
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {
                if (VKModule.loginResult != null) {
                    HashMap map = new HashMap();
                    map.put("code",errorCode);
                    map.put("msg","loginFailed");
                    MouleUtil.error(VKModule.loginResult,map,true);
                }
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Finishes on every result, handled by VK or not, so the activity never stays open after
        // login returns.
        finish();
    }
}
