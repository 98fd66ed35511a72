/*
 * Collects the URL, method, body, headers and timeouts through setters, and open() builds an
 * HttpURLConnection from them. request() sends the chosen method and, only for POST, the body;
 * requestUpload() always posts the given files as multipart form data. Headers stay on the
 * instance, so headers added by requestUpload also go with any later call on the same object. Both
 * methods return an HttpResponse built on the connection.
 */
package com.zaldavan.sdk.cservice.base.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP request, built step by step; request() and requestUpload() send it.
 */
public class HttpClient {
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    protected String url;
    private String method = METHOD_GET;
    private String body;
    private String userAgent;
    /**
     * Used as the Content-Type only by request() with POST; requestUpload sets its own multipart
     * type.
     */
    private String enctyType = "application/json; charset=utf-8";
    /**
     * Both timeouts are in milliseconds, 15 seconds each unless set.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private boolean useCaches;
    /**
     * Keeps insertion order; putting a name again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static HttpClient builder() {
        return new HttpClient();
    }

    /**
     * Only setUrl returns this; the other setters return void and cannot be chained.
     */
    public HttpClient setUrl(String url) {
        this.url = url;
        return this;
    }

    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void setRequestBody(String body) {
        this.body = body;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setEnctyType(String enctyType) {
        this.enctyType = enctyType;
    }

    public void setRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    protected HttpURLConnection open() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(useCaches);
        // Set before the header map, so a "User-Agent" entry in the map replaces this value.
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return conn;
    }

    public HttpResponse request() throws Exception {
        HttpURLConnection conn = open();
        conn.setRequestMethod(method);
        if (METHOD_POST.equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", enctyType);
            OutputStream out = conn.getOutputStream();
            try {
                // A null body is sent as an empty one, encoded as UTF-8.
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return new HttpResponse(conn);
    }

    /** Posts the files as multipart/form-data, each in a part named "file". */
    public HttpResponse requestUpload(Map<String, String> headers, List<String> files) throws Exception {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        // The random UUID makes it unlikely that the boundary appears inside a file's bytes.
        String boundary = "----" + UUID.randomUUID();
        HttpURLConnection conn = open();
        conn.setRequestMethod(METHOD_POST);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            for (String path : files) {
                File file = new File(path);
                out.writeBytes("--" + boundary + "\r\n");
                // The file name goes out as UTF-8 bytes because writeBytes keeps only the low byte
                // of each char, which would garble a non-ASCII name; the fixed ASCII lines use
                // writeBytes.
                out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n")
                        .getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.writeBytes("\r\n");
            }
            // The closing delimiter ends with two dashes; with an empty file list this is the only
            // line sent.
            out.writeBytes("--" + boundary + "--\r\n");
        } finally {
            out.close();
        }
        return new HttpResponse(conn);
    }
}
