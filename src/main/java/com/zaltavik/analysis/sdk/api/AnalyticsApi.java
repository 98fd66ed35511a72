/*
 * Static entry points for the analytics SDK, each delegating to the AnalysisController singleton.
 * The event methods share one sequence: if a refresh is due they first send an init-time event,
 * then drop keys that are not enabled, encode the value, build a high-priority record and dispatch
 * it. The id getters, the extra-parameter map on the controller's config, and the conversion,
 * pay-user and AF-id requests are thin wrappers over the same controller.
 */
package com.zaltavik.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.event.EventLevel;
import com.zaltavik.analysis.event.EventRecord;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsApi {

    /**
     * The full form; the variants below fill in debugMode and the callback.
     */
    public static void initSdk(Context context, String appKey, String appSecret, boolean debugMode, AnalysisCallback callback) {
        AnalysisController.getInstance().start(context, appKey, appSecret, debugMode, callback);
    }

    /**
     * Same as initSdk with debugMode set to true; the other shorthand variants below pass a
     * null callback.
     */
    public static void initSdkWithCallback(Context context, String appKey, String appSecret, AnalysisCallback callback) {
        AnalysisController.getInstance().start(context, appKey, appSecret, true, callback);
    }

    public static void initSdkWithFlag(Context context, String appKey, String appSecret, boolean debugMode) {
        AnalysisController.getInstance().start(context, appKey, appSecret, debugMode, null);
    }

    public static void initSdkSimple(Context context, String appKey, String appSecret) {
        AnalysisController.getInstance().start(context, appKey, appSecret, true, null);
    }

    /**
     * Sets the static flag that the logging methods read to decide whether to print debug lines.
     */
    public static void enalbeDebugMode(boolean isEnable) {
        ALYSDKConstant.debugMode = isEnable;
    }

    public static void logEvent(String key) {
        // The refresh check runs before the key check, so an init-time event can go out even when
        // this key is disabled.
        if (AnalysisController.getInstance().isRefreshDue()) {
            logInitTime();
        }
        if (!AnalysisController.getInstance().isKeyEnabled(key)) {
            return;
        }
        if (ALYSDKConstant.debugMode) {
            AlyLog.debug("logEvent key: " + key);
        }
        // A bare key carries a null value; the second argument differs per method (3 here, 4 for
        // one value, 5 for maps, 6 for counts).
        EventRecord record = EventEncoder.createRecord(key, 3, EventLevel.ALYEventLevel_High_Prority, null);
        AnalysisController.getInstance().dispatchEvent(record);
    }

    public static void logEventWithValue(String key, String value) {
        if (AnalysisController.getInstance().isRefreshDue()) {
            logInitTime();
        }

        if (!AnalysisController.getInstance().isKeyEnabled(key)) {
            return;
        }

        String processedValue = "";
        // An empty or null value skips encoding and is sent as "".
        if (!TextUtils.isEmpty(value)) {
            processedValue = EventEncoder.encodeLimited(value);
            // A non-empty value whose encoding comes back empty drops the whole event.
            if (TextUtils.isEmpty(processedValue)) {
                return;
            }
        }
        if (ALYSDKConstant.debugMode) {
            AlyLog.debug("logEvent key: " + key + ", value: " + value);
        }
        EventRecord record = EventEncoder.createRecord(key, 4, EventLevel.ALYEventLevel_High_Prority, processedValue);
        AnalysisController.getInstance().dispatchEvent(record);
    }

    public static void logEventWithParams(String key, Map<String, String> values) {
        // A null map is still wrapped, so the list passed on is never null.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(values);
        logEventWithParamList(key, list);
    }

    public static void logEventWithParamList(String key, List<Map<String, String>> values) {
        if (AnalysisController.getInstance().isRefreshDue()) {
            logInitTime();
        }

        if (!AnalysisController.getInstance().isKeyEnabled(key)) {
            return;
        }

        String combinedData = EventEncoder.serializeList(values);
        // A non-null list that serializes to empty drops the event; a null list goes on with
        // whatever serializeList returned.
        if (values != null && TextUtils.isEmpty(combinedData)) {
            return;
        }

        if (ALYSDKConstant.debugMode) {
            AlyLog.debug("logEvent key: " + key + ", value: " + values);
        }

        EventRecord record = EventEncoder.createRecord(key, 5, EventLevel.ALYEventLevel_High_Prority, combinedData);
        AnalysisController.getInstance().dispatchEvent(record);
    }

    public static void count(String key) {
        if (AnalysisController.getInstance().isRefreshDue()) {
            logInitTime();
        }

        if (!AnalysisController.getInstance().isKeyEnabled(key)) {
            return;
        }
        // Each count sends the encoded constant "1"; only a null result drops it, not an empty
        // one.
        String processedValue = EventEncoder.encodeLimited("1");
        if (processedValue == null) {
            return;
        }
        EventRecord record = EventEncoder.createRecord(key, 6, EventLevel.ALYEventLevel_High_Prority, processedValue);
        // The record's time is replaced with AppUtil.getDate() after createRecord has built it.
        record.time = AppUtil.getDate();
        AnalysisController.getInstance().dispatchEvent(record);
    }

    public static void logInitTime() {
        // The current epoch milliseconds as a decimal string.
        String value = "" + System.currentTimeMillis();
        String processedValue = EventEncoder.encodeLimited(value);

        EventRecord record = EventEncoder.createRecord(AppConstants.INIT_TIME_KEY, 4, EventLevel.ALYEventLevel_High_Prority, processedValue);
        AnalysisController.getInstance().dispatchEvent(record);

        // Called after dispatch; this is the counterpart to the isRefreshDue checks at the top of
        // the logging methods.
        AnalysisController.getInstance().updateRefreshTime();
    }

    public static void disableAccessPrivacyInformation() {
        AnalysisController.getInstance().disableAccessPrivacyInformation();
    }

    public static void setCustomerId(String customerId) {
        AnalysisController.getInstance().setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    public static String getAid(Context context) {
        try {
            // Any Throwable, not just exceptions, is turned into "".
            return AppUtil.getAid(context);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDid(Context context) {
        try {
            return AppUtil.getDid(context);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getOpenId(Context context) {
        // Shared preferences must be initialized before reading the open id, so a given context is
        // used to initialize them first; without either, "" is returned.
        if (SharedPreferencesUtils.isInitialized()) {
            return AppUtil.getOpenId();
        }
        if (context != null) {
            SharedPreferencesUtils.init(context);
            return AppUtil.getOpenId();
        }
        return "";
    }

    public static String getOpenId() {
        // Unlike the overload above, this one does not initialize shared preferences.
        return AppUtil.getOpenId();
    }

    public static String getUserId() {
        return AnalysisController.getInstance().getConfig().userId;
    }

    public static String getProductId() {
        return AnalysisController.getInstance().getConfig().productId;
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().registGetUserIdListener(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        AnalysisController.getInstance().unregistGetUserIdListener(listener);
    }

    public static void clearExtra() {
        // A null map is left null rather than created.
        if (AnalysisController.getInstance().getConfig().extraMap != null) {
            AnalysisController.getInstance().getConfig().extraMap.clear();
        }
    }

    public static void setExtra(Map<String, String> map) {
        // A null or empty map is ignored; otherwise entries merge into the existing map,
        // overwriting equal keys.
        if (map != null && map.size() != 0) {
            if (AnalysisController.getInstance().getConfig().extraMap == null) {
                AnalysisController.getInstance().getConfig().extraMap = new ConcurrentHashMap<String, String>();
            }
            AnalysisController.getInstance().getConfig().extraMap.putAll(map);
        }
    }

    public static Map<String, String> getExtraMap() {
        if (AnalysisController.getInstance().getConfig().extraMap == null) {
            // The map is created on first access, and the live map is returned, so changes by the
            // caller go straight into the config.
            AnalysisController.getInstance().getConfig().extraMap = new ConcurrentHashMap<String, String>();
        }
        return AnalysisController.getInstance().getConfig().extraMap;
    }

    public static void getConversionData(Map<String, Object> conversionData, AFConversionDataResultListener listener) {
        // The map form hands data to setConversionData, while the string form below goes through
        // requestConversionData.
        AnalysisController.getInstance().setConversionData(conversionData, listener);
    }

    public static void getConversionData(String conversionDataJson, AFConversionDataResultListener listener) {
        AnalysisController.getInstance().requestConversionData(conversionDataJson, listener);
    }

    public static void getPayUserLayerData(PayUserLayerDataListener listener) {
        AnalysisController.getInstance().requestPayUserLayer(listener);
    }

    public static void setAFId(String afid) {
        // An empty or null id is only logged as a warning; no request is made.
        if (TextUtils.isEmpty(afid)) {
            AlyLog.warn("invalidated afid ");
            return;
        }
        AnalysisController.getInstance().requestBasicData(afid);
    }
}
