/*
 * Supplies the picture library with local file paths: onCachePath asks GlideFileDownloader for the
 * file behind a URL and returns its absolute path, or an empty string when no file comes back.
 */
package com.zaldavan.sdk.cservice.glide;

import android.content.Context;

import com.luck.glide.GlideFileDownloader;
import com.luck.picture.lib.engine.CacheResourcesEngine;

import java.io.File;

/**
 * Singleton cache engine that resolves the local cache file of a resource.
 */
public class GlideCacheEngine implements CacheResourcesEngine {
    private final static int GLIDE_VERSION = 4;
    private static GlideCacheEngine instance;

    @Override
    public String onCachePath(Context context, String url) {
        File cacheFile;
        // GLIDE_VERSION is fixed at 4, so this branch always runs.
        if (GLIDE_VERSION == 4) {
            cacheFile = GlideFileDownloader.downloadFile(context, url);
            if (cacheFile != null) {
                return cacheFile.getAbsolutePath();
            }
        }
        return "";
    }

    private GlideCacheEngine() {
    }

    public static GlideCacheEngine createCacheEngine() {
        // Double-checked creation: the lock is taken only while no instance exists yet, and the
        // private constructor leaves this method as the only way to get one.
        if (instance == null) {
            synchronized (GlideCacheEngine.class) {
                if (instance == null) {
                    instance = new GlideCacheEngine();
                }
            }
        }
        return instance;
    }

}
