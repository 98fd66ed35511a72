package com.zaldavan.sdk.cservice.userdata;

import android.content.Context;
import android.graphics.Color;

import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the customer service screens share, loaded by CServiceSdk.initSdk from the server's
 * product settings: the app key, the UI colour, the submit model, the screen type, the FAQ types,
 * the extra fields for feedback, and the context.
 */
public class GlobalData {
    private static Context context;
    private static String appKey;
    private static int uiColor = Color.parseColor("#1E88E5");
    private static SubmitEntryModelEnum submitModel = SubmitEntryModelEnum.NORMAL;
    private static int screenType;
    private static boolean sensorLand;
    private static List<FaqTypeItem> typeItems = new ArrayList<>();
    private static final Map<String, String> extraMsg = new HashMap<>();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static int getUiColor() {
        return uiColor;
    }

    /** The UI colour at a quarter opacity, for backgrounds. */
    public static int getUiAlphaColor() {
        return (uiColor & 0x00FFFFFF) | 0x40000000;
    }

    public static void setUiColor(int color) {
        uiColor = color;
    }

    public static SubmitEntryModelEnum getSubmitModel() {
        return submitModel;
    }

    public static void setSubmitModel(SubmitEntryModelEnum model) {
        submitModel = model;
    }

    public static int getScreenType() {
        return screenType;
    }

    public static boolean getIsSensorLand() {
        return sensorLand;
    }

    /** Notes the game's orientation: a Constants.SCREEN_TYPE_* value, and whether the sensor turns it. */
    public static void setScreenType(int type, boolean isSensorLand) {
        screenType = type;
        sensorLand = isSensorLand;
    }

    public static List<FaqTypeItem> getTypeItems() {
        return typeItems;
    }

    public static void setTypeItems(List<FaqTypeItem> items) {
        typeItems = items;
    }

    public static synchronized Map<String, String> getExtraMsg() {
        return new HashMap<>(extraMsg);
    }

    public static synchronized void addExtraMsg(Map<String, String> msg) {
        extraMsg.putAll(msg);
    }
}
