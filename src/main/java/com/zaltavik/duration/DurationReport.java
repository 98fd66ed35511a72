package com.zaltavik.duration;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.BodyPosterTask;
import com.zaltavik.analysis.basicdata.ResponseListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long the game is in front, from each resume to the next pause, and reports each
 * stretch to the report URL. At start it asks the query URL for the player's total so far.
 */
public class DurationReport {
    private static String queryUrl;
    private static String reportUrl;
    private static String appKey;
    private static String appSecret;
    private static long resumedAt;

    public static void initReport(String queryUrl, String reportUrl, String appKey, String appSecret) {
        DurationReport.queryUrl = queryUrl;
        DurationReport.reportUrl = reportUrl;
        DurationReport.appKey = appKey;
        DurationReport.appSecret = appSecret;
        resumedAt = SystemClock.elapsedRealtime();
        send(DurationReport.queryUrl, null);
    }

    public static void onAppResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onAppPause() {
        if (resumedAt == 0 || TextUtils.isEmpty(reportUrl)) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = 0;
        send(reportUrl, String.valueOf(duration));
    }

    /** Posts the app key, the user, the sign (MD5 of key, user and secret) and the duration, if any. */
    private static void send(String url, String duration) {
        String userId = AnalysisController.getInstance().getConfig().userId;
        String user = userId == null ? "" : userId;
        Map<String, String> params = new HashMap<>();
        params.put("app_key", appKey);
        params.put("user_id", user);
        params.put("sign", AppUtil.md5(appKey + user + appSecret));
        if (duration != null) {
            params.put("duration", duration);
        }
        BodyPosterTask task = new BodyPosterTask(url, params, "");
        task.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {
            }

            @Override
            public void onError(String responseBody, int responseCode) {
                AlyLog.error("duration report failed: " + responseCode);
            }
        });
        task.start();
    }
}
