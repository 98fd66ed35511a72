package com.zaldavan.sdk.cservice.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the customer service screens; isLong picks the long duration.
 */
public class ToastUtil {
    public static void showToastTip(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToastTip(Context context, int textRes, boolean isLong) {
        showToastTip(context, context.getString(textRes), isLong);
    }
}
