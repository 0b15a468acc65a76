/*
 * Thin helpers over the shared ImageLoader instance.
 */
package com.zenlavio.sky.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class UniversalImageLoadTool {

    /**
     * Whether ImageLoader has been set up (CheckImageLoaderConfiguration does that).
     */
    public static boolean checkImageLoader() {
        return ImageLoader.getInstance().isInited();
    }

    /**
     * Loads uri into imageAware, cached in memory and on disc; defaultResId shows while it loads,
     * for an empty uri and when loading fails.
     */
    public static void disPlay(String uri, ImageAware imageAware, int defaultResId) {
        // Builds new options on each call, with the same image for loading, for an empty uri and
        // for failure. ImageLoader throws IllegalStateException when it has not been set up, which
        // checkImageLoader reports beforehand.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageAware, options);
    }
}
