/*
 * Collects device, app, locale, storage, battery and runtime details as static lookups, most of
 * which catch any Throwable and fall back to an empty string, zero or a fixed default, so one
 * failing system call does not stop the caller. buildInfoMap gathers these values, together with
 * others from AppUtil, into one string-keyed map whose keys come from AppConstants, turning
 * numbers into text by string concatenation. The only shared state is the cached user agent.
 * getUserAgent fills it through loadUserAgent, which on older platforms may post work to the main
 * thread and return the still-empty cache until that work runs.
 */
package com.zaltavik.analysis.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltavik.analysis.strings.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * All members are static; the class keeps no per-instance state.
 */
public class DeviceInfo {

    private static final String EMPTY = "";
    /**
     * Content provider queried by getAttributionId; parsed once when the class loads.
     */
    private static final Uri attributionUri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    /**
     * Cache filled by getUserAgent or by the main-thread task in loadUserAgent; volatile so that a
     * value written on the main thread is seen by other threads. Empty means not yet loaded, so an
     * empty result is retried on the next call.
     */
    private static volatile String userAgent = EMPTY;
    /**
     * Set once the main-thread WebView lookup has been posted, so later background calls do not
     * post it again; nothing resets it.
     */
    private static volatile boolean userAgentRequested = false;

