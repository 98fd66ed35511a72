/*
 * Wraps an open HttpURLConnection and reads its response. getBody reads the whole response once
 * and then disconnects, so the body can be read only once per instance; free disconnects without
 * reading.
 */
package com.zaldavan.sdk.cservice.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

    private final HttpURLConnection conn;

    /**
     * Rejects null at construction, so the other methods can use conn without checks.
     */
    public HttpResponse(HttpURLConnection conn) throws Exception {
        if (conn == null) {
            throw new IOException("HttpURLConnection is null");
        }
        this.conn = conn;
    }

    public int getResponseCode() throws Exception {
        return conn.getResponseCode();
    }

    /**
     * Collects the stream in memory and decodes it as UTF-8. Any error is printed and an empty
     * string is returned, the same result as an empty body. HttpURLConnection's getInputStream
     * throws for status 400 and above, so those responses also yield an empty string.
     */
    public String getBody() throws Exception {
        InputStream ins = null;
        ByteArrayOutputStream out = null;
        try {
            ins = conn.getInputStream();
            out = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = 0;

            while (true) {
                len = ins.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Throwable thr) {
            thr.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }

            // Runs on both the success and failure paths, after the streams are closed.
            free();
        }

        return "";
    }

    public void free() {
        try {
            conn.disconnect();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }
}
