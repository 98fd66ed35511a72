package com.zaldavan.sdk.cservice.imageloader.disk;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Downloaded pictures in the app's cache folder, one file per URL; past the size limit the
 * least recently used are removed.
 */
public class LruDiskCache {
    private static final long MAX_BYTES = 20L * 1024 * 1024;
    private final File dir;

    public LruDiskCache(Context context) {
        dir = new File(context.getCacheDir(), "css_images");
        dir.mkdirs();
    }

    private File file(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /** The cached file of the URL, or null. */
    public File get(String url) {
        File file = file(url);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public void save(String url, Bitmap bitmap) throws Exception {
        FileOutputStream out = new FileOutputStream(file(url));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        File[] files = dir.listFiles();
        // newest first: the oldest files beyond the limit go
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > MAX_BYTES) {
                f.delete();
            }
        }
    }
}
