/*
 * Stand-in for the Facebook SDK's GraphResponse (a modified build that no registry serves; a sign-in
 * service, not rebuilt): the answer of a Graph request.
 */
package com.facebook;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GraphResponse {
    private final HttpURLConnection connection;
    final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(HttpURLConnection connection, JSONObject object, FacebookRequestError error) {
        this.connection = connection;
        this.object = object;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
