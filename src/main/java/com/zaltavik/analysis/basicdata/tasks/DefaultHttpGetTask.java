/*
 * Asks the configured config URL, by GET, with app key, network type, SDK version code and
 * channel, sending the device user agent as the extra header. Parameters are built once and
 * cached, so every retry and later run sends the same map.
 */
package com.zaltavik.analysis.basicdata.tasks;

import com.zaltavik.analysis.network.url.UrlConfig;
import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.statistics.BuildConfig;
import com.zaltavik.analysis.strings.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpGetTask extends HttpGetTask {

    /**
     * Cached on the first getParams() call; the base class also adds the package name into this
     * same map, so that entry persists too.
     */
    private Map<String, String> params;

    @Override
    public String getUrl() {
        return UrlConfig.getConfigUrl();
    }

    @Override
    public Map getParams() {
        if (params == null) {
            params = new HashMap<>();
            // If reading the config throws, the remaining entries are skipped and the partial map
            // is still cached; putParam drops a null product id or channel.
            try {
                putParam(params, AppConstants.PARAM_APP_KEY, AnalysisController.getInstance().getConfig().productId);
                int networkType = AnalysisController.getInstance().getConfig().networkType;
                putParam(params, AppConstants.PARAM_NETWORK_TYPE, String.valueOf(networkType));
                putParam(params, AppConstants.PARAM_SDK_VERSION, String.valueOf(BuildConfig.VERSION_CODE));
                String channel = AnalysisController.getInstance().getConfig().channel;
                putParam(params, AppConstants.PARAM_CHANNEL, channel);
            } catch (Throwable throwable) {
            }
        }
        return params;
    }

    @Override
    public String getExtraHeader() {
        return DeviceInfo.getUserAgent(AnalysisController.getInstance().getContext());
    }

    @Override
    public boolean shouldRetry() {
        // The count starts at 0, so a failure retries at counts 0, 1 and 2: at most four requests
        // before onError is called.
        return (getRetryCount() < 3) && (AnalysisController.getInstance().isNetworkAvailable());
    }

    @Override
    public boolean allowNullParams() {
        // A null map would end the run without a listener call.
        return false;
    }


}
