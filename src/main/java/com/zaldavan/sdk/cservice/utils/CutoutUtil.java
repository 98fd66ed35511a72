/*
 * Reports whether a screen has a display cutout and lets a window extend into its short edges;
 * before Android P both do nothing.
 */
package com.zaldavan.sdk.cservice.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The display cutout (notch) of landscape screens.
 */
public class CutoutUtil {
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets stay null until the decor view is attached to a window, so a call made too
        // early reports no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** Lets the content reach into the cutout's short edges. */
    public static void useNotch(Activity activity, int screenType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
