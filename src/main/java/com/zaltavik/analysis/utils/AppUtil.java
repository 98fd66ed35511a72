package com.zaltavik.analysis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.zaltavik.statistics.BuildConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device, app and file helpers of the analytics SDK.
 */
public class AppUtil {
    private static final String DEVICE_PREFS = "aly_device";
    private static final String OPEN_ID_PREF = "aly_open_id";

    /** The package name with its dots replaced: names the SDK's files for this app. */
    public static String getAppTag(Context context) {
        return getPackageName(context).replace('.', '_');
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        return DeviceInfo.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return DeviceInfo.getVersionName(context);
    }

    /** The id this app's SDK reports itself under: its open id. */
    public static String getClientId(Context context) {
        return getOpenId();
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String getModel() {
        return DeviceInfo.getModel();
    }

    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static int getSdkInt() {
        return DeviceInfo.getSdkVersion();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** The SDK's own version. */
    public static int getSdkVersion(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /** The host app's version code. */
    public static int getAppVersion() {
        return getVersionCode(AnalysisController.getInstance().getContext());
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The device id: the Android id, or else an id made once and kept in the SDK's own
     * preferences file.
     */
    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceId() {
        return getDeviceId(AnalysisController.getInstance().getContext());
    }

    public static String getDid(Context context) {
        return getDeviceId(context);
    }

    /** The identifier the server ties a user to: the advertising id, empty until one is had. */
    public static String getDeviceIdentifier(Context context) {
        return getGaid(context);
    }

    /**
     * The advertising id from Google Play services' ads identifier client when the app has it,
     * else empty.
     */
    public static String getGaid(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAdvertisingId(Context context) {
        return getGaid(context);
    }

    public static String getAid(Context context) {
        return getGaid(context);
    }

    /** This app's open id for the SDK: made once, kept in the SDK's preferences; empty before init. */
    public static synchronized String getOpenId() {
        if (!SharedPreferencesUtils.isInitialized()) {
            return "";
        }
        String openId = SharedPreferencesUtils.getString(OPEN_ID_PREF);
        if (TextUtils.isEmpty(openId)) {
            openId = UUID.randomUUID().toString();
            SharedPreferencesUtils.putString(OPEN_ID_PREF, openId);
        }
        return openId;
    }

    /** IMEI is not collected by this build (BuildConfig.IMEI). */
    public static String getImei(Context context) {
        return "";
    }

    /** Apps can't read the MAC address since Android 6; the platform answers this constant. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Throwable e) {
            return "";
        }
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 without a connected network. */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    public static int getDisplayDensity(Context context) {
        return DeviceInfo.getDisplayMetrics(context).densityDpi;
    }

    public static int getBatteryState(Context context) {
        return DeviceInfo.getChargingState(context);
    }

    /** The identifiers every posted request carries, as JSON. */
    public static String getCommonParam(Context context) {
        try {
            return new JSONObject()
                    .put("device_id", getDeviceId(context))
                    .put("open_id", getOpenId())
                    .put("version_code", getVersionCode(context))
                    .put("sdk_version", BuildConfig.VERSION_CODE)
                    .toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The start of today, local time, in milliseconds: counts are kept per day. */
    public static long getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isStorageAvailable(Context context) {
        File dir = context.getFilesDir();
        return dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean isReferrerClientAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Throwable e) {
        }
        return true;
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeFile(String content, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
                return true;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The registration sign: MD5 of the product id followed by the app secret. */
    public static String buildSign(String productId, String appSecret) {
        return md5((productId == null ? "" : productId) + (appSecret == null ? "" : appSecret));
    }
}
