/*
 * Runs one HTTP request per task on a shared cached thread pool and reports the outcome to a
 * ResponseListener. Subclasses supply the URL, query parameters, body, extra header and retry
 * policy. start marks the task running and submits a PosterRunnable, which builds the URL, sends
 * the request and reads a 200 body. It then calls onResponse, retries through start, or calls
 * onError. The running flag is the only guard against overlapping runs, and each outcome branch of
 * the runnable clears it.
 */
package com.zaltavik.analysis.basicdata;

import android.text.TextUtils;

import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.codec.MapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PosterTask {
    /**
     * The pool is created once, lazily, with double-checked locking, and volatile makes it visible
     * to other threads once published. Every task instance shares it.
     */
    private static volatile ExecutorService executor;
    /**
     * Incremented once per retry and never reset here; getRetryCount exposes it.
     */
    private int retryCount;
    private boolean running;
    /**
     * Shared between runs of this task. The runnable resets it at the start and fills it only from
     * a 200 response.
     */
    String responseBody = "";
    private ResponseListener listener;

    public PosterTask() {
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        ++this.retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    private void markStopped() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start() {
        // A call made while running does nothing, so a retry must clear running first, as the
        // runnable does.
        if (!this.isRunning()) {
            this.running = true;
            if (executor == null) {
                synchronized (PosterTask.class) {
                    if (executor == null) {
                        executor = Executors.newCachedThreadPool();
                    }
                }
            }

            executor.execute(new PosterRunnable());
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("startRequest...");
            }

        }
    }

    public void putParam(Map<String, String> params, String key, String value) {
        // Skips a null map, a null or empty key, or a null value; an empty string value is kept.
        if (params != null && !TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }

    }

    private String buildUrl(Map<String, String> params, String url) {
        if (params == null) {
            return url;
        } else {
            if (params != null) {
                StringBuilder bodyBuilder = new StringBuilder();

                for (String paramName : params.keySet()) {
                    String paramValue = params.get(paramName);
                    if (bodyBuilder.length() > 0) {
                        bodyBuilder.append('&');
                    }

                    // A null value is written as an empty value, giving "key=".
                    if (paramValue == null) {
                        paramValue = "";
                    }

                    try {
                        bodyBuilder.append(URLEncoder.encode(paramName, "UTF-8"));
                        bodyBuilder.append('=');
                        bodyBuilder.append(URLEncoder.encode(paramValue, "UTF-8"));
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {

                    }
                }

                if (url.isEmpty()) {
                    return bodyBuilder.toString();
                } else if (url.contains("?")) {
                    return url + "&" + bodyBuilder.toString();
                } else {
                    return url + "?" + bodyBuilder.toString();
                }
            }

            return url;
        }
    }

    //默认使用post
    public boolean usePost() {
        return true;
    }

    public abstract String getHeaderValue();

    public abstract String getBody();

    public abstract String getUrl();

    public abstract Map getParams();

    /**
     * When false, a 200 with an empty body falls through to the retry or error path.
     */
    public boolean isResponseAccepted() {
        return false;
    }

    public abstract boolean isMapOptional();

    public abstract boolean shouldRetry();

    /**
     * 执行HTTP请求，失败时按需重试
     */
    private class PosterRunnable implements Runnable {
        /**
         * Each start creates a new runnable, so these begin null on every run. url stays null when
         * building it failed, which ends the run.
         */
        URL url = null;
        Map map = null;

        @Override
        public void run() {
            // A body from an earlier run is not taken for this run's response.
            responseBody = "";
            String urlStr = getUrl();
            // Only this early exit reports an error to the listener; the null-map and bad-URL
            // exits below stop without any callback.
            if (TextUtils.isEmpty(urlStr)) {
                markStopped();
                if (listener != null) {
                    listener.onError("url is null", -400);
                }
                return;
            }

            try {
                map = getParams();
                if (map == null && !isMapOptional()) {
                    markStopped();
                    if (ALYSDKConstant.debugEnabled) {
                        AlyLog.debug("PosterTask fail: map is null");
                    }
                    return;
                }

                // The common parameter is added only to a non-empty map that lacks it, so a null
                // or empty map is sent without it.
                if (map != null && map.size() > 0 && !map.containsKey(AppConstants.KEY_COMMON_PARAM)) {
                    putParam(map, AppConstants.KEY_COMMON_PARAM, AppUtil.getCommonParam(AnalysisController.getInstance().getContext()));
                }
                urlStr = buildUrl(map, urlStr);
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("PosterTask urlStr: " + urlStr);
                    AlyLog.debug("PosterTask param: " + MapUtils.mapToString(map));
                }
                url = new URL(urlStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (url == null) {
                markStopped();
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("PosterTask fail: url is null");
                }
                return;
            }

            HttpURLConnection connection = null;

            int responseCode = 0;
            try {
                connection = (HttpURLConnection) url.openConnection();
                // The timeouts are 25 s to connect and 15 s to read. A timeout throws into the
                // catch below with responseCode still 0.
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setRequestMethod(usePost() ? "POST" : "GET");
                // Redirects are not followed, so a 3xx code skips the body read and goes to the
                // retry or error path.
                connection.setInstanceFollowRedirects(false);

                if (usePost()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_VALUE);
                } else {
                    connection.setDoOutput(false);
                    connection.setRequestProperty(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_VALUE);
                }
                connection.setRequestProperty(AppConstants.HEADER_CHARSET, AppConstants.CHARSET_VALUE);
                connection.setRequestProperty(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);

                final String headerValue = getHeaderValue();
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug(AppConstants.HEADER_EXTRA + ": " + headerValue);
                }
                if (!TextUtils.isEmpty(headerValue)) {
                    connection.setRequestProperty(AppConstants.HEADER_EXTRA, headerValue);
                }

                if (usePost()) {
                    // The body is written as UTF-8. A null body throws here, is caught below, and
                    // leaves responseCode at 0.
                    OutputStream os = connection.getOutputStream();
                    os.write(getBody().getBytes("UTF-8"));
                    os.close();
                }

                responseCode = connection.getResponseCode();
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("PosterTask http url: " + url);
                    AlyLog.debug("PosterTask http method: " + (!usePost() ? "GET" : "POST"));
                    AlyLog.debug("PosterTask http param: " + buildUrl(map, ""));
                }

                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("PosterTask http code: " + responseCode);
                }
                // Only a 200 is read; any other code leaves responseBody empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    // Decoded with the platform default charset.
                    responseBody = out.toString();
                    inputStream.close();
                    out.close();
                }

            } catch (Exception e) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("PosterTask exception: " + e);
                }
                e.printStackTrace();
            } finally {
                try {
                    // If openConnection failed, connection is null and this catch absorbs the
                    // exception from disconnect.
                    connection.disconnect();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // A non-empty body can only come from a 200 in this run, so onResponse here always
            // receives 200. The listener runs before markStopped, so isRunning is still true
            // inside onResponse.
            if (!TextUtils.isEmpty(responseBody)) {
                if (listener != null) {
                    listener.onResponse(responseBody, responseCode);
                }
                markStopped();
            } else if (responseCode == HttpURLConnection.HTTP_OK && isResponseAccepted()) {
                if (listener != null) {
                    listener.onResponse(responseBody, responseCode);
                }
                markStopped();
            } else {
                // Clearing running before start lets start resubmit, and each retry runs as a new
                // PosterRunnable. Without a retry, the listener gets an empty body and the last
                // code, such as 0 after an exception or 404.
                if (shouldRetry()) {
                    incrementRetryCount();
                    markStopped();
                    start();
                } else {
                    markStopped();
                    if (listener != null) {
                        listener.onError("", responseCode);
                    }
                }
            }
        }
    }
}
