/*
 * Static look-ups through GankApplication.getContext(): asset text, resource ids by name, and the
 * screen size.
 */
package com.zenlavio.sky.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenlavio.sky.GankApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource and screen look-ups through the application context, so they work only after
 * GankApplication.onCreate.
 */
public class WindowUtils {

    /**
     * The whole assets file as UTF-8 text, or "" when it can't be read.
     */
    public static String getAssetsFileContent(String fileName) {
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream in = GankApplication.getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded once at the end, so a multi-byte character split across two 4096-byte reads
            // is not broken.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 0 when no string of that name exists.
     */
    public static int getStringResId(String name) {
        return getResId(name, "string");
    }

    /**
     * 0 when no drawable of that name exists.
     */
    public static int getDrawableResId(String name) {
        return getResId(name, "drawable");
    }

    private static int getResId(String name, String type) {
        Context context = GankApplication.getContext();
        // getIdentifier searches by name at run time, which is slower than an R constant; names
        // are looked up in this app's package only.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthAndHeight() {
        DisplayMetrics metrics = GankApplication.getContext().getResources().getDisplayMetrics();
        // Follows the current orientation: a 1080x1920 portrait screen gives {1920, 1080} once
        // turned to landscape.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
