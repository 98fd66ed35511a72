/*
 * Holds the settings shared through AnalysisController.getConfig(): start's keys, ids and flags
 * loaded from preferences, and device values refreshed on the handler thread. configMap, rebuilt
 * by updateConfig, maps the value key to a string and the events key to per-event JSON objects.
 */
package com.zaltavik.analysis.controller;

import com.zaltavik.statistics.BuildConfig;

import java.util.Map;

public class ControllerConfig {
    public long lastRefreshTime;

    public String productId;
    public String token;
    public String userId;
    public int appVersionCode;
    public Map<String, String> extraMap;
    public Map<String, Object> configMap;
    public String customerId;
    public boolean disableAccessPrivacyInfo;
    public int sdkVersion = BuildConfig.VERSION_CODE;
    public int networkType;
    public String channel;
    public int appType;
    public String promotionCode;
    /**
     * Where InstallParams reports the install; ConfigManager sends the report only while it is set.
     */
    public String installUrl = "https://collector.example/install";
}
