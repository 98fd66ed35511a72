/*
 * Maps the app context's current locale to one of the language codes zh_simple, zh_tradition or
 * en, with en for any locale that matches neither Chinese form.
 */
package com.fenbenix.sdk.account.base.utils;

import com.fenbenix.sdk.account.business.LoginCenter;

import java.util.Locale;

/**
 *  语言相关的工具类
 */
public class LocalUtils {

    public static String getLocalLanguage(){
        Locale locale = LoginCenter.getContext().getResources().getConfiguration().locale;
        LogUtils.i("language is---" + locale);
        String lange = "en";
        // The contains check also catches variants whose string only includes zh_CN, such as one
        // with a script tag; simplified is tested before traditional.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.toString().contains("zh_CN")) {
            LogUtils.i("language ---- SIMPLIFIED_CHINESE");
            lange = "zh_simple";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.toString().contains("zh_TW")) {
            LogUtils.i("language ---- TRADITIONAL_CHINESE");
            lange = "zh_tradition";
        } else if (locale.equals(Locale.ENGLISH)) {
            LogUtils.i("language ---- ENGLISH");
        } else {
            LogUtils.i("language ---- NO match ,so  use ENGLISH");
        }

        return lange;
    }
}
