/*
 * Reads a JSON script, gives the VK server its tokens (each name mapped to a user id) and the
 * Graph server its profiles, then plays the script's steps in order through one Host. Each step
 * first acts: a module call, an answer to the open screen, an app install or a clean-up. It then
 * reads as many answers as its answers count says, so a count that is too high waits up to ten
 * seconds per missing answer in Host.next. At the end it prints the posts the VK server received
 * and stops both servers.
 */
package com.dorrobex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example, not a test: runs a script of steps (-Dscript, example/script.json by default) as the
 * APICloud engine and the device would, under Robolectric, and prints every answer.
 * Steps: {call:"vk.method"|"facebook.method", params}, {answer:{resultCode, extras}} to the screen
 * that a module started, {install:package}, {clean:true}; each waits for the "answers" it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        String path = System.getProperty("script", "example/script.json");
        JSONObject script = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Host host = new Host(true);
        JSONObject tokens = script.getJSONObject("vkTokens");
        for (Iterator<String> keys = tokens.keys(); keys.hasNext(); ) {
            String token = keys.next();
            host.vkServer.addToken(token, tokens.getInt(token));
        }
        JSONObject profiles = script.getJSONObject("facebookProfiles");
        for (Iterator<String> keys = profiles.keys(); keys.hasNext(); ) {
            String token = keys.next();
            host.graph.addUser(token, profiles.getJSONObject(token));
        }
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("step " + step);
            if (step.has("call")) {
                // vk.share splits into vk and share; any prefix other than vk goes to the facebook
                // module.
                String[] call = step.getString("call").split("\\.");
                host.call(call[0].equals("vk") ? host.vk : host.facebook, call[1], step.optString("params", "{}"));
            } else if (step.has("answer")) {
                JSONObject answer = step.getJSONObject("answer");
                // A missing extras object becomes an empty one, so the screen gets a result Intent
                // with no extras.
                host.answer(answer.getInt("resultCode"), answer.optJSONObject("extras") == null ? new JSONObject() : answer.getJSONObject("extras"));
            } else if (step.has("install")) {
                host.install(step.getString("install"));
            } else if (step.has("clean")) {
                host.clean();
            }
            for (int n = step.optInt("answers"); n > 0; n--) {
                host.next();
            }
        }
        System.out.println("VK wall: " + host.vkServer.posts);
        host.vkServer.stop();
        host.graph.stop();
    }
}
