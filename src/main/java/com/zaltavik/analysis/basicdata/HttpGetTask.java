/*
 * Runs one HTTP request per task on a shared thread pool, with subclasses supplying the URL,
 * parameters, extra header and retry policy. start() marks the task running and hands a
 * RequestRunnable to the pool. The runnable gathers the parameters, encodes them into the query
 * string for GET or into a form body for POST, sends the request and reads the body only on a 200.
 * The outcome goes to the ResponseListener as onResponse or onError, or the task restarts itself
 * when shouldRetry() allows. The running flag is cleared before every listener call or restart, so
 * a start() made while a request is in flight does nothing.
 */
package com.zaltavik.analysis.basicdata;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.codec.MapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpGetTask {

    /**
     * Set by start() on the caller's thread and cleared by the worker on every exit path of
     * RequestRunnable.run().
     */
    private boolean running;
    /**
     * Only incrementRetryCount() changes it and nothing resets it, so it counts restarts across
     * all runs of this instance.
     */
    private int retryCount;
    private ResponseListener listener;
    /**
     * Shared by every task and created lazily under a class lock with a second null check;
     * volatile so another thread never sees a partly built pool.
     */
    private static volatile ExecutorService executor;

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public abstract String getUrl();

    public abstract Map getParams();

    public abstract boolean allowNullParams();

    public abstract String getExtraHeader();

    public boolean useAltHeader() {
        return false;
    }

    public boolean isPost() {
        return false;
    }

    public boolean isEmptyResponseOk() {
        return false;
    }

    public abstract boolean shouldRetry();

    private void markStopped() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Returns at once while running. A cached pool reuses an idle thread or creates a new one, so
     * requests from different tasks run in parallel.
     */
    public void start() {
        if (isRunning())
            return;
        this.running = true;

        if (executor == null) {
            synchronized (HttpGetTask.class) {
                if (executor == null)
                    executor = Executors.newCachedThreadPool();
            }
        }
        executor.execute(new RequestRunnable());
        if (ALYSDKConstant.debugEnabled)
            AlyLog.debug("startRequest...");
    }


    /**
     * Skips silently when the map is null, the name is null or empty, or the value is null; an
     * empty value is still stored.
     */
    public void putParam(Map<String, String> params, String name, String val) {
        if ((params != null) && (!TextUtils.isEmpty(name)) && (val != null)) {
            params.put(name, val);
        }
    }


    private String buildUrl(Map paramsMap, String url) {
        if (paramsMap == null) {
            return url;
        }

        if (paramsMap != null) {
            StringBuilder query = new StringBuilder();
            Iterator keys = paramsMap.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = (String) paramsMap.get(key);
                if (query.length() > 0) {
                    query.append('&');
                }

                if (value == null) {
                    value = "";
                }

                try {
                    query.append(URLEncoder.encode(key, "UTF-8"));
                    query.append('=');
                    query.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }

            if (url.isEmpty()) {
                url = query.toString();
            } else if (url.contains("?")) {
                url = url + "&" + query.toString();
            } else {
                url = url + "?" + query.toString();
            }
        }
        return url;
    }


    /**
     * Performs the whole request on a pool thread, reading the outer task's listener and hooks.
     */
    private class RequestRunnable implements Runnable {

        @Override
        public void run() {
            String urlStr = getUrl();
            // An empty URL is reported as onError with code -400 before any network work.
            if (TextUtils.isEmpty(urlStr)) {
                markStopped();
                if (listener != null) {
                    listener.onError("url is null", -400);
                }
                return;
            }

            Map paramsMap = null;
            try {
                paramsMap = getParams();
                // The package name is added only to a non-empty map that lacks it, so an empty map
                // stays empty. If getParams() throws, paramsMap stays null; if only the put fails,
                // the map is kept.
                if ((paramsMap != null) && (paramsMap.size() > 0) && (!paramsMap.containsKey(AppConstants.PARAM_PACKAGE_NAME))) {
                    putParam(paramsMap, AppConstants.PARAM_PACKAGE_NAME, AppUtil.getPackageName(AnalysisController.getInstance().getContext()));
                }
            } catch (Throwable paramsError) {
                paramsError.printStackTrace();
            }
            // Null parameters that are not allowed end the run with no listener call and no retry.
            if ((paramsMap == null) && (!allowNullParams())) {
                markStopped();
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("GetterTask fail: map is null");
                }
                return;
            }

            // For POST the same encoding is sent as the body further down instead.
            if (!isPost()) {
                // GET requests carry the parameters in the query string
                urlStr = buildUrl(paramsMap, urlStr);
            }

            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("GetterTask urlStr: " + urlStr);
                AlyLog.debug("GetterTask param: " + MapUtils.mapToString(paramsMap));
            }

            URL url = null;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL also ends the run with no listener call and no retry.
            if (url == null) {
                markStopped();
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("GetterTask fail: url is null");
                }
                return;
            }


            HttpURLConnection connection = null;

            String response = "";
            int responseCode = 0;

            try {
                connection = (HttpURLConnection) url.openConnection();

                // Timeouts are in milliseconds. A timeout lands in the catch below, leaving
                // responseCode at 0 if no status was read, or at 200 with an empty response if the
                // body read fails.
                connection.setConnectTimeout(25000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);

                String method = isPost() ? "POST" : "GET";

                connection.setRequestMethod(method);
                // Redirects are not followed, so a 3xx yields no body and goes to the retry or
                // error branch.
                connection.setInstanceFollowRedirects(false);

                // POST needs doOutput so that getOutputStream() can be called to write the form
                // body.
                if (isPost()) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_FORM);
                } else {
                    connection.setDoOutput(false);
                    if (useAltHeader()) {
                        connection.setRequestProperty(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_ALT);
                    } else
                        connection.setRequestProperty(AppConstants.HEADER_CONTENT_TYPE, AppConstants.CONTENT_TYPE_DEFAULT);
                }

                connection.setRequestProperty(AppConstants.HEADER_ACCEPT_CHARSET, AppConstants.ACCEPT_CHARSET_VALUE);
                connection.setRequestProperty(AppConstants.HEADER_CONNECTION, AppConstants.CONNECTION_VALUE);

                String extraHeader = getExtraHeader();

                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug(AppConstants.HEADER_EXTRA + ": " + extraHeader);
                }

                if (!TextUtils.isEmpty(extraHeader)) {
                    connection.setRequestProperty(AppConstants.HEADER_EXTRA, extraHeader);
                }


                if (isPost()) {
                    OutputStream out = connection.getOutputStream();
                    // The body is the query string alone, e.g. "a=1&b=", because buildUrl is given
                    // an empty URL.
                    out.write(buildUrl(paramsMap, "").getBytes("UTF-8"));
                    out.close();
                }


                // Sends the request if it has not been sent yet and blocks until the status line
                // arrives.
                responseCode = connection.getResponseCode();

                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("GetterTask http code: " + responseCode);
                }

                // Only exactly 200 has its body read; any other status, including other 2xx codes,
                // leaves response empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] bytes = new byte[4096];
                    int length;
                    while ((length = in.read(bytes)) != -1) {
                        out.write(bytes, 0, length);
                    }
                    // toString() decodes the bytes with the platform default charset.
                    response = out.toString();
                    in.close();
                    out.close();
                }

            } catch (Exception e) {
                AlyLog.debug("GetterTask exception: " + e);
                e.printStackTrace();
            } finally {

                try {
                    connection.disconnect();
                } catch (Throwable disconnectError) {
                    disconnectError.printStackTrace();
                }
            }

            // A non-empty response can only come from a 200, so this is a success.
            // Stopped before the listener hears of it, so that the listener can start the task again.
            if (!TextUtils.isEmpty(response)) {
                markStopped();
                if (listener != null)
                    listener.onResponse(response, responseCode);
            } else if ((responseCode == 200) && (isEmptyResponseOk())) {
                markStopped();
                if (listener != null)
                    listener.onResponse(response, responseCode);
            } else if (shouldRetry()) {
                // running must be cleared before start(), which returns at once while running; the
                // retry runs as a new pool job, not on this thread.
                incrementRetryCount();
                markStopped();
                start();
            } else {
                // The error carries an empty message and the last status, or 0 when no status was
                // obtained.
                markStopped();
                if (listener != null) {
                    listener.onError("", responseCode);
                }
            }

        }
    }


}
