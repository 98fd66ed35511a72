/*
 * Builds the pay-user-layer query. Each getParams call creates a fresh map of identity and access
 * parameters, adds a random nonce and the current time, then signs the map and appends the
 * signature as sign. The device user agent is returned as the extra header. Retries stop after
 * three or when storage is not ready.
 */
package com.zaltavik.analysis.basicdata.payuserlayer;

import android.text.TextUtils;

import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.SignUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.zaltavik.statistics.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayUserLayerRequest extends HttpGetTask {
    private static String TOKEN_KEY = "token";
    private static String UBT_KEYS_KEY = "ubt_keys";
    private static String PF_KEY = "pf";
    private static String PRODUCT_ID_KEY = "product_id";
    private static String SDK_VER_KEY = "sdk_ver";

    public PayUserLayerRequest() {
    }

    @Override
    public String getUrl() {
        return UrlConfig.getPayUserLayerUrl();
    }

    @Override
    public Map getParams() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

        // This ubt_keys value differs from the one CampaignOutRequest sends under the same name.
        putParam(params, UBT_KEYS_KEY, "PAY_USER_LAYER_OUT_V1");
        putParam(params, TOKEN_KEY, AnalysisController.getInstance().getConfig().token);
        putParam(params, PRODUCT_ID_KEY, AnalysisController.getInstance().getConfig().productId);

        String idValue = SharedPreferencesUtils.getString(AppConstants.PREF_TOKEN_KEY);
        putParam(params, AppConstants.ID_KEY, idValue);
        putParam(params, PF_KEY, AppConstants.PF_VALUE);
        putParam(params, SDK_VER_KEY, String.valueOf(BuildConfig.VERSION_CODE));

        // access params
        putParam(params, "access_key", AppConstants.ACCESS_KEY);
        // The nonce and timestamp change on every call, so two calls with the same config produce
        // different signatures.
        putParam(params, "nonce", UUID.randomUUID().toString());
        putParam(params, "timestamp", (System.currentTimeMillis() + ""));
        putParam(params, AppConstants.PACKAGE_NAME_KEY, AppUtil.getPackageName(AnalysisController.getInstance().getContext()));

        // Signing runs after every other parameter is in place, and sign is added only afterwards,
        // so it is never part of its own input.
        String sign = signParams(params);
        putParam(params, "sign", sign);

        return params;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        return (getRetryCount() < 3) && AnalysisController.getInstance().isStorageReady();
    }

    // Signs the parameters in key order together with the secret key; empty on failure.
    private static String signParams(Map<String, String> params) {
        String result = "";

        try {
            // The TreeMap sorts keys in natural String order. Copying into a LinkedHashMap keeps
            // that order and lets secret_key be appended after all of them, so access_key, id,
            // nonce and the rest come first and secret_key comes last.
            Map<String, String> signParams = new TreeMap<>(params);
            signParams = new LinkedHashMap<>(signParams);
            signParams.put("secret_key", AppConstants.SECRET_KEY);

            String query = SignUtil.buildQueryString(signParams);
            // An empty query string yields an empty sign.
            if (TextUtils.isEmpty(query)) {
                return result;
            }

            // The MD5 result is upper-cased. If any step throws, result stays empty and an empty
            // sign is sent.
            result = AppUtil.md5(query).toUpperCase();
        } catch (Throwable e) {
        }

        return result;
    }

    @Override
    public boolean useAltHeader() {
        return true;
    }

    @Override
    public boolean allowNullParams() {
        return false;
    }
}
