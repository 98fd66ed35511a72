package com.zaltavik.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.duration.DurationReport;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static bridge from Unity to the analytics and login SDKs. Results of asynchronous queries go
 * back by invoking a method found by reflection on a Unity-side object. Nothing is delivered until
 * ensureActivity has located that method.
 */
public class UPTraceProxy extends ActivityHolder {

    /**
     * These strings are sent unchanged as the event value of callback messages, so the receiving
     * side depends on their exact text.
     */
    public static final String CONVERSION_SUCCESS_EVENT = "AF_OnConversionDataSuccess";
    public static final String CONVERSION_FAIL_EVENT = "AF_OnConversionDataFail";

    public static final String PAY_USER_LAYER_SUCCESS_EVENT = "OnPayUserLayerSuccess";
    public static final String PAY_USER_LAYER_FAIL_EVENT = "OnPayUserLayerFail";

    private static Method callbackMethod;
    private static Object callbackTarget;
    private static String appKey;
    private static String appSecret;

    /**
     * Shared sender for the static SDK listeners. The message carries only the event and data
     * keys, and the extra argument is dropped. If no callback method has been located, the call
     * does nothing. Invocation errors are printed rather than rethrown, so the listeners never see
     * them.
     */
    private static TraceCallback traceCallback = new TraceCallback() {

        @Override
        public void sendCallback(String event, String data, String extra) {
            Method method = getCallbackMethod();
            if (method != null) {
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put(AppConstants.KEY_CALLBACK_EVENT, event);
                    jObj.put(AppConstants.KEY_CALLBACK_DATA, data);
                    String message = jObj.toString();
                    // The first two arguments are whatever initTrace stored, or null if initTrace
                    // has not run yet.
                    method.invoke(getCallbackTarget(), appKey, appSecret, message);
                    logDebug(message, AppConstants.LOG_CALLBACK_SENT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * The two keys are stored first, so callbacks have them even when SDK initialisation below is
     * skipped. ALYAnalysis is initialised only if an activity can be found; otherwise the failure
     * is only logged.
     */
    public static void initTrace(String af_dev_key, String af_app_id, String ua_app_key, String ua_app_secret, int zone) {
        setAppKey(af_dev_key);
        setAppSecret(af_app_id);

        ensureActivity();
        Activity activity = getActivity();
        if (activity != null) {
            ALYAnalysis.initWithZone(activity, ua_app_key, ua_app_secret, zone);
            Log.i(TAG, "---- unity iniAndroidSDK(" + ua_app_key + "," + zone + ") Susscess-----");
        } else {
            Log.i(TAG, "---- unity iniAndroidSDK(" + ua_app_key + "," + zone + ") Fail-----");
        }
    }

    /**
     * Logs only when the json yields a map. Empty input, a parse failure or a missing or empty
     * "array" logs nothing, and exceptions are swallowed.
     */
    public static void logMap(String eventName, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                HashMap<String, String> dataMap = convertJsonToMap(json);
                if (dataMap != null) {
                    ALYAnalysis.log(eventName, dataMap);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Expects {"array":[{"k":...,"v":...}, ...]}. Returns null for empty input, unparsable json, a
     * missing or empty "array", or any element that is not an object. Entries with an empty or
     * missing k or v are skipped, and a repeated key keeps its last value. For example,
     * [{"k":"a","v":"1"},{"k":"","v":"2"},{"k":"a","v":"3"}] gives {a=3}.
     */
    public static HashMap<String, String> convertJsonToMap(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("array");
                if (array != null && array.length() > 0) {

                    JSONObject itemObj = null;
                    String key = null;
                    String value = null;
                    HashMap<String, String> dataMap = new HashMap<String, String>();

                    for (int i = 0; i < array.length(); i++) {
                        itemObj = array.getJSONObject(i);
                        key = itemObj.optString("k");
                        // optString returns "" for an absent key and the text form of a number or
                        // boolean, so every stored value is a string.
                        value = itemObj.optString("v");

                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            dataMap.put(key, value);
                        }
                    }
                    return dataMap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same format and rules as convertJsonToMap. Only the declared value type differs; the stored
     * values are still strings.
     */
    public static HashMap<String, Object> jsonToMap(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("array");
                if (array != null && array.length() > 0) {

                    JSONObject itemObj = null;
                    String key = null;
                    String value = null;
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();

                    for (int i = 0; i < array.length(); i++) {
                        itemObj = array.getJSONObject(i);
                        key = itemObj.optString("k");
                        value = itemObj.optString("v");

                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            dataMap.put(key, value);
                        }
                    }
                    return dataMap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void logString(String eventName, String value) {
        ALYAnalysis.log(eventName, value);
    }

    public static void enalbeDebugMode(boolean flag) {
        ALYAnalysis.enalbeDebugMode(flag);
    }

    public static void logKey(String eventName) {
        ALYAnalysis.log(eventName);
    }

    public static void countKey(String eventName) {
        ALYAnalysis.count(eventName);
    }

    public static void disableAccessPrivacyInformation() {
        ALYAnalysis.disableAccessPrivacyInformation();
    }

    public static void setCustomerId(String userId) {
        ALYAnalysis.setCustomerId(userId);
    }

    public static String getCustomerId() {
        return ALYAnalysis.getCustomerId();
    }

    /**
     * Retries the activity lookup once if none is held. Returns "" rather than null when it still
     * fails.
     */
    public static String getOpenId() {
        Activity act = getActivity();
        if (act == null) {
            ensureActivity();
            act = getActivity();
            if (act == null) {
                Log.i(TAG, "Fail to Call getOpenId(), because of the activity object is not got.");
                return "";
            }
        }
        return ALYAnalysis.getOpenId(act.getApplicationContext());
    }

    /**
     * An activity is required only as a precondition, since the SDK call itself takes none.
     * Returns "" when no activity can be found.
     */
    public static String getUserId() {
        Activity act = getActivity();
        if (act == null) {
            ensureActivity();
            act = getActivity();
            if (act == null) {
                Log.i(TAG, "Fail to Call getUserId(), because of the activity object is not got.");
                return "";
            }
        }
        return ALYAnalysis.getUserId();
    }

    public static void logReportWithServer(String vendorAppId, String userId, String event_type,
                                           String eventKey) {
        ZFLogReport.logReportWithServer(vendorAppId, userId, event_type, eventKey);
    }

    public static void logReportWithServerAndExtraJson(String vendorAppId, String userId, String event_type,
                                                       String eventKey, String jsonObject) {
        // dataMap is null when jsonObject is empty or malformed, and it is passed on as null.
        HashMap<String, String> dataMap = convertJsonToMap(jsonObject);
        ZFLogReport.logReportWithServerAndExtraMap(vendorAppId, userId, event_type, eventKey, dataMap);
    }

    public static void logReport(String vendorAppId, String event_type,
                                 String eventKey) {
        ZFLogReport.logReport(vendorAppId, event_type, eventKey);
    }

    public static void logReportWithExtraJson(String vendorAppId, String event_type,
                                              String eventKey, String jsonObject) {
        HashMap<String, String> dataMap = convertJsonToMap(jsonObject);
        ZFLogReport.logReportWithExtraMap(vendorAppId, event_type, eventKey, dataMap);
    }

    ////----account

    public static void guestLogin(String appId) {
        ALYLogin.guestLogin(appId);
    }

    public static void commonLogin(String appId, String openId, String userId) {
        ALYLogin.commonLogin(appId, openId, userId);
    }

    public static void commonLogin(String appId, String openId, String userId, String jsonObject) {
        // The map may be null here, as in the report methods above.
        ALYLogin.commonLogin(appId, openId, userId, convertJsonToMap(jsonObject));
    }

    public static void huaWeiLoginNonAuth(String appId, String displayName, String openId, String userId) {
        ALYLogin.huaWeiLoginNonAuth(appId, displayName, openId, userId);
    }

    public static void huaWeiLogin(String appId, String displayName, String openId,
                                   String userId, String openIdValidTime, String authCode,
                                   String accessToken, String idToken) {

        ALYLogin.huaWeiLogin(appId, displayName, openId, userId, openIdValidTime, authCode, accessToken, idToken);
    }

    public static void facebookLogin(String appId, String graphIdToken, String userId) {
        ALYLogin.facebookLogin(appId, userId, graphIdToken);
    }

    //////tools

    public static void initReport(String zflogQueryUrl,
                                  String zflogReportUrl,
                                  String uaAppKey,
                                  String uaAppSecret) {
        DurationReport.initReport(zflogQueryUrl, zflogReportUrl, uaAppKey, uaAppSecret);
    }

    public static void onAppPause() {
        DurationReport.onAppPause();
    }

    public static void onAppResume() {
        DurationReport.onAppResume();
    }


    /**
     * A missing or non-numeric userId becomes 0, e.g. "123" gives 123 and "abc" gives 0. A number
     * outside the long range also fails to parse and gives 0.
     */
    public static void twitterLogin(String appId, String userId, String openId, String displayName) {
        long userIdLong = 0;
        if (!TextUtils.isEmpty(userId)) {
            try {
                userIdLong = Long.parseLong(userId);
            } catch (NumberFormatException e) {
                userIdLong = 0;
                e.printStackTrace();
            }
        }
        ALYLogin.twitterLogin(appId, userIdLong, openId, displayName);
    }

    public static void portalLogin(String appId, String userId) {
        ALYLogin.portalLogin(appId, userId);
    }

    public static void setAFId(String customerId) {
        ALYAnalysis.setAFId(customerId);
    }

    public static void loginWithAASDK(String appId, String openId, String userId,
                                      String displayName, String jsonObject) {

        ALYLogin.loginWithAASDK(appId, openId, userId, displayName, convertJsonToMap(jsonObject));
    }

    ///-----TRace
    private static void ensureActivity() {
        // Order matters here. The reflective lookup runs first because it also resolves the
        // callback target and method. After the fallback to the current unpaused activity it runs
        // again, so the callback target is looked up in that activity too.
        if (getActivity() == null) {
            locateActivity();
        }

        // setActivity ignores null, so when both lookups fail getActivity stays null and callers
        // return early.
        if (getActivity() == null) {
            Activity activity = getCurrentActivity();
            setActivity(activity);
            locateActivity();
        }
    }

    /**
     * 通过反射查找当前Activity，以及用于回调的目标对象和方法。
     */
    private static void locateActivity() {
        // Any failure is printed and ends the lookup, and whatever was already set before it is
        // kept.
        try {
            Class<?> unityClass = Class.forName(AppConstants.UNITY_CLASS_NAME);
            if (unityClass != null) {
                Object activity = null;
                Field activityField = unityClass.getDeclaredField(AppConstants.UNITY_ACTIVITY_FIELD);
                activityField.setAccessible(true);
                activity = activityField.get(null);
                if (activity != null && activity instanceof Activity) {
                    setActivity((Activity) activity);
                } else {
                    // A missing named field makes getDeclaredField throw, so this scan runs only
                    // when the field exists but holds no Activity. The first field whose type name
                    // matches is taken. Reading a non-static field with a null target throws and
                    // ends the lookup.
                    Field[] fArray = unityClass.getDeclaredFields();
                    Field f = null;
                    if (fArray != null) {
                        for (int i = 0; i < fArray.length; i++) {
                            f = fArray[i];
                            Class<?> fieldType = f.getType();
                            String typeName = fieldType.getName();
                            if (typeName.equals(AppConstants.ACTIVITY_TYPE_NAME)) {
                                f.setAccessible(true);
                                activity = f.get(null);
                                setActivity((Activity) activity);
                                break;
                            }
                        }
                    }
                }

                Activity activity2 = getActivity();
                if (activity2 != null) {
                    Object traceHolder = null;
                    Class<?> actCls = activity2.getClass();
                    // Walks the activity's class and all its superclasses. The break ends only the
                    // current class's scan, so a match in a superclass replaces one found lower
                    // down. A failure in one class is printed and the walk moves on.
                    while (actCls != null) {
                        try {
                            Field[] fArray = actCls.getDeclaredFields();
                            if (fArray != null) {
                                for (int i = 0; i < fArray.length; i++) {
                                    Field f = fArray[i];
                                    Class<?> fieldType = f.getType();
                                    String typeName = fieldType.getName();
                                    if (AppConstants.UNITY_CLASS_NAME.equals(typeName)) {
                                        f.setAccessible(true);
                                        traceHolder = f.get(activity2);
                                        break;
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        actCls = actCls.getSuperclass();
                    }

                    // Only methods declared on the holder's own class are searched. The first one
                    // with the configured name is taken regardless of its parameters, and method
                    // and target are set together. Because it is always invoked with three
                    // strings, a method with a different signature fails at invocation.
                    if (traceHolder != null) {
                        Class<?> traceHolderCls = traceHolder.getClass();
                        Method[] mArray = traceHolderCls.getDeclaredMethods();
                        if (mArray != null) {
                            for (int i = 0; i < mArray.length; i++) {
                                Method m = mArray[i];
                                if (m.getName().equals(AppConstants.CALLBACK_METHOD_NAME)) {
                                    m.setAccessible(true);
                                    setCallbackMethod(m);
                                    setCallbackTarget(traceHolder);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //初始化各种环境----
    private static void setAppKey(String appKey) {
        UPTraceProxy.appKey = appKey;
    }

    private static String getAppKey() {
        return appKey;
    }

    private static void setAppSecret(String appSecret) {
        UPTraceProxy.appSecret = appSecret;
    }

    private static void setCallbackTarget(Object traceHolder) {
        callbackTarget = traceHolder;
    }

    private static Object getCallbackTarget() {
        return callbackTarget;
    }

    private static void setCallbackMethod(Method method) {
        callbackMethod = method;
    }

    private static Method getCallbackMethod() {
        return callbackMethod;
    }

    /**
     * 通过反射把回调事件发送给回调目标对象
     */
    private void sendCallback(String event, String data, String extra) {
        // Unlike the static traceCallback, this one also puts the extra value into the message.
        Method method = getCallbackMethod();
        if (method != null) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put(AppConstants.KEY_CALLBACK_EVENT, event);
                jObj.put(AppConstants.KEY_CALLBACK_DATA, data);
                jObj.put(AppConstants.KEY_CALLBACK_EXTRA, extra);
                String message = jObj.toString();
                method.invoke(getCallbackTarget(), appKey, appSecret, message);
                logDebug(message, AppConstants.LOG_CALLBACK_SENT);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取归因数据
     */
    public static void getConversionData(String jsonStr) {
        // Without an activity no request is sent and no callback of either kind follows.
        ensureActivity();
        if (getActivity() == null) {
            return;
        }
        //jsonToMap
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                HashMap<String, Object> extra = jsonToMap(jsonStr);
            } catch (Exception e) {

            }
        }
        // The raw jsonStr is passed on unchanged. Both outcomes reach the callback target, with
        // the SDK's string as data.
        ALYAnalysis.getConversionData(jsonStr, new AFConversionDataResultListener() {
            @Override
            public void onSuccess(String s) {
                traceCallback.sendCallback(CONVERSION_SUCCESS_EVENT, s, "");
            }

            @Override
            public void onFail(String s) {
                traceCallback.sendCallback(CONVERSION_FAIL_EVENT, s, "");
            }
        });
    }

    /**
     * 获取付费用户层级
     */
    public static void getPayUserLayer() {
        // As in getConversionData, no activity means no request and no callback.
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getPayUserLayerData(new PayUserLayerDataListener() {
            @Override
            public void onSuccess(String s) {
                logDebug(" getPayUserLayer onSuccess ", s);
                traceCallback.sendCallback(PAY_USER_LAYER_SUCCESS_EVENT, s, "");
            }

            @Override
            public void onFail(String s) {
                logDebug(" getPayUserLayer onFail ", s);
                traceCallback.sendCallback(PAY_USER_LAYER_FAIL_EVENT, s, "");
            }
        });
    }


    private static void logDebug(String content, String tag) {
    }
}
