/*
 * Checks e-mail text, converts dp to pixels and shows toasts for the account screens.
 */
package com.fenbenix.sdk.account.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Small helpers of the account screens.
 */
public class Utils {
    public static boolean checkEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 250 dp at density 2.75 gives
        // 687.5 + 0.5, so 688.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the tip on the main thread, from whichever thread asks. */
    public static void showToastTip(final Context context, final String text, final boolean isLong) {
        // Called on the main thread it shows the toast at once; from another thread it is posted.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
