/*
 * Loads an image into an ImageView through one shared loader, trying the memory cache first, then
 * the disk cache, then the source. load shows the placeholder and records the view's latest cache
 * key in the cancel delegate. It returns at once on a memory hit; otherwise a dispatcher thread
 * sends a LoadImageTask to one of the config's two executors, chosen by whether the file is
 * already on disk. The task posts its result to HANDLER, which applies the bitmap or the error
 * image. Requests for the same uri share one lock from uriLocks, so their loads run one at a time.
 */
package com.zaldavan.sdk.cservice.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaldavan.sdk.cservice.imageloader.core.CancelableRequestDelegate;
import com.zaldavan.sdk.cservice.imageloader.core.ImageRequest;
import com.zaldavan.sdk.cservice.imageloader.core.LoadImageTask;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

    private static ImageLoader sInstance;
    private ImageLoaderConfig mLoaderConfig;
    /**
     * Dispatcher pool whose only job is the disk lookup and routing, so the calling thread never
     * touches the disk.
     */
    private Executor mTaskDistribute = Executors.newCachedThreadPool();
    /**
     * Holds one lock per uri string; the keys are weak, so an entry can be dropped once nothing
     * else refers to that string, and a later request then gets a new lock.
     */
    private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();

    public static final int MSG_LOAD_SUCCESS = 0x110;
    public static final int MSG_LOAD_FAIL = 0x111;
    private CancelableRequestDelegate mCancelableRequestDelegate = new CancelableRequestDelegate();

    public void init(ImageLoaderConfig loaderConfig) {
        this.mLoaderConfig = loaderConfig;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    public CancelableRequestDelegate getCancelableRequestDelegate() {
        return mCancelableRequestDelegate;
    }

    public void load(final String uri, final ImageView iv) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // init is optional: when it was never called, the first load builds a default config.
        if (mLoaderConfig == null) {
            mLoaderConfig = ImageLoaderConfig.createDefault(GlobalData.getContext());
        }

        setDefaultImageRes(iv);
        final ImageRequest req = buildImageRequest(uri, iv);
        String cacheKey = req.getCacheKey();
        // A later load for the same view overwrites this entry, so the map holds only the view's
        // latest key.
        mCancelableRequestDelegate.putRequest(iv.hashCode(), cacheKey);

        // A memory hit sets the bitmap on the calling thread and starts no task.
        Bitmap cacheBitmap = mLoaderConfig.mLruCache.get(cacheKey);
        if (cacheBitmap != null) {
            iv.setImageBitmap(cacheBitmap);
            return;
        }
        mTaskDistribute.execute(new Runnable() {
            @Override
            public void run() {
                String imgUri = req.getUrl();
                LoadImageTask loadImageTask = new LoadImageTask(GlobalData.getContext(), req, HANDLER, mLoaderConfig.mDiskCache);

                File image = mLoaderConfig.mDiskCache.get(imgUri);
                boolean isImageCachedOnDisk = image != null && image.exists();

                if (isImageCachedOnDisk) {
                    mLoaderConfig.taskExecutorForCachedImages.execute(loadImageTask);
                } else {
                    mLoaderConfig.taskExecutor.execute(loadImageTask);
                }
            }
        });
    }

    public void stop() {
        if (mLoaderConfig != null) {
            mLoaderConfig.stop();
        }
        mCancelableRequestDelegate.clear();
        uriLocks.clear();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the loader, so
     * getInstance must first run on the main thread for view updates to happen there.
     */
    private Handler HANDLER = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageRequest request = (ImageRequest) msg.obj;
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // The bitmap enters the memory cache only when setResBitmap reports true.
                    if (request.setResBitmap()) {
                        ImageLoader.this.mLoaderConfig.mLruCache.put(request.getCacheKey(), request.getBitmap());
                    }
                    break;
                case MSG_LOAD_FAIL:
                    request.setErrorImageRes();
                    break;
            }
        }
    };

    /**
     * Returns the same lock for the same uri while its entry lives, so tasks for one uri block
     * each other.
     */
    private ReentrantLock getLockForUri(String imageUri) {
        ReentrantLock lock = uriLocks.get(imageUri);
        if (lock == null) {
            lock = new ReentrantLock();
            uriLocks.put(imageUri, lock);
        }
        return lock;
    }

    /**
     * A resource id of 0 means no placeholder, and the view keeps its current image.
     */
    private void setDefaultImageRes(ImageView iv) {
        if (mLoaderConfig.mDefaultResId != 0)
            iv.setImageResource(mLoaderConfig.mDefaultResId);
    }

    private ImageRequest buildImageRequest(String uri, ImageView iv) {
        return new ImageRequest(this, uri, iv, mLoaderConfig, getLockForUri(uri));
    }
}
