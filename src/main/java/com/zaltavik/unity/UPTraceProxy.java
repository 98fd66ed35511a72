/*
 * Exposes static entry points that mostly pass their arguments straight on to the ALYAnalysis,
 * ALYLogin, ZFLogReport and DurationReport classes. Key/value data arrives as JSON text of the
 * form {"array":[{"k":..,"v":..}]} and is turned into a map by convertJsonToMap before it is
 * handed on. Results of asynchronous queries go back by reflection: ensureActivity and
 * locateActivity find an activity and, inside it, an object whose callback method is stored in
 * static fields. traceCallback then invokes that method with the names saved by initTrace and a
 * JSON message.
 */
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

public class UPTraceProxy extends ActivityHolder {

    /**
     * Event names written into the callback message: the conversion pair is sent by
     * getConversionData's listener, the pay-user-layer pair by getPayUserLayer's.
     */
    public static final String CONVERSION_SUCCESS_EVENT = "AF_OnConversionDataSuccess";
    public static final String CONVERSION_FAIL_EVENT = "AF_OnConversionDataFail";

    public static final String PAY_USER_LAYER_SUCCESS_EVENT = "OnPayUserLayerSuccess";
    public static final String PAY_USER_LAYER_FAIL_EVENT = "OnPayUserLayerFail";

    /**
     * Method and receiver are set only together, by locateActivity; while the method is null every
     * callback is dropped.
     */
    private static Method callbackMethod;
    private static Object callbackTarget;
    /**
     * Passed as the first two arguments of every callback invocation; they are null until
     * initTrace sets them.
     */
    private static String gameObjectName;
    private static String gameFunctionName;

