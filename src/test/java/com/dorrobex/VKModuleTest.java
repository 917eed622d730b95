/*
 * Checks VKModule's script methods through Host, using a local VK API server that knows token tok1
 * as user 42. setUp calls init with wall and photos, which also points the SDK at that server.
 * init's own answer is still unread, so most tests first drop it with next. The login helper opens
 * the login screen, plays the VK app's result and reads the answer.
 */
package com.dorrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrobex.vk.Utils.MouleUtil;
import com.dorrobex.vk.VKModule;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VKModuleTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(false);
        // The token is registered before init, so any login with tok1 is known to the server as
        // user 42.
        host.vkServer.addToken("tok1", 42);
        host.call(host.vk, "init", "{scope:['wall','photos']}");
    }

    private JSONObject login(int resultCode, String extras) throws Exception {
        host.call(host.vk, "login", "{}");
        host.answer(resultCode, new JSONObject(extras));
        return host.next();
    }

    /** The scope that VkLoginActivity's VK.login asks of the VK login screen. */
    private String loginScope() {
        // A TreeSet sorts the scope names, so the check doesn't depend on the order VK.login puts
        // them in.
        return new TreeSet<>(shadowOf(host.screen).peekNextStartedActivity().getBundleExtra("vk_auth_params")
                .getStringArrayList("vk_app_scope")).toString();
    }

    @Test
    public void testAnswersStatusTrue() throws Exception {
        host.next();
        host.call(host.vk, "test", "{}");
        // The whole answer is compared. err is absent because JSONObject.put with a null value
        // removes the key.
        assertEquals("{\"success\":true,\"ret\":{\"status\":true},\"delete\":true}", host.next().toString());
    }

    @Test
    public void initFillsTheScopeByNameAndInitializesTheSdk() throws Exception {
        assertEquals("{\"status\":true}", host.next().getJSONObject("ret").toString());
        assertEquals(7654321, VK.getAppId(host.activity));
        assertEquals(Arrays.asList(VKScope.WALL, VKScope.PHOTOS), VKModule.scope);
        host.call(host.vk, "login", "{}");
        assertEquals("[PHOTOS, WALL]", loginScope());
        // Unknown names are dropped and repeats are kept, so this list gives FRIENDS twice. With
        // no scope at all, the list is empty and the login screen gets [].
        host.call(host.vk, "init", "{scope:['friends','nonsense','friends']}");
        assertEquals(Arrays.asList(VKScope.FRIENDS, VKScope.FRIENDS), VKModule.scope);
        host.call(host.vk, "init", "{}");
        host.call(host.vk, "login", "{}");
        assertEquals("[]", loginScope());
    }

    @Test
    public void getFingerAnswersTheCertificateFingerprintOrAnError() throws Exception {
        host.next();
        host.call(host.vk, "getFinger", "{}");
        // The app's package has the one signature that Host gave it, so finger holds one entry.
        // Once the package is removed, the lookup fails with finger get error.
        assertEquals(1, host.next().getJSONObject("ret").getJSONArray("finger").length());
        shadowOf(host.activity.getPackageManager()).removePackage(host.activity.getPackageName());
        host.call(host.vk, "getFinger", "{}");
        assertEquals("{\"msg\":\"finger get error\"}", host.next().getJSONObject("err").toString());
    }

    @Test
    public void loginAnswersTheTokenOrTheFailure() throws Exception {
        host.next();
        JSONObject failed = login(Activity.RESULT_CANCELED, "{}");
        // A cancelled login is an error with msg loginFailed and code 1.
        assertEquals("{\"msg\":\"loginFailed\",\"code\":1}", failed.getJSONObject("err").toString());
        // Host.answer sends user_id as a long, and the module answers it back as userId 42.
        JSONObject ret = login(Activity.RESULT_OK, "{access_token:'tok1',user_id:42,email:'a@example.org'}").getJSONObject("ret");
        assertEquals("tok1", ret.getString("accessToken"));
        assertEquals(42, ret.getInt("userId"));
        assertEquals("a@example.org", ret.getString("email"));
        assertTrue(host.screen.isFinishing());
    }

    @Test
    public void isLoggedInAfterLogin() throws Exception {
        host.next();
        host.call(host.vk, "isLoggedIn", "{}");
        assertFalse(host.next().getJSONObject("ret").getBoolean("isLoggedIn"));
        login(Activity.RESULT_OK, "{access_token:'tok1',user_id:42}");
        host.call(host.vk, "isLoggedIn", "{}");
        assertTrue(host.next().getJSONObject("ret").getBoolean("isLoggedIn"));
    }

    @Test
    public void shareUploadsThePhotosAndPostsToTheWall() throws Exception {
        host.next();
        login(Activity.RESULT_OK, "{access_token:'tok1',user_id:42}");
        // ownerId -7 makes a group post, so the attachments name photos of owner -7. The answer's
        // code is the id that wall.post returned.
        host.call(host.vk, "share", "{img:['widget://photo1.png','widget://photo2.png'],text:'hello',ownerId:-7,fromGroup:true}");
        JSONObject ret = host.next().getJSONObject("ret");
        assertEquals("done", ret.getString("type"));
        JSONObject post = host.vkServer.posts.get(0);
        assertEquals(ret.getInt("code"), post.getInt("post_id"));
        assertEquals("{\"post_id\":3,\"owner_id\":-7,\"message\":\"hello\",\"attachments\":\"photo-7_1,photo-7_2\","
                + "\"friends_only\":false,\"from_group\":true}", post.toString());
    }

    @Test
    public void shareWithoutLoginAnswersTheApiErrorAndTokenExpired() throws Exception {
        host.next();
        // The listener answers first, when share meets the missing token, and share's own error
        // answer follows, so answers are read in that order.
        host.call(host.vk, "tokenExpiredListener", "{}");
        host.call(host.vk, "share", "{text:'hello'}");
        assertEquals("{\"action\":\"tokenExpired\",\"status\":true}", host.next().getJSONObject("ret").toString());
        JSONObject error = host.next();
        assertEquals("{\"type\":\"error\"}", error.getJSONObject("ret").toString());
        // The err msg carries the API's error text, while ret keeps only type error.
        assertTrue(error.getJSONObject("err").getString("msg").contains("invalid access_token"));
    }

    @Test
    public void getReadPathReadsFilesAndCopiesAssets() throws Exception {
        assertEquals("/data/a.png", MouleUtil.getReadPath(host.vk, "file:///data/a.png"));
        assertEquals("/data/a.png", MouleUtil.getReadPath(host.vk, "/data/a.png"));
        String copy = MouleUtil.getReadPath(host.vk, host.vk.makeRealPath("widget://photo1.png"));
        assertArrayEquals(host.activity.getAssets().open("widget/photo1.png").readAllBytes(), Files.readAllBytes(Paths.get(copy)));
    }
}
