/*
 * Builds the query for a GET request that sends the configured user id under "token" and the
 * product id under "pid", adding the platform under "pf" only when it differs from the value last
 * stored in shared preferences. getParams reads both ids from the AnalysisController config on
 * each call, and records the new platform as soon as it is added. Retries are allowed while fewer
 * than three have been made and storage is ready, and the device id goes out as the extra header.
 */
package com.zaltavik.analysis.basicdata.request;

import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserParamsRequest extends HttpGetTask {
    private static String productIdKey = "pid";
    private static String tokenKey = "token";
    private static String platformKey = "pf";

    private String platform = "";

    public UserParamsRequest(String platform) {
        this.platform = platform;
    }

    @Override
    public Map getParams() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        String userId = AnalysisController.getInstance().getConfig().userId;
        putParam(params, tokenKey, userId);
        String productId = AnalysisController.getInstance().getConfig().productId;
        putParam(params, productIdKey, productId);
        if (isParamChanged(platform)) {
            putParam(params, platformKey, platform);
            // The value is stored while the params are built, so a later call with the same
            // platform leaves "pf" out.
            SharedPreferencesUtils.putString(AppConstants.LAST_PLATFORM_PARAM, platform);
        }

        return params;
    }

    // The platform is only sent when it differs from the last stored value.
    private boolean isParamChanged(String currentParam) {
        // An empty or null platform never counts as changed, so "pf" is then omitted and nothing
        // is stored.
        if (TextUtils.isEmpty(currentParam)) {
            return false;
        }
        String oldParamValue = SharedPreferencesUtils.getString(AppConstants.LAST_PLATFORM_PARAM);
        // A missing stored value, as on first use, counts as changed.
        return oldParamValue == null || !oldParamValue.equals(currentParam);
    }

    @Override
    public String getUrl() {
        return UrlConfig.getUserParamsUrl();
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }

    @Override
    public boolean shouldRetry() {
        // With retry counts 0, 1 and 2 a retry is allowed; at 3 it stops.
        return getRetryCount() < 3 && AnalysisController.getInstance().isStorageReady();
    }

    @Override
    public String getExtraHeader() {
        return AppUtil.getDeviceId(AnalysisController.getInstance().getContext());
    }
}
