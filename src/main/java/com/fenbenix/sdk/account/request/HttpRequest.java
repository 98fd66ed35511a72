/*
 * Sends a POST with a JSON content type to the given URL and hands the reply text, or a failure
 * code, to an HttpCallback. requestHttpByPost checks connectivity on the caller's thread and then
 * runs post on a shared cached thread pool. post opens the connection, writes the body, rejects
 * any status other than 200 and reads the whole reply as UTF-8.
 */
package com.fenbenix.sdk.account.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.business.LoginCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs to the account server on a worker thread. Fails with -104 without a context or network,
 * with -102 on any other transport error or a status other than 200.
 */
public class HttpRequest {
    /**
     * In a cached pool, idle threads are reused and new ones are created when all are busy, so
     * concurrent requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static <T> void requestHttpByPost(String url, T body, HttpCallback<String> callback) {
        // Short form of the call below, with no extra headers.
        requestHttpByPost(url, body, Collections.<String, String>emptyMap(), callback);
    }

    public static <T> void requestHttpByPost(final String url, final T body, final Map<String, String> headers,
                                             final HttpCallback<String> callback) {
        // This check runs on the caller's thread, so in this case onResponedFail is called
        // synchronously before requestHttpByPost returns.
        if (!isNetworkAvailable(LoginCenter.getContext())) {
            callback.onResponedFail(new Throwable("no network or context"), AASErrors.AAS_NO_NETWORK_OR_CONTEXT_NULL);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // The body is sent as its toString, and a null body becomes an empty body.
                    result = post(url, body == null ? "" : body.toString(), headers);
                } catch (Exception e) {
                    callback.onResponedFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION);
                    return;
                }
                // Called outside the try, so an exception thrown by the success callback is not
                // reported to the same callback as an HTTP failure.
                callback.onResponseSuccess(result);
            }
        });
    }

    private static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String post(String url, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each timeout is 15000 ms: a stalled connect fails after about 15 s, and each read
            // may wait up to 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a caller header with this name replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // getResponseCode sends the request and reads the status. Any status other than 200,
            // including other 2xx codes, throws and reaches the failure callback.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http status " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across two 4096-byte reads still decodes correctly.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Disconnecting in finally releases the connection on both the success and the failure
            // paths.
            connection.disconnect();
        }
    }
}
