package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for PictureSelector's image loader hook (the library is not served): the gallery's
 * cells and the preview load pictures through it.
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadGridImage(Context context, String url, ImageView imageView);
}
