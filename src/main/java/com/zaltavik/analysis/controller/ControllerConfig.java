package com.zaltavik.analysis.controller;

import java.util.Map;

public class ControllerConfig {
    /**
     * Milliseconds since the epoch; 0 means no refresh time has been stored yet.
     */
    public long lastRefreshTime;

    public String appKey;
    public String appId;
    public String userId;
    public int appVersionCode;
    public Map<String, String> extraConfig;
    public Map<String, Object> configMap;
    public String customerId;
    public boolean disableAccessPrivacyInfo;
}
