/*
 * Static entry point for the analytics SDK; nearly every method forwards straight to AnalyticsApi,
 * and several overloads discard a Context they are given. The logic lives in initWithZone, which
 * starts the SDK with an AnalysisCallback. During background initialisation that callback loads
 * config from ConfigManager, reports the install referrer unless a stored flag says it was already
 * sent, and may send an install event. ChannelReporter's stored flag is read through
 * SharedPreferencesUtils, so that class's initialisation affects whether the referrer is reported.
 */
package com.zaltavik.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.sdk.api.AnalysisCallback;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.calsario.channel.ChannelReporter;
import com.calsario.config.ConfigManager;

import java.util.List;
import java.util.Map;

/**
 * ALYAnalysisSDK static API
 * 
 */
public class ALYAnalysis {

    public ALYAnalysis() {
        super();
    }

    /**
     * Passes zone 0, which initWithZone turns into true for the boolean argument of initSdk.
     */
    public static void init(Context context, String pkName, String geo) {
        initWithZone(context, pkName, geo, 0);
    }

    public static void enalbeDebugMode(boolean enable) {
        AnalyticsApi.enalbeDebugMode(enable);
    }

    public static void initWithZone(Context context, String pkName, String geo, int zone) {
        // Only zone 0 yields true; any other value, such as 1 or -1, passes false.
        AnalyticsApi.initSdk(context, pkName, geo, zone == 0, new AnalysisCallback() {
            @Override
            public void doBackgroundOnInting(String activation ,String referrer ) {
                // Config is loaded before the referrer and install steps below run in this
                // callback.
                ConfigManager.loadConfig();
                // An unset flag, or preferences not yet initialised, reads as false, so the
                // referrer report is attempted.
                if (!SharedPreferencesUtils.getBoolean(ChannelReporter.KEY_INSTALL_REPORT)) {
                    // Reporting needs the referrer client class to be present; otherwise only a
                    // debug line is logged.
                    if(AppUtil.isReferrerClientAvailable(AppConstants.REFERRER_CLIENT_CLASS)) {
                        ChannelReporter.reportInstallReferrer();
                    } else {
                        AlyLog.debug( "===> install referrer miss REFERRER_CLIENT_CLASS or not gaid ");
                    }
                } else {
                    AlyLog.debug( "===> install referrer has be sent. ");
                }

                // An install is sent only when the referrer is non-empty and either APK promotion
                // is on or activation is exactly "1". For example, activation "1" with a non-empty
                // referrer sends it. Activation "0" with promotion off skips it. An empty referrer
                // skips it whatever the other values are.
                if ((ConfigManager.isApkPromotion() || (!TextUtils.isEmpty(activation) && activation.equals("1")))
                        && !TextUtils.isEmpty(referrer)) {
                    ConfigManager.sendInstall();
                }
            }

            @Override
            public boolean isApkPromotion() {
                boolean apkPromotion = ConfigManager.isApkPromotion();
                AlyLog.debug( "===> isApkPromotion() : " + apkPromotion);
                return apkPromotion;
            }

            @Override
            public void doSomethingAfterInit() {
                AlyLog.debug("===> doSomethingAfterInit()");
                ConfigManager.sendInstall();
            }
        });
    }

    public static void log(String eventName) {
        AnalyticsApi.logEvent(eventName);
    }

    public static void log(String eventName, String eventValue) {
        AnalyticsApi.logEventWithValue(eventName, eventValue);
    }

    public static void log(String eventName, Map<String, String> params) {
        AnalyticsApi.logEventWithParams(eventName, params);
    }

    public static void log(String eventName, List<Map<String, String>> params) {
        AnalyticsApi.logEventWithParamList(eventName, params);
    }

    /**
     * The deprecated Context overloads of log ignore the context and make the same AnalyticsApi
     * calls as the context-free versions.
     */
    @Deprecated
    public static void log(Context context, String eventName) {
        AnalyticsApi.logEvent(eventName);
    }

    @Deprecated
    public static void log(Context context, String eventName, String eventValue) {
        AnalyticsApi.logEventWithValue(eventName,  eventValue);
    }

    @Deprecated
    public static void log(Context context, String eventName, Map<String, String> params) {
       AnalyticsApi.logEventWithParams(eventName, params);
    }

    @Deprecated
    public static void log(Context context, String eventName, List<Map<String, String>> params) {
        AnalyticsApi.logEventWithParamList(eventName, params);
    }

    @Deprecated
    public static String getUserId(Context context) {
       return getUserId();
    }

    public static String getUserId() {
        return AnalyticsApi.getUserId();
    }

    /**
     * The context is unused; this gives the same result as getProductId().
     */
    public static String getProductId(Context context) {
        return AnalyticsApi.getProductId();
    }

    public static void disableAccessPrivacyInformation() {
        AnalyticsApi.disableAccessPrivacyInformation();
    }

    public static void setCustomerId(String customerId) {
        AnalyticsApi.setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return AnalyticsApi.getCustomerId();
    }

    /**
     * Unlike most overloads here, getAid, getDid and getOpenId(Context) pass the context through
     * to AnalyticsApi.
     */
    public static String getAid(Context context) {
        return AnalyticsApi.getAid(context);
    }

    public static String getDid(Context context) {
        return AnalyticsApi.getDid(context);
    }

    public static String getOpenId(Context context) {
        return AnalyticsApi.getOpenId(context);
    }

    @Deprecated
    public static String getOpenId() {
        return AnalyticsApi.getOpenId();
    }

    public static String getProductId() {
        return AnalyticsApi.getProductId();
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalyticsApi.registGetUserIdListener(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalyticsApi.unregistGetUserIdListener(listener);
    }

    /**
     * The context is ignored; this behaves like count(tag).
     */
    public static void count(Context ctx, String tag) {
        AnalyticsApi.count(tag);
    }

    public static void count(String tag) {
        AnalyticsApi.count(tag);
    }

    /**
     * The context is ignored, matching setExtra(Map).
     */
    @Deprecated
    public static void setExtra(Context context, Map<String, String> paramPairs) {
        AnalyticsApi.setExtra(paramPairs);
    }

    public static void setExtra(Map<String, String> paramPairs) {
        AnalyticsApi.setExtra(paramPairs);
    }

    public static Map<String, String> getExtraMap() {
        return AnalyticsApi.getExtraMap();
    }

    public static void clearExtra() {
        AnalyticsApi.clearExtra();
    }

    /**
     * Conversion data can be given as a map or as a JSON string; both overloads report through the
     * same listener type.
     */
    public static void getConversionData(Map<String, Object> conversionData, AFConversionDataResultListener listener) {
        AnalyticsApi.getConversionData(conversionData, listener);
    }

    public static void getConversionData(String json, AFConversionDataResultListener listener) {
        AnalyticsApi.getConversionData(json, listener);
    }

    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        AnalyticsApi.getPayUserLayerData(listener);
    }

    public static void setAFId(String afid) {
        AnalyticsApi.setAFId(afid);
    }
}
