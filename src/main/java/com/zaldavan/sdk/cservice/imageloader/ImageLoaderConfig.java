/*
 * Holds the loader's settings together with the caches and executors built from them. Builder
 * collects settings, and build fills in whatever was not set. The defaults are a memory LRU cache
 * of one eighth of the maximum heap, a disk cache when enabled, and two fixed pools of three
 * threads. Each pool has its own FIFO or LIFO queue. stop shuts both pools down.
 */
package com.zaldavan.sdk.cservice.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.zaldavan.sdk.cservice.imageloader.core.LIFOLinkedBlockingDeque;
import com.zaldavan.sdk.cservice.imageloader.core.Type;
import com.zaldavan.sdk.cservice.imageloader.disk.LruDiskCache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoaderConfig {

    public int mDefaultResId;
    public int mErrorResId;
    public boolean mDiskCacheEnable;
    public int mMaxMemCacheSize;
    public LruCache<String, Bitmap> mLruCache;
    /**
     * Null when the disk cache is disabled or its construction threw.
     */
    public LruDiskCache mDiskCache;
    public Executor taskExecutor;
    public Executor taskExecutorForCachedImages;

    private ImageLoaderConfig(Builder builder) {
        this.mDefaultResId = builder.mDefaultResId;
        this.mErrorResId = builder.mErrorResId;
        this.mMaxMemCacheSize = builder.mMaxMemCacheSize;
        this.mDiskCacheEnable = builder.mDiskCacheEnable;
        this.mLruCache = builder.mLruCache;
        this.mDiskCache = builder.diskCache;
        this.taskExecutor = builder.taskExecutor;
        this.taskExecutorForCachedImages = builder.taskExecutorForCachedImages;
    }

    public static class Builder {
        private static final int DEFAULT_THREAD_POOL_SIZE = 3;
        private int mMaxMemCacheSize;
        private int mDefaultResId;
        private int mErrorResId;
        private Context context;
        private boolean mDiskCacheEnable = true;
        private Type mType = Type.FIFO;

        private LruCache<String, Bitmap> mLruCache;
        private LruDiskCache diskCache;
        private Executor taskExecutor;
        private Executor taskExecutorForCachedImages;

        /**
         * Keeps the application context, so the config does not hold on to a shorter-lived context
         * that was passed in.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder memCacheSize(int cacheSize) {
            mMaxMemCacheSize = cacheSize;
            return this;
        }

        public Builder errorResId(int resId) {
            mErrorResId = resId;
            return this;
        }

        public Builder defaultResId(int resId) {
            this.mDefaultResId = resId;
            return this;
        }

        public Builder diskCacheEnbled(boolean isEnbled) {
            this.mDiskCacheEnable = isEnbled;
            return this;
        }

        public Builder loadType(Type type) {
            this.mType = type;
            return this;
        }

        /**
         * Every call fills in defaults and builds new executors, so each built config owns its own
         * thread pools.
         */
        public ImageLoaderConfig build() {
            initEmptyFieldsWithDefaultValues();
            return new ImageLoaderConfig(this);
        }

        private void initEmptyFieldsWithDefaultValues() {
            if (mLruCache == null) {
                mLruCache = createDefaultLruCache();
            }
            // If the LruDiskCache constructor throws, the exception is swallowed and diskCache
            // stays null.
            if (mDiskCacheEnable) {
                if (diskCache == null) {
                    try {
                        diskCache = new LruDiskCache(context);
                    } catch (Exception e) {
                    }
                }
            }
            // Each executor has its own queue of the same kind, so cached images do not wait
            // behind network loads. LIFO hands out the newest task first.
            BlockingQueue<Runnable> taskQueue = mType == Type.FIFO ? new LinkedBlockingQueue<Runnable>()
                    : new LIFOLinkedBlockingDeque<Runnable>();
            BlockingQueue<Runnable> cachedTaskQueue = mType == Type.FIFO ? new LinkedBlockingQueue<Runnable>()
                    : new LIFOLinkedBlockingDeque<Runnable>();
            // Core and maximum size are both 3 and the queue is unbounded, so extra tasks wait
            // rather than adding threads: with 5 tasks, 3 run and 2 queue, and with LIFO the newer
            // of the two runs next.
            taskExecutor = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE, 0,
                    TimeUnit.MILLISECONDS, taskQueue);
            taskExecutorForCachedImages = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE,
                    0, TimeUnit.MILLISECONDS, cachedTaskQueue);
        }

        /**
         * Measures the cache in KB: a 256 MB heap gives 268435456 / 8 / 1024 = 32768 KB. A
         * 1000x1000 bitmap with 4000 row bytes costs 4000 * 1000 / 1024 = 3906 KB, while a bitmap
         * under 1 KB costs 0.
         */
        private LruCache createDefaultLruCache() {
            //获取到可用的最大内存
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            //这里缓存内存大小 直接取总的八分之一
            int cacheSize = maxMemory / 8 / 1024;
            return new LruCache<String, Bitmap>(cacheSize) {
                @Override
                //每次存入缓存 会调用sizeOf方法
                protected int sizeOf(String key, Bitmap value) {
                    //KB
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }

    }

    public static ImageLoaderConfig createDefault(Context context) {
        return new Builder(context).build();
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. The casts hold because build
     * always creates ThreadPoolExecutor instances.
     */
    public void stop() {
        if (this.taskExecutorForCachedImages != null)
            ((ExecutorService) this.taskExecutorForCachedImages).shutdownNow();
        if (this.taskExecutor != null)
            ((ExecutorService) this.taskExecutor).shutdownNow();
    }
}
