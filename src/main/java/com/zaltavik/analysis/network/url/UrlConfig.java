package com.zaltavik.analysis.network.url;

/**
 * Addresses of the analytics server.
 */
public class UrlConfig {
    private static final String BASE = "https://api.analytics.example/v1";

    /** Device registration: answers the user id. */
    public static String getDeviceInfoUrl() {
        return BASE + "/device";
    }

    /** The app config: which events are switched off. */
    public static String getConfigUrl() {
        return BASE + "/config";
    }

    public static String getCampaignOutUrl() {
        return BASE + "/campaign";
    }

    public static String getPayUserLayerUrl() {
        return BASE + "/payuserlayer";
    }

    /** The user's parameters (the attribution id). */
    public static String getUserParamsUrl() {
        return BASE + "/user/params";
    }

    /** Upload of the stored events. */
    public static String getEventUrl() {
        return BASE + "/events";
    }
}
