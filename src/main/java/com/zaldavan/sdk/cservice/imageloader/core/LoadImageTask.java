/*
 * Produces the bitmap for one request on a worker thread. It decodes the file from the disk cache
 * when one exists, and otherwise reads the source stream. For http(s) uris it first saves the
 * image to disk and then decodes from that file. The decode uses the request's target view and
 * expected size, and the outcome is posted to the UI handler as a message carrying the request.
 */
package com.zaldavan.sdk.cservice.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.zaldavan.sdk.cservice.imageloader.ImageLoader;
import com.zaldavan.sdk.cservice.imageloader.disk.LruDiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class LoadImageTask implements Runnable {
    /**
     * ImageLoader's constants, because its handler switches on them.
     */
    public static final int MSG_LOAD_SUCCESS = ImageLoader.MSG_LOAD_SUCCESS;
    public static final int MSG_LOAD_FAIL = ImageLoader.MSG_LOAD_FAIL;
    protected Handler mUiHandler;
    protected ImageRequest request;
    private ImageDecorder mImageDecorder;
    private LruDiskCache mDiskCache;

    public LoadImageTask(Context context, ImageRequest request, Handler uiHandler, LruDiskCache diskCache) {
        mUiHandler = uiHandler;
        this.request = request;
        mImageDecorder = new ImageDecorder(context);
        mDiskCache = diskCache;
    }

    @Override
    public void run() {
        final File imageFile = mDiskCache.get(request.getUrl());
        ReentrantLock loadFromUriLock = request.loadFromUriLock;
        // Held around the whole load, so two tasks for the same uri never fetch, save or decode at
        // once; finally releases it even when loading throws.
        loadFromUriLock.lock();
        String imgUri = request.getUrl();
        try {
            Bitmap bitmap = null;
            if (imageFile == null || !imageFile.exists()) {
                InputStream is = mImageDecorder.getImageStream(imgUri);
                // The save consumes the network stream, so decoding reopens the file just written
                // to the disk cache.
                if (imgUri.startsWith("http") || imgUri.startsWith("https")) {
                    saveToDisk(request.getUrl(), is);
                    is = new FileInputStream(mDiskCache.get(imgUri));
                }
                // Non-network uris are decoded straight from the stream that getImageStream
                // opened.
                bitmap = mImageDecorder.decodeByStream(is, buildDecodeParams(request));
            } else {
                bitmap = mImageDecorder.decodeByStream(new FileInputStream(imageFile), buildDecodeParams(request));
            }

            // A null decode result counts as a failure and sends the error message.
            if (bitmap != null) {
                request.setBitmap(bitmap);
                sendSuccessMsg(request);
            } else {
                sendErrorMsg(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMsg(request);
        } finally {
            loadFromUriLock.unlock();
        }
    }

    /**
     * Decodes at full size (inSampleSize 1) for storage; sizing to the view is left to the later
     * decodeByStream call.
     */
    private void saveToDisk(String urlString, InputStream is) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        mDiskCache.save(urlString, bitmap);
    }

    protected void sendSuccessMsg(ImageRequest request) {
        // No target is given here; sendMessage on mUiHandler assigns it, so handleMessage receives
        // the request in obj.
        Message msg = Message.obtain(null, MSG_LOAD_SUCCESS);
        msg.obj = request;
        mUiHandler.sendMessage(msg);
    }

    protected void sendErrorMsg(ImageRequest request) {
        Message msg = Message.obtain(null, MSG_LOAD_FAIL);
        msg.obj = request;
        mUiHandler.sendMessage(msg);
    }

    protected ImageDecorder.ImageDecorderParams buildDecodeParams(ImageRequest request) {
        ImageDecorder.ImageDecorderParams params = new ImageDecorder.ImageDecorderParams();
        //所绑定的Target
        params.imageView = request.getTarget();
        params.expectSize = request.getExpectSize();
        //uri
        params.url = request.getUrl();
        return params;
    }
}
