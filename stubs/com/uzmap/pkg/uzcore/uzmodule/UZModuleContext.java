/*
 * Stand-in for the APICloud engine's UZModuleContext (the engine is not rebuilt): one script call,
 * its JSON parameters and the answer to the script's callback, handed to the host's Callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {
    /** Where the engine hands an answer on to the script: err is null on success. */
    public interface Callback {
        void answer(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return params.optBoolean(key, defaultValue);
    }

    public JSONArray optJSONArray(String key) {
        return params.optJSONArray(key);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.answer(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.answer(false, ret, err, delete);
    }
}
