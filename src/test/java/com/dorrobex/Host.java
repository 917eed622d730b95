/*
 * Drives the VK and Facebook modules the way the engine and Android would, all on Robolectric's
 * main looper. call invokes a jsmethod_ by reflection with a context whose callback records each
 * answer in answers. It then starts any Activity the module asked for and keeps it in screen, so
 * answer must come after a call that opened a screen. next hands out the recorded answers in order
 * through the read cursor, idling the looper while it waits. The constructor points the Facebook
 * Graph URL at the local server; VK is pointed at its server only after a vk.init call.
 */
package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dorrobex.uzfacebook.UzFacebook;
import com.dorrobex.vk.VKModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiConfig;
import com.vk.api.sdk.VKOkHttpProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.LazyKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import standin.GraphServer;
import standin.VkApiServer;

/**
 * The engine's and the device's part, under Robolectric: the Activity and UZWebView that the
 * modules run in, their script calls, the screens they start, and the answers that the VK or
 * Facebook app gives those screens. The stand-in servers run on this machine.
 */
public class Host {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final VKModule vk;
    public final UzFacebook facebook;
    public final VkApiServer vkServer = new VkApiServer();
    public final GraphServer graph = new GraphServer();
    /** Every answer: {success, ret, err, delete}. */
    public final List<JSONObject> answers = new ArrayList<>();
    /**
     * The Activity started by the latest call that started one; answer sends its result to this
     * screen.
     */
    public Activity screen;
    private final boolean print;
    /**
     * How many of the recorded answers next has already returned.
     */
    private int read;

    public Host(boolean print) throws Exception {
        this.print = print;
        UZWebView webView = new UZWebView(activity);
        vk = new VKModule(webView);
        facebook = new UzFacebook(webView);
        // Gives the app's own package a signing certificate, so code that reads the app's
        // signatures finds exactly one.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c5")};
        System.setProperty("facebook.graph.url", graph.url());
    }

    /** module.method(params) as the engine calls it; the screen it starts is started, as Android does. */
    public void call(UZModule module, String method, String params) throws Exception {
        Method jsmethod = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
        // Earlier started activities are dropped so that the check below sees only the one this
        // call starts.
        shadowOf(activity).clearNextStartedActivities();
        jsmethod.invoke(module, new UZModuleContext(new JSONObject(params), (success, ret, err, delete) -> {
            try {
                JSONObject answer = new JSONObject().put("success", success).put("ret", ret).put("err", err).put("delete", delete);
                answers.add(answer);
                if (print) {
                    System.out.println("  answer: " + answer);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }));
        // pointVk copies VK.apiManager's current config, so it runs only once init has run.
        if (module == vk && method.equals("init")) {
            pointVk();
        }
        // Idling runs everything the call posted to the main looper before looking for a started
        // Activity. It runs again after the screen is set up, so the screen's own startup work
        // finishes too.
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // The screen is built from the Intent's component class together with the Intent
            // itself, so its extras reach onCreate.
            screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        idle();
    }

    /** What the VK or Facebook app answers the screen: a result code and extras (lists as string lists, numbers as longs). */
    public void answer(int resultCode, JSONObject extras) throws JSONException {
        Intent data = new Intent();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // Array elements are read with getString, so a numeric element arrives as text.
            // Booleans and nested objects fall to the last branch and are sent in their string
            // form.
            if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                data.putStringArrayListExtra(key, list);
            } else if (value instanceof Number) {
                data.putExtra(key, ((Number) value).longValue());
            } else {
                data.putExtra(key, String.valueOf(value));
            }
        }
        // The result goes back for the request that the screen itself started, which is what
        // receiveResult matches to deliver onActivityResult.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), resultCode, data);
        idle();
    }

    /** The next answer, waiting for it up to ten seconds; null when none came. */
    public JSONObject next() throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep make up the ten seconds. The sleep lets
        // answers that come from other threads arrive.
        for (int i = 0; i < 1000 && read >= answers.size(); i++) {
            idle();
            Thread.sleep(10);
        }
        return read < answers.size() ? answers.get(read++) : null;
    }

    /** The engine's onClean, when the page that holds the modules goes away. */
    public void clean() throws Exception {
        // The method is looked up on UZModule with getDeclaredMethod and made accessible, and
        // invoking it dispatches to whatever each module overrides.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(vk);
        onClean.invoke(facebook);
        idle();
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is set, which is enough for lookups by name, as the isInstalled
        // test does with com.facebook.katana.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    public void idle() {
        // Runs every task queued on the paused main looper, including activity results and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The setting that points the VK SDK at the API server on this machine, over plain http. */
    private void pointVk() {
        VKOkHttpProvider.DefaultProvider http = new VKOkHttpProvider.DefaultProvider();
        // The interceptor rewrites every request's scheme to http, so the SDK's https URLs reach
        // the local server.
        http.updateClient(builder -> builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").build()).build())));
        VKApiConfig c = VK.apiManager.getConfig();
        // Every field is copied from the current config except the HTTP provider and the host,
        // which becomes vkServer.host(). The arguments must stay in the order VKApiConfig.copy
        // declares them.
        VK.setConfig(c.copy(c.getContext(), c.getAppId(), c.getValidationHandler(), c.getDeviceId(), c.getVersion(), http,
                c.getDefaultTimeoutMs(), c.getPostRequestsTimeout(), c.getLogger(), c.getAccessToken(), c.getSecret(),
                c.getLogFilterCredentials(), c.getDebugCycleCalls(), c.getCallsPerSecondLimit(),
                LazyKt.lazyOf(vkServer.host()), c.getLang(), c.getKeyValueStorage()));
    }
}
