/*
 * Stand-in for Facebook's Graph API server (a sign-in service, not rebuilt): GET /me answers the
 * requested fields that it holds for the access token's user, and error 190 with HTTP 400 for an
 * unknown or missing token. The host gives it the profiles, as Facebook holds them.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer extends StandInServer {
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    public GraphServer() throws IOException {
    }

    public void addUser(String accessToken, JSONObject profile) {
        profiles.put(accessToken, profile);
    }

    @Override
    JSONObject answer(String path, Map<String, String> params, byte[] body, String contentType) throws JSONException {
        // The path is ignored, so every path answers as /me would.
        JSONObject profile = profiles.get(String.valueOf(params.get("access_token")));
        if (profile == null) {
            return error("code", 190, "message", "Invalid OAuth access token.");
        }
        JSONObject me = new JSONObject();
        // Without fields only id is given; the Graph API adds name.
        for (String field : params.getOrDefault("fields", "id").split(",")) {
            String name = field.trim().split("[.{]")[0];
            if (profile.has(name)) {
                me.put(name, profile.get(name));
            }
        }
        return me;
    }

    @Override
    int errorStatus() {
        return 400;
    }
}
