/*
 * Bridges AASdk to a Unity game. Static entry points called from Unity pass the held Activity to
 * AASdk, and login results go back as JSON strings through UnityPlayer's UnitySendMessage, which
 * is found by reflection. initSdk should run first, because it stores the game object and function
 * that every message targets, and it locates the Activity and the send method. AAUGgidLogin and
 * AAUTokenLogin register AASdk callbacks that forward success or failure under fixed function-name
 * keys. Messages are dropped without notice while the send method is unknown, and the wrappers
 * swallow exceptions.
 */
package com.fenbenix.sdk.account.unity;

import android.app.Activity;
import android.util.Log;

import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASTokenCallback;
import com.fenbenix.sdk.account.AASdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AASDKProxy extends AASDKBaseProxy {


    /**
     * Target of every message sent to Unity; both names stay null until initSdk sets them.
     */
    private static String sGameObjectName = null;
    private static String sGameFunctionName = null;

    /**
     * Set together with the send method by findUnityActivity; while that method is null,
     * invokeUnitySendMessage sends nothing.
     */
    private static Object sUnityPlayerObject = null;
    private static Method sUnitySendMessageMethod = null;

    public static void initSdk(String gameObject, String gameFunction, String appId) {

        setGameObjectName(gameObject);

        setGameFunctionName(gameFunction);

        // Must come before the null check, because it is what fills the Activity on first use.
        tryToGetGameActivity();

        if (getActivity() != null) {
            // With no Activity, AASdk.initSdk is skipped and only a log line records the failure.
            AASdk.initSdk(getActivity(), appId);
            Log.i(TAG, "---- unity initSdk(" + appId + ") Susscess-----");
        } else {
            Log.i(TAG, "---- unity initSdk(" + appId + ") Fail-----");
        }
    }

    /**
     * This and the wrappers below catch every Exception and do nothing with it, so a failure
     * inside AASdk never surfaces to the caller.
     */
    public static void setGPLoginVisible(boolean visible) {
        try {
            Log.i(TAG, "---- unity setGPLoginVisible(" + visible + ") -----");
            AASdk.setGPLoginVisible(visible);
        } catch (Exception e) {

        }
    }

    public static void accountLogin() {
        try {
            // getActivity() may be null if no Activity was found; it is passed on as is.
            AASdk.accountLogin(getActivity());
        } catch (Exception e) {

        }
    }

    public static void accountLogin(boolean IncludeTouristLogin) {
        try {
            AASdk.accountLogin(getActivity(), IncludeTouristLogin);
        } catch (Exception e) {

        }
    }

    public static void showUserManagerUI() {
        try {
            AASdk.showUserManagerUI(getActivity());
        } catch (Exception e) {

        }
    }

    public static String getLoginedGGid() {
        // An exception leaves the empty string; a null returned by AASdk is returned as null.
        String ggid = "";
        try {
            ggid = AASdk.getLoginedGGid();
        } catch (Exception e) {

        }
        return ggid;
    }

    public static String getFacebookLoginedToken() {
        String token = "";
        try {
            token = AASdk.getFacebookLoginedToken();
        } catch (Exception e) {

        }
        return token;
    }

    /**
     * These four strings are sent as callbackMessageKeyFunctionName, so renaming one changes what
     * the game receives.
     */
    public final static String Function_AASDK_Ggid_Login_Success = "AASDK_Ggid_Login_Success";//游客自动登录成功回调到unity层的实现
    public final static String Function_AASDK_Ggid_Login_Fail = "AASDK_Ggid_Login_Fail"; // 游客自动登录失败回调到unity的实现

    public final static String Function_AASDK_Token_Login_Success = "AASDK_Token_Login_Success"; // token自动登录成功回调到unity层的实现
    public final static String Function_AASDK_Token_Login_Fail = "AASDK_Token_Login_Fail"; // token自动登录失败回调到unity层的实现

    private static AASDKProxyCallback polyProxyCallback = new AASDKProxyCallback() {

        @Override
        public void invokeUnitySendMessage(String functionName, String result, String desc) {
            if (sUnitySendMessageMethod != null) {
                try {
                    JSONObject jobject = new JSONObject();
                    JSONObject robject = new JSONObject();
                    jobject.put("callbackMessageKeyFunctionName", functionName);
                    robject.put("paramter", result);
                    robject.put("mode", desc);
                    jobject.put("callbackMessageKeyParameter", robject);
                    String info = jobject.toString();

                    // Arguments are the game object, its method and the JSON payload, in that
                    // order; a failure is printed and not retried.
                    sUnitySendMessageMethod.invoke(sUnityPlayerObject, new Object[]{sGameObjectName, sGameFunctionName, info});
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void AAUGgidLogin() {
        tryToGetGameActivity();
        // With no Activity, no callback is registered, so the game receives no guest-login message
        // at all.
        if (getActivity() == null) {
            return;
        }

        AASdk.setAAUGgidCallback(new AASGgidCallback() {

            @Override
            public void onGameGuestIdLoginSuccess(String ggid, int mode) {
                //游客自动登录获取到游客自动登录信息
                polyProxyCallback.invokeUnitySendMessage(Function_AASDK_Ggid_Login_Success, ggid, (mode + ""));
            }

            // On failure, the slots are reused: the message goes in paramter and the error code,
            // as text, goes in mode.
            @Override
            public void onGameGuestIdLoginFailed(int errorCode, String message) {
                //游客自动登录获取到游客自动登录失败信息
                polyProxyCallback.invokeUnitySendMessage(Function_AASDK_Ggid_Login_Fail, message, (errorCode + ""));
            }
        });
    }

    public static void AAUTokenLogin() {
        tryToGetGameActivity();
        if (getActivity() == null) {
            return;
        }

        // Results reach Unity only if the send method was found; the failure path reuses the slots
        // the same way as the guest login.
        AASdk.setAAUTokenCallback(new AASTokenCallback() {

            @Override
            public void onUserTokenLoginSuccess(String token, int mode) {
                //token会自动登录到获取到Token自动登录的信息
                polyProxyCallback.invokeUnitySendMessage(Function_AASDK_Token_Login_Success, token, (mode + ""));
            }

            @Override
            public void onUserTokenLoginFailed(int errorCode, String message) {
                //token会自动登录到获取到Token自动登陆的失败信息
                polyProxyCallback.invokeUnitySendMessage(Function_AASDK_Token_Login_Fail, message, (errorCode + ""));
            }
        });
    }

    /**
     * UnityPlayer.currentActivity is tried first, then any unpaused activity from ActivityThread.
     * findUnityActivity, which also looks up UnitySendMessage, runs while no activity is held,
     * and again once the second path has set one, so messaging to Unity is found either way.
     */
    private static void tryToGetGameActivity() {
        if (getActivity() == null) {
            findUnityActivity();
        }

        if (getActivity() == null) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                setsActivity(currentActivity);
                findUnityActivity();
            }
        }
    }

    private static void findUnityActivity() {

        try {
            // Class.forName throws instead of returning null when UnityPlayer is absent, so that
            // case ends in the outer catch with nothing set.
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            if (unityPlayerClass != null) {
                //反射获取UnityPlayer的currentActivity对象
                Field field = unityPlayerClass.getDeclaredField("currentActivity");
                field.setAccessible(true);
                // currentActivity is read as a static field, with a null receiver.
                Object currentActivity = field.get(null);
                if (currentActivity != null && currentActivity instanceof Activity) {
                    setsActivity((Activity) currentActivity);
                } else {
                    //如果通过currentActivity没有获取到,那么通过反射获取UnityPlayer 对象的私有Activity变量
                    Field[] fields = unityPlayerClass.getDeclaredFields();
                    if (fields != null) {
                        for (Field f : fields) {
                            // Takes the first field whose declared type is exactly
                            // android.app.Activity; if that field is not static, get(null) throws
                            // and the whole lookup ends in the outer catch.
                            if (f.getType().getName().equals("android.app.Activity")) {
                                //打开访问权限
                                f.setAccessible(true);
                                setsActivity((Activity) f.get(null));
                                break;
                            }
                        }
                    }
                }
            }

            Activity activity = getActivity();
            if (activity != null) {
                Class clazz = activity.getClass();
                //尝试获取com.unity3d.player.UnityPlayer对象
                Object unityObject = null;
                // Walks the Activity's class and then its superclasses; break leaves only the
                // current class's field loop, so a UnityPlayer field found in a superclass
                // overwrites one found lower down.
                while (clazz != null) {
                    try {
                        Field[] fields = clazz.getDeclaredFields();
                        if (fields != null) {
                            for (Field f : fields) {
                                if ("com.unity3d.player.UnityPlayer".equals(f.getType().getName())) {
                                    //打开访问权限
                                    f.setAccessible(true);
                                    unityObject = f.get(activity);
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // A failure while reading one class is printed, and the walk moves on to
                        // the superclass.
                        e.printStackTrace();
                    }
                    clazz = clazz.getSuperclass();
                }

                if (unityObject != null) {//成功拿到了com.unity3d.player.UnityPlayer对象
                    // Searches only the methods declared on the player's own runtime class; the
                    // first one named UnitySendMessage is stored together with its receiver.
                    Method[] methods = unityObject.getClass().getDeclaredMethods();
                    if (methods != null) {
                        for (Method method : methods) {
                            String methodName = method.getName();
                            if (methodName.equals("UnitySendMessage")) {
                                method.setAccessible(true);
                                setUnitySendMessageMethod(method);
                                setUnityPlayerObject(unityObject);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private static void setGameObjectName(String str) {
        sGameObjectName = str;
    }

    private static String getGameObjectName() {
        return sGameObjectName;
    }

    private static void setGameFunctionName(String str) {
        sGameFunctionName = str;
    }

    private static void setUnityPlayerObject(Object object) {
        sUnityPlayerObject = object;
    }

    private static Object getUnityPlayerObject() {
        return sUnityPlayerObject;
    }

    private static void setUnitySendMessageMethod(Method method) {
        sUnitySendMessageMethod = method;
    }

    private static Method getUnitySendMessageMethod() {
        return sUnitySendMessageMethod;
    }
}
