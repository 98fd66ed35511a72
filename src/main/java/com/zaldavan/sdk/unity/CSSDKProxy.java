/*
 * Lets a Unity game drive a customer-service SDK through static calls and receive replies. Calls
 * that need an Activity first resolve it by reflection on Unity's UnityPlayer class, falling back
 * to getCurrentActivity from the base class. The same lookup finds a UnityPlayer instance held by
 * that activity, along with its UnitySendMessage method. setNewReplayCallback stores the game
 * object and function names, and polyProxyCallback sends each new-reply result to them as JSON
 * text.
 */
package com.zaldavan.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * desc  : unity  代理实现
 */
public class CSSDKProxy extends CSSDKBaseProxy {
    /**
     * Sent inside the payload rather than as the Unity method name, so the one registered game
     * function tells success from failure by this value.
     */
    public static final String Function_CSSDK_REPLY_Success = "CSSDK_REPLY_Success";
    public static final String Function_CSSDK_REPLY_Fail = "CSSDK_REPLY_Fail";
    //gameobject 和 function用于回传对应游戏的指定的function
    private static String sGameObjectName, sGameFunctionName;
    /**
     * Found together with the UnityPlayer instance by findUnityActivity; until then every
     * callback to Unity is dropped.
     */
    private static Method sUnitySendMessageMethod = null;
    /**
     * Receiver for the reflective UnitySendMessage call; it is set only together with that method.
     */
    private static Object sUnityPlayerObject = null;

    /**
     * 初始化
     */
    public static void init(final String appKey) {
        // The SDK init needs an Activity. Success or failure is only logged; nothing is reported
        // to the game.
        tryToGetGameActivity();
        if (getActivity() != null) {
            CServiceSdk.initSdk(getActivity(), appKey, new InitCallback() {
                @Override
                public void onInitSuccess() {
                    Log.i("CSSDKProxy ===>", "---- unity init Susscess-----");
                }

                @Override
                public void onInitFailed(String s) {
                    Log.i("CSSDKProxy ===>", "---- unity init Fail----- reason" + s);

                }
            });
        } else {
            Log.i("CSSDKProxy ===>", "---- unity init Fail----- activity is null");
        }
    }


