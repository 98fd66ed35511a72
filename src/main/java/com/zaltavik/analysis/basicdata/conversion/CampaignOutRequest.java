/*
 * Builds a campaign-out report request whose body is the string given at construction and whose
 * query parameters are rebuilt from the controller config, stored preferences and build constants
 * on each getParams call. The device user agent is returned as the header value. Retries are
 * allowed only while fewer than three have been made and storage is ready.
 */
package com.zaltavik.analysis.basicdata.conversion;

import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.basicdata.PosterTask;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.zaltavik.statistics.BuildConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CampaignOutRequest extends PosterTask {
    /**
     * The parameter names are static but not final, so every instance shares them and any
     * reassignment would affect all requests.
     */
    private static String TOKEN_KEY = "token";
    private static String UBT_KEYS_KEY = "ubt_keys";
    private static String PF_KEY = "pf";
    private static String PRODUCT_ID_KEY = "product_id";
    private static String SDK_VER_KEY = "sdk_ver";

    private String body;

    public CampaignOutRequest(String body) {
        this.body = body;
    }

    @Override
    public String getUrl() {
        return UrlConfig.getCampaignOutUrl();
    }

    @Override
    public Map getParams() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

        // The ubt_keys value is fixed for this class; PayUserLayerRequest sends a different value
        // under the same name.
        putParam(params, UBT_KEYS_KEY, "SCTYPE_CAMPAIGN_OUT");
        putParam(params, TOKEN_KEY, AnalysisController.getInstance().getConfig().token);
        putParam(params, PRODUCT_ID_KEY, AnalysisController.getInstance().getConfig().productId);

        // The id parameter comes from shared preferences under the pref token key, so it depends
        // on what was stored earlier.
        String idValue = SharedPreferencesUtils.getString(AppConstants.PREF_TOKEN_KEY);
        putParam(params, AppConstants.ID_KEY, idValue);
        putParam(params, PF_KEY, AppConstants.PF_VALUE);
        putParam(params, SDK_VER_KEY, String.valueOf(BuildConfig.VERSION_CODE));

        // The type parameter is always the string "1".
        putParam(params, AppConstants.TYPE_KEY, String.valueOf(1));

        return params;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getHeaderValue() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // Counts 0, 1 and 2 allow another retry and 3 stops it; if storage is not ready, no retry
        // happens at any count.
        return (getRetryCount() < 3) && AnalysisController.getInstance().isStorageReady();
    }

    @Override
    public boolean isMapOptional() {
        return false;
    }
}
