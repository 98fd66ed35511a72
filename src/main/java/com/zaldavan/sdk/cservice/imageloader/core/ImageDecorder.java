package com.zaldavan.sdk.cservice.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a picture (http(s) URL, content URI or file path) and decodes it no larger than needed.
 */
public class ImageDecorder {
    private final Context context;

    public ImageDecorder(Context context) {
        this.context = context;
    }

    public InputStream getImageStream(String uri) throws Exception {
        if (uri.startsWith("http")) {
            return new URL(uri).openStream();
        }
        if (uri.startsWith("content://") || uri.startsWith("file://")) {
            return context.getContentResolver().openInputStream(Uri.parse(uri));
        }
        return new FileInputStream(uri);
    }

    /** Decodes the stream, scaled down by powers of two to about the expected size. */
    public Bitmap decodeByStream(InputStream is, ImageDecorderParams params) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = is.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (params.expectSize > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= params.expectSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static class ImageDecorderParams {
        public ImageView imageView;
        /** The longer side wanted, in pixels; 0 for the full size. */
        public int expectSize;
        public String url;
    }
}
