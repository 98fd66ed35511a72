/*
 * Adapts the picture picker's ImageEngine to Glide through one shared, stateless instance that
 * createGlideEngine hands out.
 */
package com.zaldavan.sdk.cservice.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture picker's image loading, through Glide.
 */
public class GlideEngine implements ImageEngine {
    /**
     * The private constructor makes this the only instance.
     */
    private static final GlideEngine instance = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // centerCrop fills the grid cell, cutting off whatever overflows instead of leaving empty
        // bands.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
