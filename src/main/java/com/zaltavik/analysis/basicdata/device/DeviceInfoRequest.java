/*
 * Builds the device-registration query once per instance and caches it. The first getParams call
 * collects identifiers, signing values, package and product data, and a JSON block of device
 * details that is encrypted into a single parameter. Later calls reuse the cached map and re-read
 * only the device id, and only when it is absent or equal to "__". Every call, first or later,
 * puts the config's customer id into the map before returning it. Retries are capped at six and
 * also require storage readiness.
 */
package com.zaltavik.analysis.basicdata.device;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.codec.StringCipher;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DeviceInfoRequest extends HttpGetTask {
    /**
     * Stays null until the first getParams call. After that, each call returns this same map
     * object, so later changes show up in maps that callers already hold.
     */
    private Map cachedParams;

    public DeviceInfoRequest() {
    }

    @Override
    public String getUrl() {
        return UrlConfig.getDeviceInfoUrl();
    }

    @Override
    public Map getParams() {
        if (cachedParams == null) {
            // The check only logs; missing values do not stop the map from being built.
            if (!AppConstants.hasAllValues()) {
                AlyLog.debug("freshValues failed, exist empty values.");
            }

            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            Context context = AnalysisController.getInstance().getContext();

            String deviceId = AppUtil.getDeviceId(context);
            putParam(params, AppConstants.DEVICE_ID_KEY, deviceId);
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("====> xxx, deviceid:" + deviceId);
            }

            String imei = AppUtil.getImei(context);
            putParam(params, AppConstants.IMEI_KEY, imei);

            // Preferences are initialised here when needed, before AppUtil.getOpenId is called.
            if (!SharedPreferencesUtils.isInitialized()) {
                SharedPreferencesUtils.init(context);
            }

            String openId = AppUtil.getOpenId();
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("====> xxx, openid:" + openId);
            }
            putParam(params, AppConstants.OPEN_ID_KEY, openId);

            // The app id is a fixed literal and does not come from the config.
            putParam(params, AppConstants.APP_ID_KEY, "4006");

            String appSecret = AnalysisController.getInstance().getConfig().token;
            // The sign is built from the config's product id and token, so it is fixed for a given
            // config.
            String sign = AppUtil.buildSign(AnalysisController.getInstance().getConfig().productId, appSecret);
            putParam(params, AppConstants.SIGN_KEY, sign);

            int sdkVersionValue = AnalysisController.getInstance().getConfig().sdkVersion;
            putParam(params, AppConstants.SDK_VERSION_KEY, String.valueOf(sdkVersionValue));

            String packageName = AppUtil.getPackageName(context);
            putParam(params, AppConstants.PACKAGE_KEY, packageName);

            String productId = AnalysisController.getInstance().getConfig().productId;
            putParam(params, AppConstants.PRODUCT_ID_KEY, productId);

            String gaid = AppUtil.getGaid(context);
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("====> xxx, gaid:" + gaid);
                AlyLog.debug("====> xxx, disable:" + AnalysisController.getInstance().getConfig().disableAccessPrivacyInfo);
            }
            // The id key is set only for a non-empty GAID; for a null or empty one it is left out
            // of the map.
            if (!TextUtils.isEmpty(gaid)) {
                putParam(params, AppConstants.ID_KEY, gaid);
            }

            // Any Throwable while building the JSON or encrypting it is printed and swallowed. The
            // map is then cached without the encrypted info parameter, and later calls skip this
            // block, so it is never rebuilt.
            try {
                JSONObject jsonObject = new JSONObject();

                // When disableAccessPrivacyInfo is true, the JSON holds only the ROM version.
                if (!AnalysisController.getInstance().getConfig().disableAccessPrivacyInfo) {
                    String brand = AppUtil.getBrand();
                    jsonObject.put(AppConstants.BRAND_KEY, brand);

                    String model = AppUtil.getModel();
                    jsonObject.put(AppConstants.MODEL_KEY, model);

                    String mac = AppUtil.getMacAddress(context);
                    jsonObject.put(AppConstants.MAC_ADDRESS_KEY, mac);

                    String androidId = AppUtil.getAndroidId(context);
                    jsonObject.put(AppConstants.ANDROID_ID_KEY, androidId);

                    jsonObject.put(AppConstants.OS_VERSION_KEY, DeviceInfo.getOsVersion());
                    // Concatenating with an empty string stores each value as text, so a null
                    // object becomes the string "null".
                    jsonObject.put(AppConstants.SDK_INT_KEY, DeviceInfo.getSdkVersion() + "");
                    jsonObject.put(AppConstants.VERSION_CODE_KEY, DeviceInfo.getVersionCode(context) + "");
                    jsonObject.put(AppConstants.VERSION_NAME_KEY, DeviceInfo.getVersionName(context) + "");
                    jsonObject.put(AppConstants.SCREEN_KEY, DeviceInfo.getScreenInfo(context));
                    jsonObject.put(AppConstants.LOCALE_KEY, DeviceInfo.getLocale() + "");
                    jsonObject.put(AppConstants.CARRIER_KEY, DeviceInfo.getCarrierName(context) + "");
                    jsonObject.put(AppConstants.RAM_KEY, DeviceInfo.getRamSize() + "");
                    jsonObject.put(AppConstants.CPU_ARCH_KEY, DeviceInfo.getCpuArch() + "");
                    jsonObject.put(AppConstants.BUILD_ID_KEY, DeviceInfo.getBuildId() + "");
                    jsonObject.put(AppConstants.NETWORK_KEY, AppUtil.getNetworkType(context) + "");
                    jsonObject.put(AppConstants.CPU_INFO_KEY, DeviceInfo.getCpuInfo() + "");
                    jsonObject.put(AppConstants.STORAGE_KEY, DeviceInfo.getAvailableStorage() + "");
                    jsonObject.put(AppConstants.MEMORY_KEY, DeviceInfo.getMemoryInfo(context) + "");
                    jsonObject.put(AppConstants.BATTERY_KEY, DeviceInfo.getBatteryLevel(context) + "");

                }

                String romVersion = AppUtil.getRomVersion();
                jsonObject.put(AppConstants.ROM_VERSION_KEY, romVersion);

                // The entire JSON text is encrypted by StringCipher and sent under a single key.
                String encryptedInfo = StringCipher.encrypt(jsonObject.toString());
                putParam(params, AppConstants.ENCRYPTED_INFO_KEY, encryptedInfo);

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The map is cached whether or not the encryption step succeeded.
            cachedParams = params;
        } else {
            // refresh a device id that was missing or still a placeholder
            Object cachedDeviceId = cachedParams.get(AppConstants.DEVICE_ID_KEY);
            // Only the device id is refreshed. The GAID, the sign and the encrypted info stay as
            // they were on the first call.
            if ((cachedDeviceId == null) || ("__".equals(cachedDeviceId))) {
                String deviceId = AppUtil.getDeviceId(AnalysisController.getInstance().getContext());
                putParam(cachedParams, AppConstants.DEVICE_ID_KEY, deviceId);
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("====> xxx, deviceid:" + deviceId);
                }
            }
        }
        // The customer id that the game set, read on every send: setCustomerId registers again.
        putParam(cachedParams, AppConstants.customerIdKey, AnalysisController.getInstance().getConfig().customerId);

        // Callers get the cached instance itself, now carrying the customer id that was just put
        // into it.
        return cachedParams;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // Counts 0 through 5 allow a retry, which is twice the limit used by PayUserLayerRequest.
        return (getRetryCount() < 6) && AnalysisController.getInstance().isStorageReady();
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
