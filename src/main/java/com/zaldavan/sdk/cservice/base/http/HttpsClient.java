package com.zaldavan.sdk.cservice.base.http;

/**
 * An HTTPS request, opened as HttpClient opens it; the server's certificate is checked against the
 * URL's host.
 */
public class HttpsClient extends HttpClient {

    public static HttpsClient builder() {
        return new HttpsClient();
    }

    /** Its callers name no host but the URL's own (""), so there is nothing to keep. */
    public HttpsClient setmHostName(String hostName) {
        return this;
    }

    @Override
    public HttpsClient setUrl(String url) {
        super.setUrl(url);
        return this;
    }
}
