/*
 * Holds the app's promotion settings (channel, source, user key and an APK-promotion flag) in
 * static fields backed by shared preferences, and drives a one-time install report. loadConfig
 * reads a JSON config file from assets or an absolute path, unless the install is already marked
 * sent, and stores the promotion flag, then the channel and source. Turning the flag on calls
 * sendInstall, which builds an InstallParams task, starts it when storage is ready and registers
 * connectivityListener so the task can restart when the network returns. An HTTP 200 response
 * marks the install sent, after which loadConfig and sendInstall return early.
 */
package com.calsario.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltavik.analysis.basicdata.ResponseListener;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.network.connectivity.ConnectivityListener;
import com.zaltavik.analysis.network.connectivity.ConnectivityMonitor;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.sdk.ALYAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.json.JSONObject;

public class ConfigManager {
    private static boolean apkPromotion;
    /**
     * Channel, source and user key are lazy caches. An empty value counts as not loaded, so the
     * getters re-read shared preferences on each call until a non-empty value is cached.
     */
    private static String channel;
    private static String source;
    private static String userKey;
    /**
     * The install task in flight, or null when there is none. It is created in sendInstall and
     * cleared in its response callback, both under the ConfigManager class lock.
     */
    private static InstallParams installParams;
    /**
     * Registered by sendInstall and removed after an HTTP 200. It only restarts an existing, idle
     * task while the install URL is set. Once a response has cleared installParams, it does
     * nothing until sendInstall runs again.
     */
    private static ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected, boolean changed) {
            if (isConnected && installParams != null && !installParams.isRunning() && !TextUtils.isEmpty(AnalysisController.getInstance().getConfig().installUrl)) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("===> Reffer GetterTask will restart after network ok.");
                }
                installParams.start();
            }
        }
    };

    private static void saveChannel(String newChannel) {
        channel = newChannel;
        SharedPreferencesUtils.putString(AppConstants.KEY_CHANNEL, channel);
    }

    public static String getChannel() {
        if (!TextUtils.isEmpty(channel))
            return channel;
        channel = SharedPreferencesUtils.getString(AppConstants.KEY_CHANNEL);
        return channel;
    }

    public static String getSource() {
        if (!TextUtils.isEmpty(source))
            return source;
        source = SharedPreferencesUtils.getString(AppConstants.KEY_SOURCE);
        return source;
    }

    private static void saveSource(String newSource) {
        source = newSource;
        SharedPreferencesUtils.putString(AppConstants.KEY_SOURCE, source);

    }

    /**
     * Returns the stored referrer URL-decoded; for example, "a%2Cb" becomes "a,b". It falls back
     * to "unknow" when nothing is stored or decoding throws, and the one-argument decode uses the
     * platform default charset.
     */
    private static String getDecodedReferrer() {
        String referrer = "unknow";
        try {
            String lastReferrerStr = SharedPreferencesUtils.getString(AppConstants.KEY_REFERRER);
            if (!TextUtils.isEmpty(lastReferrerStr)) {
                referrer = URLDecoder.decode(lastReferrerStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return referrer;
    }

    /**
     * The value must not be null, since equals is called on it. Matches the NOT_SET constant or
     * the placeholder written with a space or a plus sign. isNotSetValue below differs only in
     * using NOT_SET_OTHER.
     */
    static boolean isUnset(String value) {
        return (value.equals(AppConstants.NOT_SET) || value.equals("(not set)") || value.equals("(not+set)"));
    }

    static boolean isNotSetValue(String value) {

        return (value.equals(AppConstants.NOT_SET_OTHER) || value.equals("(not set)") || value.equals("(not+set)"));
    }

    /**
     * Only the stored string "1" yields true; "0", null, empty or any other text yields false.
     */
    public static boolean isApkPromotion() {
        String apkPromotionStr = SharedPreferencesUtils.getString(AppConstants.KEY_APK_PROMOTION);
        if (apkPromotionStr != null && !apkPromotionStr.isEmpty()) {
            apkPromotion = apkPromotionStr.equals("1");
        } else {
            apkPromotion = false;
        }
        return apkPromotion;
    }

    /**
     * Switching the flag from on to off logs event D1 as channel_adNetwork, where adNetwork is the
     * second comma-separated referrer field. Example: channel "c" and referrer "x,net,y" log
     * "c_net". The default "unknow" has no comma, so "c_" is logged.
     */
    private static void saveApkPromotion(boolean newApkPromotion) {

        if (isApkPromotion() && !newApkPromotion) {
            String[] array = getDecodedReferrer().split(",");
            String adNetwork;
            if (array.length >= 2) {
                adNetwork = array[1];
            } else {
                adNetwork = "";
            }
            ALYAnalysis.log("D1", getChannel() + "_" + adNetwork);
        }

        apkPromotion = newApkPromotion;
        // Stored as "1" or "0" text because isApkPromotion compares against "1". Turning the flag
        // on triggers the install report, which returns at once if the install was already sent.
        SharedPreferencesUtils.putString(AppConstants.KEY_APK_PROMOTION, apkPromotion ? "1" : "0");
        if (apkPromotion) {
            sendInstall();
        }
    }

    public static void saveLaunchCount(int launchCount) {

        SharedPreferencesUtils.putInt(AppConstants.KEY_LAUNCH_COUNT, launchCount);
    }

    public static int getLaunchCount(Context context) {
        return SharedPreferencesUtils.getInt(AppConstants.KEY_LAUNCH_COUNT);
    }

    public static String getUserKey() {
        if (!TextUtils.isEmpty(userKey))
            return userKey;
        userKey = SharedPreferencesUtils.getString(AppConstants.KEY_USER_KEY);
        return userKey;
    }

    /**
     * Does nothing when the install is already marked sent, the install URL is empty, or a task is
     * running. Otherwise it reuses or creates a task with double-checked locking, attaches a fresh
     * listener, and starts the task only when storage is ready. If storage is not ready, the
     * connectivity listener registered below starts it on a later connected event.
     */
    public static void sendInstall() {
        String installSent = SharedPreferencesUtils.getString(AppConstants.KEY_INSTALL_SENT);
        boolean isSend = installSent != null && installSent.equals("1");
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("====> will sendInstall,isSend: " + isSend);
        }
        if (!isSend && !TextUtils.isEmpty(AnalysisController.getInstance().getConfig().installUrl)) {
            if (installParams == null || !installParams.isRunning()) {
                if (installParams == null) {
                    synchronized (ConfigManager.class) {
                        if (installParams == null) {
                            installParams = new InstallParams();
                        }
                    }
                }
                installParams.setListener(new ResponseListener() {
                    @Override
                    public void onResponse(String result, int code) {
                        try {
                            if (ALYSDKConstant.debugEnabled) {
                                AlyLog.debug("===> Reffer GetterTask result: " + result);
                            }

                            // Cleared before the status check, so any response, success or not,
                            // lets the next sendInstall build a new task.
                            synchronized (ConfigManager.class) {
                                installParams = null;
                            }
                            if (code == HttpURLConnection.HTTP_OK) {
                                // Only HTTP 200 counts as delivered. The retry values are reset,
                                // the sent flag stops later reports, and the network listener is
                                // removed.
                                SharedPreferencesUtils.putString(AppConstants.KEY_RETRY_COUNT, "0");
                                SharedPreferencesUtils.putString(AppConstants.KEY_RETRY_FLAG, "0");
                                SharedPreferencesUtils.putString(AppConstants.KEY_INSTALL_SENT, "1");
                                ConnectivityMonitor.getInstance().removeListener(connectivityListener);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String result, int code) {
                    }
                });
                if (AnalysisController.getInstance().isStorageReady()) {
                    installParams.start();
                }
                ConnectivityMonitor.getInstance().addListener(connectivityListener);
            }
        }
    }

    public static void loadConfig() {
        if (AnalysisController.getInstance().getContext() == null)
            return;
        String installSent = SharedPreferencesUtils.getString(AppConstants.KEY_INSTALL_SENT);
        boolean isSend = installSent != null && installSent.equals("1");
        if (isSend)
            return;
        String content = readConfigFile(AppConstants.CONFIG_FILE, AnalysisController.getInstance().getContext().getResources());
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                Log.i("aly_kai", "getConfig: " + content);
                // The promotion block is itself a JSON string inside the file, so it is parsed a
                // second time. A missing or empty value leaves all settings untouched.
                String promotionConfigStr = object.optString(AppConstants.KEY_PROMOTION_CONFIG);
                if (!TextUtils.isEmpty(promotionConfigStr)) {
                    JSONObject promotionConfig = new JSONObject(promotionConfigStr);
                    // optBoolean yields false when the key is missing, so a block without it turns
                    // promotion off, which logs D1 if promotion was on. This runs before
                    // saveChannel, so D1 uses the previously stored channel.
                    boolean apkPromotion = promotionConfig.optBoolean(AppConstants.KEY_PROMOTION_ENABLED);
                    saveApkPromotion(apkPromotion);
                    // optString yields an empty string for a missing key; in that case the stored
                    // channel and source are kept.
                    String channel = promotionConfig.optString(AppConstants.KEY_PROMOTION_CHANNEL);
                    if (!TextUtils.isEmpty(channel)) {
                        saveChannel(channel);
                    }
                    String source = promotionConfig.optString(AppConstants.KEY_PROMOTION_SOURCE);
                    if (!TextUtils.isEmpty(source)) {
                        saveSource(source);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Names starting with a slash, a backslash or the external storage path are opened as files;
     * any other name is opened as an asset. Returns null if opening fails, and readStream also
     * returns null if reading fails.
     */
    private static String readConfigFile(String filename, Resources resources) {
        try {
            boolean isFullPath = filename.startsWith("/") || filename.startsWith("\\")
                    || filename.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            InputStream is = isFullPath ? new FileInputStream(new File(filename)) : resources.getAssets()
                    .open(filename);
            return readStream(is);
        } catch (Exception e) {
            Log.i("===>", "Configuration file does not exist.");
            return null;
        }
    }

    /**
     * Copies the stream one byte at a time, decodes it as UTF-8 and turns CRLF into LF. Both
     * streams are closed in the finally block even on failure, in which case null is returned.
     */
    private static String readStream(InputStream in) {
        String output = null;
        ByteArrayOutputStream bs = null;
        try {
            bs = new ByteArrayOutputStream();
            int i = 0;
            while ((i = in.read()) != -1) {
                bs.write(i);
            }
            output = new String(bs.toByteArray(), "UTF-8");
            output = output.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bs != null) {
                    bs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
