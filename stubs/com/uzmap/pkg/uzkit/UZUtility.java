/*
 * Stand-in for the APICloud engine's UZUtility (the engine is not rebuilt): the file helpers that
 * the modules call, on real paths as UZModule.makeRealPath gives them.
 */
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
    private static final String ASSET = "file:///android_asset/";

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    /** Decodes a local image; null when it can't be read. */
    public static Bitmap getLocalImage(String path) {
        try (InputStream in = guessInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens a file path, a file:// URL or an app asset (file:///android_asset/...). */
    public static InputStream guessInputStream(String path) throws IOException {
        if (path.startsWith(ASSET)) {
            return ActivityThread.currentApplication().getAssets().open(path.substring(ASSET.length()));
        }
        return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
    }

    public static String getExternaStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
