package com.luck.picture.lib.tools;

import android.content.Context;

/**
 * Stand-in for PictureSelector's screen helper (the library is not served).
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
