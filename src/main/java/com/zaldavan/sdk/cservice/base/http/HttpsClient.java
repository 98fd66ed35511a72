package com.zaldavan.sdk.cservice.base.http;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * An HTTPS request; with a host name set, the server's certificate is checked against that name
 * instead of the URL's host (for a server reached by address).
 */
public class HttpsClient extends HttpClient {
    private String mHostName = "";

    public static HttpsClient builder() {
        return new HttpsClient();
    }

    public HttpsClient setmHostName(String hostName) {
        mHostName = hostName == null ? "" : hostName;
        return this;
    }

    @Override
    public HttpsClient setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    protected HttpURLConnection open() throws Exception {
        HttpURLConnection conn = super.open();
        if (!mHostName.isEmpty() && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier((host, session) ->
                    javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(mHostName, session));
        }
        return conn;
    }
}
