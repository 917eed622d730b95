/*
 * Stand-in for the Facebook SDK's GraphRequest (a modified build that no registry serves; a sign-in
 * service, not rebuilt): a real HTTP GET of /me to the Graph server whose address the
 * setting facebook.graph.url (a system property) gives, answered on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and uses a plain thread, unlike the SDK's executeAsync, which returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            main.post(() -> callback.onCompleted(response.object, response));
        }).start();
    }

    private GraphResponse execute() {
        // The URL has no Graph API version before /me, which the SDK adds by default.
        Uri.Builder uri = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com") + "/me").buildUpon();
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, parameters.getString(key));
        }
        if (token != null) {
            uri.appendQueryParameter("access_token", token.getToken());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            boolean ok = connection.getResponseCode() < 400;
            JSONObject body = new JSONObject(read(ok ? connection.getInputStream() : connection.getErrorStream()));
            JSONObject error = body.optJSONObject("error");
            return error == null ? new GraphResponse(connection, body, null)
                    : new GraphResponse(connection, null, new FacebookRequestError(error.optInt("code"), error.optString("message")));
        } catch (IOException | JSONException e) {
            return new GraphResponse(connection, null, new FacebookRequestError(-1, e.toString()));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
