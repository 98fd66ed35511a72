/*
 * Downloads a remote image into Glide's disk cache without decoding or scaling it, and returns the
 * cached file once the download finishes. Any failure is printed and null is returned.
 */
package com.luck.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * @description: 远程图片下载，不会对图片进行解码和缩放
 */

public class GlideFileDownloader {
    /**
     * 下载图片文件对象
     *
     * @param context
     * @param url
     * @return File
     */
    public static File downloadFile(Context context, String url) {
        try {
            FutureTarget<File> futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit();
            // FutureTarget.get blocks, and Glide rejects it on the main thread, so these methods
            // must be called from a background thread.
            return futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 下载图片，不对图片进行压缩
     * @param context
     * @param url
     * @return File
     */
    public static File downloadFileOriginal(Context context, String url) {
        try {
            FutureTarget<File> futureTarget = Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // The same download through the older request form, with original-size bounds.
            return futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
