/*
 * Offers the same GET and POST methods as HttpClientHelper but over HttpsClient, with no upload or
 * download. Each public method passes to a private httpSend that builds a new client per call and
 * sets an empty host name before the URL. It switches to POST only for the literal "post" and
 * applies body, user agent, encoding type and headers only when they are present.
 */
package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import java.util.Map;

public class HttpsClientHelper {
    public static HttpResponse httpGet(String url, String userAgent) throws Exception {
        return httpSend("get", url, null, userAgent, null);
    }

    public static HttpResponse httpPost(String url, String content, String userAgent) throws Exception {
        return httpSend("post", url, content, userAgent, null);
    }

    public static HttpResponse httpPost(String url, String content, String userAgent, String enctyType) throws Exception {
        return httpSend("post", url, content, userAgent, enctyType);
    }

    public static HttpResponse httpPost(String url, String content, Map<String, String> headers, String userAgent, String enctyType) throws Exception {
        return httpSend("post", url, content, headers, userAgent, enctyType);
    }

    private static HttpResponse httpSend(String method, String url, String content, String userAgent, String enctyType) throws Exception {
        // A new client is built for every call, so no settings carry over between requests.
        HttpsClient hc = HttpsClient.builder().setmHostName("").setUrl(url);
        if (method.equals("post")) {
            // The POST constant comes from HttpClient, so both client types use the same method
            // value.
            hc.setRequestMethod(HttpClient.METHOD_POST);
        }
        if (!TextUtils.isEmpty(content)) {
            hc.setRequestBody(content);
        }
        // A null or empty string skips its setter and leaves the client's default in place.
        if (!TextUtils.isEmpty(userAgent)) {
            hc.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(enctyType)) {
            hc.setEnctyType(enctyType);
        }

        return hc.request();
    }

    private static HttpResponse httpSend(String method, String url, String content, Map<String, String> headers, String userAgent, String enctyType) throws Exception {
        HttpsClient hc = HttpsClient.builder().setmHostName("").setUrl(url);
        if (method.equals("post")) {
            hc.setRequestMethod(HttpClient.METHOD_POST);
        }
        if (!TextUtils.isEmpty(content)) {
            hc.setRequestBody(content);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            hc.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(enctyType)) {
            hc.setEnctyType(enctyType);
        }
        // Headers are added only for a non-null, non-empty map, after all other settings.
        if (!(null == headers || headers.size() == 0)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                hc.setRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        return hc.request();
    }
}
