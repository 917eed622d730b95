/*
 * Builds the JSON answers that modules send back to the script through UZModuleContext, and turns
 * script paths into paths that java.io.File can open. Both success and error go through status(),
 * which copies the given map into a JSONObject and adds the status flag. The delete flag is passed
 * to the context unchanged. getReadPath copies an asset into the cache folder on every call, so
 * for assets the returned path points into the cache folder rather than at the asset.
 */
package com.dorrobex.vk.Utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers to the script: a success is {status:true} with the map's entries, an error is
 * {status:false} with an error object that holds the map's entries or msg.
 */
public class MouleUtil {

    public static void succes(UZModuleContext moduleContext) {
        // An empty map gives a plain {status:true}, with delete true.
        succes(moduleContext, new HashMap(), true);
    }

    public static void succes(UZModuleContext moduleContext, Map map, boolean delete) {
        moduleContext.success(status(true, map), delete);
    }

    public static void error(UZModuleContext moduleContext, String msg) {
        HashMap map = new HashMap();
        map.put("msg", msg);
        error(moduleContext, map, true);
    }

    public static void error(UZModuleContext moduleContext, Map map, boolean delete) {
        // The error's ret is always {status:false} with no other keys; the caller's map goes only
        // into the err object.
        moduleContext.error(status(false, new HashMap()), new JSONObject(map), delete);
    }

    private static JSONObject status(boolean status, Map map) {
        JSONObject ret = new JSONObject(map);
        try {
            // A status key already in the map is overwritten here, since JSONObject.put replaces
            // an existing key.
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A path that java.io.File can read: a file path as it is (without file://); an app asset
     * (file:///android_asset/...) is copied to the module's cache folder and that copy's path is
     * returned.
     */
    public static String getReadPath(UZModule module, String path) {
        String asset = "file:///android_asset/";
        if (!path.startsWith(asset)) {
            return path.startsWith("file://") ? path.substring(7) : path;
        }
        File copy = new File(module.context().getCacheDir(), path.substring(asset.length()));
        copy.getParentFile().mkdirs();
        try {
            InputStream in = UZUtility.guessInputStream(path);
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copy.getPath();
    }
}