    /**
     * Needs no Activity: the JSON text is turned into a map by the base helper. Null or empty
     * input is only logged.
     */
    public static void addExtraMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {

            CServiceSdk.addExtraMsg(convertJsonToMap(msg));
        } else {
            Log.i("CSSDKProxy ===>", "---- addExtraMsg Fail----- msg is null");
        }
    }

    public static void feedback() {
        tryToGetGameActivity();
        if (getActivity() != null) {
            CServiceSdk.feedback(getActivity());
        } else {
            Log.i("CSSDKProxy ===>", "---- feedback Fail----- activity is null");
        }
    }

    /**
     * The names are stored before the Activity lookup, so they are kept even when registration
     * fails. The SDK callback is registered only when an Activity is found. A boolean reply is
     * sent as "Y" or "N", and a failure as the SDK's text.
     */
    public static void setNewReplayCallback(String aGameObjectName, String aGameFunctionName) {
        unityLogi("setNewReplayCallback, sGameObjectName :" + aGameObjectName);
        unityLogi("setNewReplayCallback, sGameFunctionName :" + aGameFunctionName);

        setGameObjectName(aGameObjectName);
        setGameFunctionName(aGameFunctionName);


        tryToGetGameActivity();
        if (getActivity() != null) {
            CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback() {
                @Override
                public void hasNewReplySuccess(boolean hasNewReply) {
                    polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Success, hasNewReply ? "Y" : "N");

                }

                @Override
                public void hasNewReplyFail(String s) {
                    polyProxyCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Fail, s);
                }
            });
            Log.i("CSSDKProxy ===>", "---- unity setNewReplayCallback  Susscess-----");

        } else {
            Log.i("CSSDKProxy ===>", "---- unity setNewReplayCallback  Fail----- activity is null");
        }
    }


    /**
     * Builds a JSON payload with the function name and the message, and passes it to
     * UnitySendMessage with the stored game object and function. The message appears under both
     * callbackMessageKeyParameter and msg. Example: a new reply sends CSSDK_REPLY_Success with "Y"
     * under both keys. Errors are only printed, and nothing is sent while the method is unknown.
     */
    private static CSSDKProxyCallback polyProxyCallback = new CSSDKProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String functionname, String msg) {
            Method method = getUnitySendMessageMethod();
            if (method != null) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("callbackMessageKeyFunctionName", functionname);
                    payload.put("callbackMessageKeyParameter", msg);

                    payload.put("msg", msg);
                    String message = payload.toString();
                    method.invoke(getUnityPlayerObject(), sGameObjectName, sGameFunctionName, message);
                    unityLogi("invokeUnitySendMessage" + message);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Reflection runs only while no Activity is known; getCurrentActivity is the fallback when the
     * Unity lookup yields none, and the lookup then runs again to find the UnityPlayer in it.
     */
    private static void tryToGetGameActivity() {

        //如果是访问unity,则需要从unityplayer中获取对应的activity
        if (getActivity() == null) {
            findUnityActivity();
        }
        if (getActivity() == null) {
            // If Unity's class is absent, this lookup throws inside its own catch before setting
            // anything, and the fallback Activity stays set.
            setsActivity(getCurrentActivity());
            findUnityActivity();
        }
    }

    /**
     * Runs in two steps. First it finds the Activity from a static field of UnityPlayer; then it
     * finds the UnityPlayer instance inside that Activity and its UnitySendMessage method. Any
     * exception, such as Unity's class being absent, goes to the outer catch and stops the lookup
     * at that point.
     */
    private static void findUnityActivity() {
        try {
            unityLogi("try to load UnityPlayer");
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            if (unityPlayerClass != null) {
                unityLogi("try to get currentActivity");
                // getDeclaredField throws when no field has this name, which ends the whole
                // lookup. The scan below therefore runs only when the field exists but holds null
                // or a non-Activity.
                Field field = unityPlayerClass.getDeclaredField("currentActivity");
                field.setAccessible(true);
                Object object = field.get(null);
                if (object != null && object instanceof Activity) {
                    unityLogi("find the currentActivity");
                    setsActivity((Activity) object);
                } else {
                    unityLogi("will find the currentActivity in all fields.");
                    Field[] array = unityPlayerClass.getDeclaredFields();
                    if (array != null) {
                        for (Field declaredField : array) {
                            String name = declaredField.getType().getName();
                            unityLogi(name);
                            // Matches only fields declared exactly as Activity, not as subclasses,
                            // and reads the first one statically. Its value, even null, replaces
                            // the stored Activity.
                            if (name.equals("android.app.Activity")) {
                                declaredField.setAccessible(true);
                                object = declaredField.get(null);
                                setsActivity((Activity) object);
                                unityLogi("has found the currentActivity");
                                break;
                            }
                        }
                    }
                }
                Activity activity = getActivity();
                // Reset so the Activity read above is not mistaken for the UnityPlayer.
                object = null;
                if (activity != null) {
                    unityLogi("will find the avail unityplayer object.");
                    Class<?> activityClass = activity.getClass();
                    // Walks from the runtime class up through every superclass. The break leaves
                    // only the field loop, so a match in a superclass replaces an earlier one, and
                    // the value kept comes from the topmost class declaring such a field.
                    while (activityClass != null) {
                        try {
                            Field[] array = activityClass.getDeclaredFields();
                            if (array != null) {
                                for (Field declaredField : array) {
                                    if ("com.unity3d.player.UnityPlayer".equals(declaredField.getType().getName())) {
                                        declaredField.setAccessible(true);
                                        object = declaredField.get(activity);
                                        unityLogi("has found the unityplayer object: " + object);
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        activityClass = activityClass.getSuperclass();
                    }
                    if (object != null) {
                        unityLogi("try to find the unityplayer UnitySendMessage method");
                        // Searches only the methods declared by the player's own runtime class,
                        // not inherited ones. The first method named UnitySendMessage is stored
                        // along with its receiver.
                        Method[] array = object.getClass().getDeclaredMethods();
                        if (array != null) {
                            for (Method method : array) {
                                if (method.getName().equals("UnitySendMessage")) {
                                    method.setAccessible(true);
                                    setUnitySendMessageMethod(method);
                                    setUnityPlayerObject(object);
                                    unityLogi("has found the unityplayer UnitySendMessage method:" + getUnitySendMessageMethod());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 设置gameobject名称
     *
     * @param aGameObjectName
     */
    private static void setGameObjectName(String aGameObjectName) {
        sGameObjectName = aGameObjectName;
    }

    /**
     * 获取gameobject名称
     */
    private static String getGameObjectName() {
        return sGameObjectName;
    }

    /**
     * 设置gamefunction名称
     */
    private static void setGameFunctionName(String aGameFunctionName) {
        sGameFunctionName = aGameFunctionName;
    }


    private static void setUnityPlayerObject(Object aUnityPlayerObject) {
        sUnityPlayerObject = aUnityPlayerObject;
    }

    private static Object getUnityPlayerObject() {
        return sUnityPlayerObject;
    }

    private static void setUnitySendMessageMethod(Method aUnitySendMessageMethod) {
        sUnitySendMessageMethod = aUnitySendMessageMethod;
    }

    private static Method getUnitySendMessageMethod() {
        return sUnitySendMessageMethod;
    }


    /**
     * The single hook for sending a named result to Unity; polyProxyCallback is the implementation
     * used here.
     */
    public interface CSSDKProxyCallback {
        void invokeUnitySendMessage(String functionname, String msg);
    }
}
