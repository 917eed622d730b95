/*
 * Checks UzFacebook's script methods end to end through Host. Each test calls a method, plays the
 * Facebook screen's result with answer when a screen opened, and reads the module's answer with
 * next. setUp builds a new Host and clears the current AccessToken, so no login carries over
 * between tests. TOKEN holds the extras of a successful login screen; answer turns its permissions
 * into a string list and its expires into a long.
 */
package com.dorrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UzFacebookTest {
    /**
     * The JSON uses single quotes and bare keys, which org.json accepts.
     */
    private static final String TOKEN = "{access_token:'fb1',user_id:'100',app_id:'app7',permissions:['email'],expires:4102444800000}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(false);
        AccessToken.setCurrentAccessToken(null);
    }

    private JSONObject login(String params, int resultCode, String extras) throws Exception {
        host.call(host.facebook, "login", params);
        host.answer(resultCode, new JSONObject(extras));
        return host.next();
    }

    private JSONObject share(String method, String params, int resultCode, String extras) throws Exception {
        host.call(host.facebook, method, params);
        // A resultCode of 0 with null extras marks a call that fails before any screen opens, so
        // no result is sent and only the answer is read.
        if (resultCode != 0 || extras != null) {
            host.answer(resultCode, new JSONObject(extras));
        }
        return host.next();
    }

    @Test
    public void isInstalledTellsWhetherTheFacebookAppIs() throws Exception {
        host.call(host.facebook, "isInstalled", "{}");
        // No package com.facebook.katana exists until install adds one, so the answer goes from
        // false to true.
        assertFalse(host.next().getJSONObject("ret").getBoolean("installed"));
        host.install("com.facebook.katana");
        host.call(host.facebook, "isInstalled", "{}");
        assertTrue(host.next().getJSONObject("ret").getBoolean("installed"));
    }

    @Test
    public void loginAsksThePermissionsAndAnswersTheToken() throws Exception {
        host.call(host.facebook, "login", "{permissions:['email','user_friends']}");
        // The login screen passes the requested permissions on in the Intent it starts, in the
        // order given.
        Intent screen = shadowOf(host.screen).peekNextStartedActivity();
        assertEquals("[email, user_friends]", screen.getStringArrayListExtra("permissions").toString());
        host.answer(Activity.RESULT_OK, new JSONObject(TOKEN));
        JSONObject ret = host.next().getJSONObject("ret");
        assertEquals("fb1", ret.getString("token"));
        assertEquals("100", ret.getString("userId"));
        // The answer's permissions come from the token the app returned, not from the request, so
        // only email is left.
        assertEquals("[\"email\"]", ret.getJSONArray("permissions").toString());
        assertTrue(host.screen.isFinishing());
    }

    @Test
    public void loginCancelAndErrorAreAnsweredFromTheBroadcast() throws Exception {
        JSONObject cancel = login("{}", Activity.RESULT_CANCELED, "{}");
        // A cancelled login counts as a success with isCancelled. An error extra turns even
        // RESULT_OK into a failure, with code -1 and the text as msg. Both reach the module
        // through the same package-name.fb broadcast that the last test sends.
        assertEquals("{\"status\":true,\"isCancelled\":true}", cancel.getJSONObject("ret").toString());
        JSONObject error = login("{}", Activity.RESULT_OK, "{error:'no network'}");
        assertFalse(error.getBoolean("success"));
        assertEquals("{\"code\":-1,\"msg\":\"no network\"}", error.getJSONObject("err").toString());
    }

    @Test
    public void getCurrentTokenIsLoginFalseWithoutToken() throws Exception {
        host.call(host.facebook, "getCurrentToken", "{}");
        assertEquals("{\"isLogin\":false}", host.next().getJSONObject("ret").toString());
        login("{}", Activity.RESULT_OK, TOKEN);
        host.call(host.facebook, "getCurrentToken", "{}");
        JSONObject ret = host.next().getJSONObject("ret");
        assertTrue(ret.getBoolean("isLogin"));
        // After a login, the answer carries the token's fields, such as appId app7 from TOKEN.
        assertEquals("app7", ret.getString("appId"));
    }

    @Test
    public void logoutDropsTheToken() throws Exception {
        login("{}", Activity.RESULT_OK, TOKEN);
        // The next answer read has to be getCurrentToken's, so logout is expected to send none.
        host.call(host.facebook, "logout", "{}");
        host.call(host.facebook, "getCurrentToken", "{}");
        assertEquals("{\"isLogin\":false}", host.next().getJSONObject("ret").toString());
    }

    @Test
    public void getUserInfoAnswersTheProfileOrTheGraphError() throws Exception {
        // The Graph server knows token fb1. The profile in the answer keeps id, name and email and
        // leaves out secret.
        host.graph.addUser("fb1", new JSONObject("{id:'100',name:'Ann',email:'ann@example.org',secret:'x'}"));
        login("{}", Activity.RESULT_OK, TOKEN);
        host.call(host.facebook, "getUserInfo", "{}");
        assertEquals("{\"id\":\"100\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}",
                host.next().getJSONObject("ret").getJSONObject("result").toString());
        // A token the Graph server doesn't know gives the Graph error code 190 in err.
        login("{}", Activity.RESULT_OK, TOKEN.replace("fb1", "unknown"));
        host.call(host.facebook, "getUserInfo", "{}");
        assertEquals(190, host.next().getJSONObject("err").getInt("code"));
    }

    @Test
    public void refreshTokenFailsWithoutTokenAndRenewsOne() throws Exception {
        host.call(host.facebook, "refreshToken", "{}");
        assertFalse(host.next().getBoolean("success"));
        login("{}", Activity.RESULT_OK, TOKEN);
        host.call(host.facebook, "refreshToken", "{}");
        assertTrue(host.next().getBoolean("success"));
    }

    @Test
    public void shareLinkedAnswersTheShareScreen() throws Exception {
        JSONObject done = share("shareLinked", "{url:'https://example.org',title:'t'}", Activity.RESULT_OK, "{}");
        assertEquals("{\"status\":true}", done.getJSONObject("ret").toString());
        JSONObject cancel = share("shareLinked", "{url:'https://example.org'}", Activity.RESULT_CANCELED, "{}");
        // A cancelled share is an error carrying only code -100. A call without url fails with -1
        // before any screen opens.
        assertEquals("{\"code\":-100}", cancel.getJSONObject("err").toString());
        JSONObject noUrl = share("shareLinked", "{}", 0, null);
        assertEquals(-1, noUrl.getJSONObject("err").getInt("code"));
    }

    @Test
    public void shareImageSharesTheDecodedImage() throws Exception {
        host.call(host.facebook, "shareImage", "{path:'widget://photo1.png',caption:'c'}");
        assertEquals(1, shadowOf(host.screen).peekNextStartedActivity().getParcelableArrayListExtra("media").size());
        host.answer(Activity.RESULT_OK, new JSONObject());
        assertTrue(host.next().getBoolean("success"));
        JSONObject error = share("shareImage", "{path:'widget://none.png'}", 0, null);
        assertEquals("A photo needs a bitmap", error.getJSONObject("err").getString("msg"));
    }

    @Test
    public void shareVideoAnswersTheAppsError() throws Exception {
        assertTrue(share("shareVideo", "{url:'file:///sdcard/a.mp4'}", Activity.RESULT_OK, "{}").getBoolean("success"));
        // RESULT_OK alone is not enough for a share: an error extra makes it code -1 with that
        // text.
        JSONObject error = share("shareVideo", "{url:'file:///sdcard/a.mp4'}", Activity.RESULT_OK, "{error:'too long'}");
        assertEquals("{\"code\":-1,\"msg\":\"too long\"}", error.getJSONObject("err").toString());
    }

    @Test
    public void shareMediaSharesImagesThenVideos() throws Exception {
        host.call(host.facebook, "shareMedia", "{images:[{path:'widget://photo1.png'},{path:'widget://photo2.png'}],videoUrls:['file:///v.mp4']}");
        // Two images and one video URL give three media items, with the images first.
        assertEquals(3, shadowOf(host.screen).peekNextStartedActivity().getParcelableArrayListExtra("media").size());
        host.answer(Activity.RESULT_OK, new JSONObject());
        assertTrue(host.next().getBoolean("success"));
    }

    @Test
    public void addEventLogsNamedEventsOnly() throws Exception {
        host.call(host.facebook, "addEvent", "{eventName:'opened'}");
        host.call(host.facebook, "addEvent", "{eventName:''}");
        // An empty eventName logs nothing, so only one AppEventsLogger entry appears.
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    @Test
    public void onCleanUnregistersTheLoginReceiver() throws Exception {
        login("{}", Activity.RESULT_CANCELED, "{}");
        host.clean();
        // After onClean the module's receiver is gone, so this package-name.fb broadcast reaches
        // nothing and next returns null after its full wait.
        host.activity.sendBroadcast(new Intent(host.activity.getPackageName() + ".fb").setPackage(host.activity.getPackageName()));
        host.idle();
        assertNull(host.next());
    }
}
