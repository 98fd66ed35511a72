package com.zaltavik.duration;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Measures how long the game is in front, from each resume to the next pause, and reports each
 * stretch to the report URL. At start it asks the query URL for the player's total so far, and
 * keeps the total that each report answers.
 */
public class DurationReport {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static String queryUrl;
    private static String reportUrl;
    private static String appKey;
    private static String appSecret;
    private static long resumedAt;
    private static volatile long totalMillis;

    public static void initReport(String queryUrl, String reportUrl, String appKey, String appSecret) {
        DurationReport.queryUrl = queryUrl;
        DurationReport.reportUrl = reportUrl;
        DurationReport.appKey = appKey;
        DurationReport.appSecret = appSecret;
        resumedAt = SystemClock.elapsedRealtime();
        executor.execute(() -> readTotal(post(DurationReport.queryUrl, "")));
    }

    public static void onAppResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onAppPause() {
        if (resumedAt == 0 || TextUtils.isEmpty(reportUrl)) {
            return;
        }
        final long duration = SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = 0;
        executor.execute(() -> readTotal(post(reportUrl, "&duration=" + duration)));
    }

    /** The player's time in front, in milliseconds, as the server last counted it. */
    public static long getTotalMillis() {
        return totalMillis;
    }

    private static void readTotal(String answer) {
        try {
            totalMillis = new JSONObject(answer).getLong("total");
        } catch (Exception e) {
            AlyLog.error("duration answer: " + answer);
        }
    }

    /** Posts the app key, the user and the sign (MD5 of key, user and secret) with extra fields. */
    private static String post(String url, String extra) {
        HttpURLConnection connection = null;
        try {
            String userId = AnalysisController.getInstance().getConfig().userId;
            String user = userId == null ? "" : userId;
            String body = "app_key=" + URLEncoder.encode(appKey, "UTF-8") + "&user_id=" + URLEncoder.encode(user, "UTF-8")
                    + "&sign=" + AppUtil.md5(appKey + user + appSecret) + extra;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            AlyLog.error("duration report: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
