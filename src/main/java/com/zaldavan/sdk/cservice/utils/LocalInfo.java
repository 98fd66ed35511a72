package com.zaldavan.sdk.cservice.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The device language, as the FAQ texts are kept: simplified Chinese, traditional Chinese, or
 * English for every other language.
 */
public class LocalInfo {

    public enum LocalLanguage {
        ZHSIMPLE, ZHTrandition, EN
    }

    public static LocalLanguage getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!"zh".equals(locale.getLanguage())) {
            return LocalLanguage.EN;
        }
        String script = locale.getScript();
        if ("Hant".equals(script) || (script.isEmpty() && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())))) {
            return LocalLanguage.ZHTrandition;
        }
        return LocalLanguage.ZHSIMPLE;
    }
}
