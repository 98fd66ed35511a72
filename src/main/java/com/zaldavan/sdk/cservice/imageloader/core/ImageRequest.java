package com.zaldavan.sdk.cservice.imageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaldavan.sdk.cservice.imageloader.ImageLoader;
import com.zaldavan.sdk.cservice.imageloader.ImageLoaderConfig;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One picture to load into one image view. A view that was given another picture meanwhile is
 * left alone.
 */
public class ImageRequest {
    private final ImageLoader loader;
    private final String url;
    private final ImageView target;
    private final ImageLoaderConfig config;
    final ReentrantLock loadFromUriLock;
    private final int expectSize;
    private Bitmap bitmap;

    public ImageRequest(ImageLoader loader, String url, ImageView target, ImageLoaderConfig config, ReentrantLock lock) {
        this.loader = loader;
        this.url = url;
        this.target = target;
        this.config = config;
        this.loadFromUriLock = lock;
        this.expectSize = Math.max(target.getWidth(), target.getHeight());
    }

    public String getCacheKey() {
        return url + "@" + getExpectSize();
    }

    public String getUrl() {
        return url;
    }

    public ImageView getTarget() {
        return target;
    }

    /** The longer side of the view when the load was asked for, or 0 while it had no size. */
    public int getExpectSize() {
        return expectSize;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private boolean stillWanted() {
        return getCacheKey().equals(loader.getCancelableRequestDelegate().getCacheKey(target.hashCode()));
    }

    /** Shows the loaded picture if the view still wants it. */
    public boolean setResBitmap() {
        if (bitmap == null || !stillWanted()) {
            return false;
        }
        target.setImageBitmap(bitmap);
        return true;
    }

    public void setErrorImageRes() {
        if (config.mErrorResId != 0 && stillWanted()) {
            target.setImageResource(config.mErrorResId);
        }
    }
}