    /**
     * Get the app's version code
     */
    public static int getVersionCode(Context context) {
        // Any failure, such as the package lookup throwing, yields 0 instead of an exception.
        try {
            PackageManager pkg = context.getPackageManager();
            String packageName = context.getPackageName();
            return pkg.getPackageInfo(packageName, 0).versionCode;
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Get the app's version name
     */
    public static String getVersionName(Context context) {
        // Any failure yields the empty string below.
        try {
            PackageManager pkg = context.getPackageManager();
            String packageName = context.getPackageName();
            return pkg.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
        } catch (Throwable e) {
        }
        return "";
    }

    public static String getCarrierName(Context context) {
        String carrierName = EMPTY;
        try {
            // A null or empty operator name, or a lookup that throws, ends up as the fixed text
            // NoCarrier, because TextUtils.isEmpty treats null as empty.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = tm.getNetworkOperatorName();
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = "NoCarrier";
        }
        return carrierName;
    }

    public static String getTimeZoneName() {
        String ret = EMPTY;
        try {
            TimeZone tz = TimeZone.getDefault();
            // The short name follows daylight time at the current moment, so the same zone can
            // report a different abbreviation in summer and in winter, for example PST and PDT.
            ret = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String getTimeZoneId() {
        String ret = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            ret = timeZone.getID();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String getManufacturer() {
        String ret = "";
        try {
            // replace spaces with _
            String rawManufacturer = Build.MANUFACTURER;
            // For example, a manufacturer value "Foo Bar" becomes "Foo_Bar"; if the field is null
            // the exception is caught and the empty string is returned.
            ret = rawManufacturer.replace(' ', '_');
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static double getDensity(Context context) {
        // Stays 0 only if reading the field throws; getDisplayMetrics itself catches its own
        // failures and still returns an object.
        double density = 0;
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            density = metrics.density;
        } catch (Throwable e) {
        }
        return density;
    }

    public static String getOsVersion() {
        String ret = EMPTY;
        try {
            ret = Build.VERSION.RELEASE;
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String getLocale() {
        String ret = EMPTY;
        try {
            Locale locale = Locale.getDefault();
            ret = locale.toString();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static String getConfigLocale(Context context) {
        String ret = EMPTY;
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Reads the locale from the resource configuration, which can differ from
            // Locale.getDefault used by getLocale; buildInfoMap stores both under separate keys.
            Locale locale = configuration.locale;
            ret = locale.toString();
        } catch (Throwable e) {
        }
        return ret;
    }

    public static int getSdkVersion() {
        int ret = 0;
        try {
            ret = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
        }
        return ret;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The metrics object is returned even when filling it fails, so callers never receive null
        // but may see unfilled values.
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
        } catch (Throwable ex) {
        }
        return metrics;
    }

    public static String getBuildId() {
        return "Build/" + Build.ID;
    }

    /**
     * Returns the number of active processors, at least 1, or 0 if the number could not be
     * determined.
     *
     * @return the number of active processors
     */
    public static int getCpuCount() {
        int ret = 0;
        try {
            ret = Runtime.getRuntime().availableProcessors();
            ret = Math.max(ret, 1);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Returns the available space on the external storage, rounded to gigabytes.
     *
     * @return the available external storage, in gigabytes.
     */
    public static long getAvailableStorage() {
        long ret = 0L;
        try {
            // When the storage is not mounted, ret stays 0 and converts to 0 GB.
            if (isExternalStorageMounted()) {
                File dataDir = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(dataDir.getPath());
                // Casting before multiplying keeps the product in long. For example, 2,000,000
                // free blocks of 4096 bytes is 8,192,000,000 bytes, past int range, which is about
                // 7.63 GB and rounds to 8.
                ret = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
            }
            ret = toGigabytes(ret);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Returns the total size of the external storage, rounded to gigabytes.
     *
     * @return the total external storage, in gigabytes.
     */
    public static long getTotalStorage() {
        long ret = 0;
        try {
            if (isExternalStorageMounted()) {
                File dataDir = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(dataDir.getPath());
                // Same long product as in getAvailableStorage, but over all blocks rather than
                // free ones.
                ret = ((long) stat.getBlockCount()) * stat.getBlockSize();
            }
            ret = toGigabytes(ret);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Returns if the External storage is mounted.
     *
     * @return true if mounted.
     */
    private static boolean isExternalStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; storage mounted read-only reports a different state
        // and yields 0 in both callers.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the first row's value, or the empty string when the provider gives no cursor or no
     * rows. Unlike most helpers here it catches nothing, so an exception from the query reaches
     * buildInfoMap.
     */
    private static String getAttributionId(Context context) {
        String[] projection = {""};
        Cursor c = context.getContentResolver().query(attributionUri, projection, null, null, null);
        String attributionId = EMPTY;
        if (c != null) {
            if (c.moveToFirst()) {
                attributionId = c.getString(c.getColumnIndex(""));
            }
            // Once a cursor was obtained, it is closed whether or not it had a row.
            c.close();
        }
        return attributionId;
    }

    /**
     * Returns 1 when charging, 0 when not, -1 if the state could not be read.
     */
    public static int getChargingState(Context context) {
        try {
            // DeviceState supplies the charging flag; any exception, including one from
            // getInstance, maps to -1.
            return DeviceState.getInstance(context).isCharging() ? 1 : 0;
        } catch (Throwable e) {
        }
        return -1;
    }

    private static long toGigabytes(double bytes) {
        // 1 << 30 is 1,073,741,824 bytes. For example, 1.6e9 bytes is about 1.49 and rounds to 1,
        // while exactly half a gigabyte rounds up to 1.
        return Math.round(bytes / ((double) (1 << 30)));
    }

    /**
     * Returns the battery level in percent, or 0 without a context.
     */
    public static int getBatteryLevel(Context context) {
        if (context == null) {
            return 0;
        }
        // From Lollipop on, the capacity is read directly from BatteryManager as a percentage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // Earlier platforms read the sticky ACTION_BATTERY_CHANGED broadcast. A null receiver only
        // returns the last broadcast without registering anything. With integer division, level 45
        // on scale 50 gives 45*100/50 = 90.
        Intent batteryIntent = new ContextWrapper(context.getApplicationContext())
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    private static boolean isPackageInstalled(String packageName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // The lookup succeeding is the only signal used; any exception, such as
            // NameNotFoundException, counts as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isPrimaryAppInstalled(Context context) {
        return isPackageInstalled(AppConstants.PRIMARY_APP_PACKAGE, context);
    }

    public static boolean isSecondaryAppInstalled(Context context) {
        return isPackageInstalled(AppConstants.SECONDARY_APP_PACKAGE, context);
    }

    /**
     * Runs every lookup in this order on the calling thread. Where + "" is appended, a null from a
     * helper becomes the text "null"; where it is not, a null stays null in the HashMap.
     */
    public static Map<String, String> buildInfoMap(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConstants.KEY_DEVICE_ID, AppUtil.getDeviceId(context));
        params.put(AppConstants.KEY_OPEN_ID, AppUtil.getOpenId());
        params.put(AppConstants.KEY_SIM_OPERATOR, AppUtil.getSimOperator(context));
        params.put(AppConstants.KEY_OS_VERSION, DeviceInfo.getOsVersion());
        params.put(AppConstants.KEY_APP_VERSION, AppUtil.getAppVersion() + "");
        params.put(AppConstants.KEY_MANUFACTURER, DeviceInfo.getManufacturer());
        params.put(AppConstants.KEY_SDK_VERSION, AppUtil.getSdkVersion(context) + "");
        params.put(AppConstants.KEY_MODEL, AppUtil.getModel());
        params.put(AppConstants.KEY_VERSION_CODE, DeviceInfo.getVersionCode(context) + "");
        params.put(AppConstants.KEY_VERSION_NAME, DeviceInfo.getVersionName(context) + "");
        params.put(AppConstants.KEY_NETWORK_TYPE, AppUtil.getNetworkType(context) + "");
        params.put(AppConstants.KEY_DENSITY, AppUtil.getDisplayDensity(context) + "");
        params.put(AppConstants.KEY_CHARGING, AppUtil.getBatteryState(context) + "");
        params.put(AppConstants.KEY_LOCALE, DeviceInfo.getConfigLocale(context));
        params.put(AppConstants.KEY_BATTERY, DeviceInfo.getBatteryLevel(context) + "");
        params.put(AppConstants.KEY_ATTRIBUTION, getAttributionId(context) + "");
        params.put(AppConstants.KEY_LANGUAGE, DeviceInfo.getLocale() + "");
        params.put(AppConstants.KEY_TIME_ZONE_NAME, DeviceInfo.getTimeZoneName() + "");
        params.put(AppConstants.KEY_TIME_ZONE_ID, DeviceInfo.getTimeZoneId() + "");
        params.put(AppConstants.KEY_CARRIER, DeviceInfo.getCarrierName(context) + "");
        params.put(AppConstants.KEY_DISPLAY_DENSITY, DeviceInfo.getDensity(context) + "");
        params.put(AppConstants.KEY_CPU_COUNT, DeviceInfo.getCpuCount() + "");
        params.put(AppConstants.KEY_TOTAL_STORAGE, DeviceInfo.getTotalStorage() + "");
        params.put(AppConstants.KEY_AVAILABLE_STORAGE, DeviceInfo.getAvailableStorage() + "");
        params.put(AppConstants.KEY_BUILD_ID, DeviceInfo.getBuildId() + "");

        // Fixed entries: a field that is always empty, and a constant SDK identifier.
        params.put(AppConstants.KEY_EMPTY_FIELD, EMPTY);
        params.put(AppConstants.KEY_SDK_ID, "4006");
        return params;
    }

    public static String getUserAgent(Context context) {
        // Loads only while the cache is empty and a context is given; with a null context the
        // current cache, possibly empty, is returned.
        if (TextUtils.isEmpty(userAgent) && context != null) {
            userAgent = loadUserAgent(context);
        }
        return userAgent;
    }

    @SuppressLint("NewApi")
    private static String loadUserAgent(final Context context) {
        // From JELLY_BEAN_MR1 on, the default user agent is read directly; a failure there falls
        // through to the empty string without trying the other paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
            }
        } else {
            // Older platforms: read the user agent through reflection, falling back to a WebView
            try {
                // Class and method names come from AppConstants; the constructor takes a Context
                // and a provider argument, which is passed as null below.
                Class<?> webFactoryClass = Class.forName(AppConstants.WEBVIEW_FACTORY_CLASS);
                Class<?> webProviderClass = Class.forName(AppConstants.WEBVIEW_PROVIDER_CLASS);
                Constructor<?> providerConstructor = webFactoryClass.getDeclaredConstructor(new Class<?>[]{Context.class, webProviderClass});
                // Lets the constructor be called even if it is not public; if newInstance or
                // invoke fails, the WebView fallback runs.
                providerConstructor.setAccessible(true);
                String providerName = AppConstants.WEBVIEW_GET_PROVIDER_METHOD;
                Method getProviderMethod = webFactoryClass.getMethod(providerName);
                Object providerInstance = providerConstructor.newInstance(new Object[]{context, null});
                return (String) getProviderMethod.invoke(providerInstance);
            } catch (Throwable e) {
                try {
                    // A WebView may only be built on the main thread, so on that thread the agent
                    // is read directly; on other threads the construction is posted to the main
                    // looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        return new WebView(context).getSettings().getUserAgentString();
                    } else {
                        // The flag makes sure that a single task is posted across background
                        // calls, even if that task later fails.
                        if (!userAgentRequested) {
                            userAgentRequested = true;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Writes the shared cache directly, so later getUserAgent
                                        // calls return it without loading again.
                                        userAgent = new WebView(context).getSettings().getUserAgentString();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // Returns the cache as it is now, which stays empty until the posted task
                        // has run.
                        return userAgent;
                    }
                } catch (Throwable e0) {

                }
            }
        }
        // Reached when the taken path failed; the empty result leaves the cache empty, so a later
        // getUserAgent call tries again.
        return "";
    }


    /** The screen's size in pixels and density, "widthxheight@dpi". */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // For example, "1080x1920@480" for a 1080 by 1920 pixel screen at 480 dpi.
        return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi;
    }

    /** The device's total memory (MemTotal of /proc/meminfo, in kilobytes), rounded to gigabytes. */
    public static long getRamSize() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            // Stops at the first MemTotal line; if there is none, or reading fails, 0 is returned
            // after the reader is closed.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("MemTotal:")) {
                    // Removing every non-digit leaves the bare number. For example, "MemTotal:
                    // 3882924 kB" gives 3882924, times 1024 is 3,976,114,176 bytes, about 3.70 GB,
                    // which rounds to 4.
                    return toGigabytes(Long.parseLong(line.replaceAll("\\D", "")) * 1024.0);
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally block also runs after the early return inside the loop, so the file is
            // closed on every path.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static String getCpuArch() {
        // The list is ordered by preference, so the first entry is the primary ABI; an empty list
        // gives the empty string.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** The processor's hardware name and core count. */
    public static String getCpuInfo() {
        // For example "name/8" for eight cores; the count part is 0 if getCpuCount failed.
        return Build.HARDWARE + "/" + getCpuCount();
    }

    /** The memory available to apps now, in megabytes. */
    public static long getMemoryInfo(Context context) {
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Shifting right by 20 divides by 1,048,576 and truncates; for example, 3,221,225,472
            // bytes becomes 3072 MB. Any failure yields 0.
            return info.availMem >> 20;
        } catch (Throwable e) {
        }
        return 0;
    }
}