    /**
     * Shared sender for both SDK listeners; it puts only event and data into the message, and the
     * extra argument is left out.
     */
    private static TraceCallback traceCallback = new TraceCallback() {

        @Override
        public void sendCallback(String event, String data, String extra) {
            // With no located method the event is discarded, not queued, so a lookup that succeeds
            // later does not replay it.
            Method method = getCallbackMethod();
            if (method != null) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put(AppConstants.KEY_CALLBACK_EVENT, event);
                    payload.put(AppConstants.KEY_CALLBACK_DATA, data);
                    String message = payload.toString();
                    // Any failure of the reflective call, including one thrown by the target
                    // method, is caught and printed, so a listener never throws.
                    method.invoke(getCallbackTarget(), gameObjectName, gameFunctionName, message);
                    logDebug(message, AppConstants.LOG_CALLBACK_SENT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * The two names are stored first, so callbacks have them even when SDK initialisation below is
     * skipped. ALYAnalysis is initialised only if an activity can be found; otherwise the failure
     * is only logged.
     */
    public static void initTrace(String gameObjectName, String gameFunctionName, String appKey, String appSecret, int zone) {
        setGameObjectName(gameObjectName);
        setGameFunctionName(gameFunctionName);

        // Resolves the activity, and the callback receiver with it, before the SDK is initialised
        // with that activity.
        ensureActivity();
        Activity activity = getActivity();
        if (activity != null) {
            // The activity and the credentials are passed together with zone, which is forwarded
            // unchanged.
            ALYAnalysis.initWithZone(activity, appKey, appSecret, zone);
            Log.i(TAG, "---- unity iniAndroidSDK(" + appKey + "," + zone + ") Susscess-----");
        } else {
            Log.i(TAG, "---- unity iniAndroidSDK(" + appKey + "," + zone + ") Fail-----");
        }
    }

    public static void logMap(String eventName, String json) {
        // Nothing is logged for empty text, malformed JSON, or a missing or empty "array", because
        // in each case the map is null. A map left empty because every pair was skipped is still
        // logged, and exceptions from the SDK call are swallowed.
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
     * Keeps each item's "k"/"v" pair only when both are non-empty, and a later duplicate key
     * overwrites an earlier one. Example: {"array":[{"k":"lv","v":3},{"k":"","v":"x"}]} gives
     * {lv=3}, the number turned into text by optString. Returns null for empty or malformed text
     * and for a missing or empty array. An element that is not an object throws inside the loop,
     * which also makes the whole result null.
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
     * Same parsing and skip rules as convertJsonToMap; only the map's value type differs, and
     * every stored value is still a String.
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
        // This and the following one-line methods forward their arguments unchanged and return
        // whatever ALYAnalysis returns.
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

    public static void setCustomerId(String customerId) {
        ALYAnalysis.setCustomerId(customerId);
    }

    public static String getCustomerId() {
        return ALYAnalysis.getCustomerId();
    }

    public static String getOpenId() {
        // The held activity is used when still alive, and the reflective search runs only when it
        // is gone. If both fail, an empty string is returned instead of null and the SDK is not
        // called. Only the application context is passed on.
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

    public static String getUserId() {
        // Same activity check as getOpenId, although the activity itself is not passed to the SDK;
        // without one the result is an empty string.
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

    public static void logReportWithServer(String gameId, String eventType, String eventName,
                                           String eventData) {
        // Arguments go to ZFLogReport as given; eventData is not parsed here.
        ZFLogReport.logReportWithServer(gameId, eventType, eventName, eventData);
    }

    public static void logReportWithServerAndExtraJson(String gameId, String eventType, String eventName,
                                                       String eventValue, String extraJson) {
        // dataMap is null when extraJson is empty or malformed, and it is passed on as null.
        HashMap<String, String> dataMap = convertJsonToMap(extraJson);
        ZFLogReport.logReportWithServerAndExtraMap(gameId, eventType, eventName, eventValue, dataMap);
    }

    public static void logReport(String eventType, String eventName,
                                 String eventData) {
        ZFLogReport.logReport(eventType, eventName, eventData);
    }

    public static void logReportWithExtraJson(String eventType, String eventName,
                                              String eventValue, String extraJson) {
        // extraJson uses the same {"array":[{"k":..,"v":..}]} layout as logMap.
        HashMap<String, String> dataMap = convertJsonToMap(extraJson);
        ZFLogReport.logReportWithExtraMap(eventType, eventName, eventValue, dataMap);
    }

    ////----account

    public static void guestLogin(String playerId) {
        ALYLogin.guestLogin(playerId);
    }

    public static void commonLogin(String carrier, String openId, String accessToken) {
        ALYLogin.commonLogin(carrier, openId, accessToken);
    }

    public static void commonLogin(String carrier, String openId, String accessToken, String certificateJson) {
        // certificateJson is parsed by convertJsonToMap, so it must use the array-of-k/v layout;
        // otherwise the certificate map passed on is null.
        ALYLogin.commonLogin(carrier, openId, accessToken, convertJsonToMap(certificateJson));
    }

    public static void huaWeiLoginNonAuth(String appId, String cpId, String gameServerId, String playerId) {
        ALYLogin.huaWeiLoginNonAuth(appId, cpId, gameServerId, playerId);
    }

    public static void huaWeiLogin(String appId, String cpId, String gameServerId,
                                   String openId, String deviceId, String accountNo,
                                   String accessToken, String privilegeLevel) {

        ALYLogin.huaWeiLogin(appId, cpId, gameServerId, openId, deviceId, accountNo, accessToken, privilegeLevel);
    }

    public static void facebookLogin(String playerId, String token, String openId) {
        ALYLogin.facebookLogin(playerId, openId, token);
    }

    //////tools

    public static void initReport(String zflogQueryUrl,
                                  String zflogReportUrl,
                                  String uaAppKey,
                                  String uaAppSecret) {
        // The four values are handed to DurationReport as given; this class keeps none of them.
        DurationReport.initReport(zflogQueryUrl, zflogReportUrl, uaAppKey, uaAppSecret);
    }

    public static void onAppPause() {
        // Pause and resume are forwarded without arguments, so DurationReport receives only the
        // order of these calls.
        DurationReport.onAppPause();
    }

    public static void onAppResume() {
        DurationReport.onAppResume();
    }


    /**
     * A missing or non-numeric twitterUserId becomes 0, e.g. "123" gives 123 and "abc" gives 0. A
     * number outside the long range also fails to parse and gives 0.
     */
    public static void twitterLogin(String playerId, String twitterUserId, String twitterUserName, String twitterAuthToken) {
        long userIdLong = 0;
        if (!TextUtils.isEmpty(twitterUserId)) {
            try {
                userIdLong = Long.parseLong(twitterUserId);
            } catch (NumberFormatException e) {
                userIdLong = 0;
                e.printStackTrace();
            }
        }
        // The parsed id, or 0, replaces the text form; the other three arguments pass through
        // unchanged.
        ALYLogin.twitterLogin(playerId, userIdLong, twitterUserName, twitterAuthToken);
    }

    public static void portalLogin(String playerId, String token) {
        ALYLogin.portalLogin(playerId, token);
    }

    public static void setAFId(String afId) {
        ALYAnalysis.setAFId(afId);
    }

    public static void loginWithAASDK(String carrier, String gameOpenId, String ggid,
                                      String token, String certificateJson) {

        // Same certificate parsing as the four-argument commonLogin, with the same null result for
        // text that does not match the layout.
        ALYLogin.loginWithAASDK(carrier, gameOpenId, ggid, token, convertJsonToMap(certificateJson));
    }

    ///-----TRace
    private static void ensureActivity() {
        // Order matters here. The reflective lookup runs first because it also resolves the
        // callback target and method. After the fallback to the current unpaused activity it runs
        // again, so the callback target is looked up in that activity too.
        if (getActivity() == null) {
            locateActivity();
        }

        if (getActivity() == null) {
            // Reached only when the static-field lookup left no activity. getCurrentActivity may
            // itself return null, which setActivity ignores, and the second lookup then searches
            // an earlier held activity if one exists.
            Activity activity = getCurrentActivity();
            setActivity(activity);
            locateActivity();
        }
    }

    /**
     * 通过反射查找当前Activity，以及用于回调的目标对象和方法。
     */
    private static void locateActivity() {
        try {
            // Class.forName throws instead of returning null when the class is absent, and the
            // outer catch then leaves activity and callback unchanged.
            Class<?> unityClass = Class.forName(AppConstants.UNITY_CLASS_NAME);
            if (unityClass != null) {
                Object activity = null;
                // getDeclaredField throws when the named static field does not exist, which skips
                // the rest of the method, including the callback search.
                Field activityField = unityClass.getDeclaredField(AppConstants.UNITY_ACTIVITY_FIELD);
                activityField.setAccessible(true);
                activity = activityField.get(null);
                if (activity != null && activity instanceof Activity) {
                    setActivity((Activity) activity);
                } else {
                    // Fallback when the named field holds null or a non-Activity: the first
                    // declared field whose type name equals AppConstants.ACTIVITY_TYPE_NAME is
                    // read as a static field. A null value found there is ignored by setActivity.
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

                // The activity held now, whether just found or kept from before, is the one
                // searched for the callback receiver.
                Activity foundActivity = getActivity();
                if (foundActivity != null) {
                    Object traceHolder = null;
                    Class<?> actCls = foundActivity.getClass();
                    // Walks from the activity's own class up through each superclass, looking for
                    // a field typed as the class named by AppConstants.UNITY_CLASS_NAME. The break
                    // leaves only the field loop, so the walk goes on and a match in a superclass
                    // replaces one found lower down. A failure in one class is printed and the
                    // walk continues.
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
                                        traceHolder = f.get(foundActivity);
                                        break;
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        actCls = actCls.getSuperclass();
                    }

                    // Only the receiver's own declared methods are searched, not inherited ones.
                    // When no receiver or matching method is found, an earlier method and receiver
                    // stay in place.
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
    private static void setGameObjectName(String gameObjectName) {
        UPTraceProxy.gameObjectName = gameObjectName;
    }

    private static String getGameObjectName() {
        return gameObjectName;
    }

    private static void setGameFunctionName(String gameFunctionName) {
        UPTraceProxy.gameFunctionName = gameFunctionName;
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
        // Unlike traceCallback, this variant also places extra in the message under
        // AppConstants.KEY_CALLBACK_EXTRA.
        Method method = getCallbackMethod();
        if (method != null) {
            try {
                JSONObject payload = new JSONObject();
                payload.put(AppConstants.KEY_CALLBACK_EVENT, event);
                payload.put(AppConstants.KEY_CALLBACK_DATA, data);
                payload.put(AppConstants.KEY_CALLBACK_EXTRA, extra);
                String message = payload.toString();
                // The receiver and both names come from static state, so the message goes to
                // whichever receiver locateActivity found last.
                method.invoke(getCallbackTarget(), gameObjectName, gameFunctionName, message);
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
        // Without an activity the method returns before the SDK is queried, so no success or fail
        // event ever reaches the callback.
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
        // jsonStr is forwarded as received; each outcome is relayed with its result text as data
        // and an empty extra.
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
        // Same activity guard as getConversionData: without an activity the query is skipped and
        // no event is sent.
        ensureActivity();
        if (getActivity() == null) {
            return;
        }

        ALYAnalysis.getPayUserLayerData(new PayUserLayerDataListener() {
            @Override
            public void onSuccess(String s) {
                // logDebug takes (content, tag), so the label goes in as content and the result
                // text as tag.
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


    /**
     * The body is empty, so the debug calls in this class produce no output.
     */
    private static void logDebug(String content, String tag) {
    }
}
