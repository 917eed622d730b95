/*
 * Script-callable bridge to the VK Android SDK. Each jsmethod_ method receives a UZModuleContext
 * carrying the call's arguments and replies through MouleUtil or the context itself. init turns
 * script scope names into VKScope values in the static scope list and initializes the SDK. login
 * saves its context in loginResult and opens VkLoginActivity, which reads scope and later replies
 * through loginResult, so init must run first or login uses no explicit scope. share posts text
 * and local images through VKWallPostCommand; getFinger returns certificate fingerprints;
 * tokenExpiredListener reports each token expiry.
 */
package com.dorrobex.vk;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorrobex.vk.Utils.LogUtil;
import com.dorrobex.vk.Utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.utils.VKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKModule extends UZModule {
    public VKModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Static so VkLoginActivity can read it without a reference to the module; it holds VKScope
     * values.
     */
    public static List scope = new ArrayList();
    /**
     * Only one pending login is tracked: a second login call replaces the context that the first
     * would have been answered on.
     */
    public static UZModuleContext loginResult;

    public void jsmethod_test(final UZModuleContext moduleContext) {
        MouleUtil.succes(moduleContext);
    }

    public void jsmethod_init(final UZModuleContext moduleContext) {

        //        具体的功能模块:
        //        VKScope.NOTIFY 接收通知
        //        VKScope.FRIENDS 访问朋友
        //        VKScope.PHOTOS 访问照片
        //        VKScope.AUDIO 访问音频
        //        VKScope.VIDEO 访问视频
        //        VKScope.DOCS 访问文档
        //        VKScope.NOTES 访问注释
        //        VKScope.PAGES 访问Wiki页面
        //        VKScope.STATUS 访问状态
        //        VKScope.WALL 访问墙壁阅读
        //        VKScope.GROUPS 访问组
        //        VKScope.MESSAGES 访问高级社交报
        //        VKScope.NOTIFICATIONS 访问通知警报
        //        VKScope.STATS 访问统计数据
        //        VKScope.ADS 访问广告功能
        //        VKScope.OFFLINE 启用离线访问
        //        VKScope.EMAIL 访问用户电子邮件

        JSONArray scopeArr = moduleContext.optJSONArray("scope");
        // Cleared first, so a repeated init replaces the scope set instead of adding to it. A name
        // repeated within one call is added twice.
        scope.clear();
        if (scopeArr != null) {
            for (int i = 0; i < scopeArr.length(); i++) {
                // Each entry must be a JSON string, or the cast throws.
                String sp = (String) scopeArr.opt(i);

                // Names are matched case-sensitively. Anything not listed, such as "Photos", is
                // skipped without error.
                switch (sp) {
                    case "notify":
                        scope.add(VKScope.NOTIFY);
                        break;
                    case "friends":
                        scope.add(VKScope.FRIENDS);
                        break;
                    case "photos":
                        scope.add(VKScope.PHOTOS);
                        break;
                    case "audio":
                        scope.add(VKScope.AUDIO);
                        break;
                    case "video":
                        scope.add(VKScope.VIDEO);
                        break;
                    case "docs":
                        scope.add(VKScope.DOCS);
                        break;
                    case "notes":
                        scope.add(VKScope.NOTES);
                        break;
                    case "pages":
                        scope.add(VKScope.PAGES);
                        break;
                    case "status":
                        scope.add(VKScope.STATUS);
                        break;
                    case "wall":
                        scope.add(VKScope.WALL);
                        break;
                    case "groups":
                        scope.add(VKScope.GROUPS);
                        break;
                    case "messages":
                        scope.add(VKScope.MESSAGES);
                        break;
                    case "notifications":
                        scope.add(VKScope.NOTIFICATIONS);
                        break;
                    case "stats":
                        scope.add(VKScope.STATS);
                        break;
                    case "ads":
                        scope.add(VKScope.ADS);
                        break;
                    case "offline":
                        scope.add(VKScope.OFFLINE);
                        break;
                    case "email":
                        scope.add(VKScope.EMAIL);
                        break;
                    case "market":
                        scope.add(VKScope.MARKET);
                        break;
                }
            }
        }
        // Runs even when no scope array was passed, which leaves scope empty.
        VK.initialize(context());
        MouleUtil.succes(moduleContext);
    }

    public void jsmethod_getFinger(final UZModuleContext moduleContext) {
        // Fingerprints of the certificate that signs this app's package; a null result is reported
        // as an error.
        String[] finger = VKUtils.getCertificateFingerprint(context(),context().getPackageName());
        if(finger == null){
            MouleUtil.error(moduleContext,"finger get error");
            return;
        }
        HashMap map = new HashMap();
        // The JSONArray constructor that takes an array exists from API 19 (KITKAT), so older
        // devices copy the strings one by one. If the constructor throws, the reply still goes
        // out, without a finger key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                JSONArray arr = new JSONArray(finger);
                map.put("finger",arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            JSONArray arr = new JSONArray();
            for (int i = 0; i < finger.length; i++) {
                arr.put(finger[i]);
            }
            map.put("finger",arr);
        }
        MouleUtil.succes(moduleContext,map,true);
    }

    public void jsmethod_login(final UZModuleContext moduleContext) {
        loginResult = moduleContext;
        Intent intent = new Intent(context(), VkLoginActivity.class);
        // Returns at once; the outcome arrives later from VkLoginActivity through loginResult.
        startActivity(intent);
    }

    public void jsmethod_isLoggedIn(final UZModuleContext moduleContext){
        HashMap map = new HashMap();
        map.put("isLoggedIn",VK.isLoggedIn());
        MouleUtil.succes(moduleContext,map,true);
    }

    public void jsmethod_tokenExpiredListener(final UZModuleContext uzModuleContext) {

        // Each call registers another handler, so two calls send two tokenExpired replies per
        // expiry. The context is captured for replies sent long after this call.
        VK.addTokenExpiredHandler(new VKTokenExpiredHandler() {
            @Override
            public void onTokenExpired() {
                HashMap map = new HashMap();
                map.put("action","tokenExpired");
                MouleUtil.succes(uzModuleContext,map,true);
            }
        });
    }
    public void jsmethod_share(final UZModuleContext uzModuleContext){
        JSONArray imgs = uzModuleContext.optJSONArray("img");
        List<Uri> imgsUri = new ArrayList<>();
        if (imgs != null) {
            for (int i = 0; i < imgs.length(); i++) {
                // Each img entry must be a string. It passes through makeRealPath, then
                // MouleUtil.getReadPath, and UZUtility.getUriForFile turns the resulting file into
                // the Uri given to the command.
                File content = new File( MouleUtil.getReadPath(this, makeRealPath((String) imgs.opt(i))));
                imgsUri.add( UZUtility.getUriForFile(context(),content));
            }
        }
        String text = uzModuleContext.optString("text");
        // A missing ownerId defaults to 0, and friendsOnly and fromGroup default to false; all are
        // passed to VKWallPostCommand as given.
        int ownerId = uzModuleContext.optInt("ownerId",0);
        boolean friendsOnly = uzModuleContext.optBoolean("friendsOnly",false);
        boolean fromGroup = uzModuleContext.optBoolean("fromGroup",false);
        LogUtil.logi("devon vk share text - " + text);
        LogUtil.logi("devon vk share photos - " + imgsUri);
        // The callback answers with success and the new post id, or with fail and the exception.
        VK.execute(new VKWallPostCommand(text,imgsUri,ownerId,friendsOnly,fromGroup), new VKApiCallback<Integer>() {
            @Override
            public void success(Integer postId) {
                HashMap map = new HashMap();
                map.put("type","done");
                // The post id is returned under "code", next to type "done".
                map.put("code",postId);
                MouleUtil.succes(uzModuleContext,map,false);
            }

            @Override
            public void fail(Exception e) {
                // The failure reply splits its payload: type "error" goes in data and the
                // exception message goes in msg.
                JSONObject data = new JSONObject();
                JSONObject msg = new JSONObject();
                try{
                    data.put("type","error");
                    msg.put("msg",e.getMessage());
                }catch (JSONException e2){
                    e2.printStackTrace();
                }
                uzModuleContext.error(data,msg,false);
            }
        });
    }

}
