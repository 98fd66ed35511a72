package com.luck.picture.lib.engine;

import android.content.Context;

/**
 * Stand-in for PictureSelector's cache lookup (the library is not served): the local file of a
 * remote picture, or "" when there is none.
 */
public interface CacheResourcesEngine {
    String onCachePath(Context context, String url);
}
