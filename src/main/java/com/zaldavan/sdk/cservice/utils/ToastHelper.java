package com.zaldavan.sdk.cservice.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.zaldavan.sdk.cservice.userdata.GlobalData;

/**
 * A short toast in the middle of the screen.
 */
public class ToastHelper {
    public static void showShortToastCenter(String text) {
        Toast toast = Toast.makeText(GlobalData.getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
