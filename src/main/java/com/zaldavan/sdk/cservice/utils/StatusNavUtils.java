package com.zaldavan.sdk.cservice.utils;

import android.app.Activity;
import android.view.View;

import com.zaldavan.sdk.cservice.base.Constants;

/**
 * The status and navigation bars of a screen: hidden in landscape, as the game shows none there.
 */
public class StatusNavUtils {
    public static void setStatusNavBar(Activity activity, int screenType) {
        if (screenType != Constants.SCREEN_TYPE_PORT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
