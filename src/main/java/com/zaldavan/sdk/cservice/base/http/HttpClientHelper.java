/*
 * Wraps the project's HttpClient builder for GET, POST and file upload calls, and downloads a file
 * to disk with HttpURLConnection directly. Each public request method passes into one of two
 * private httpSend overloads. These build a new client per call, switch to POST only for the
 * literal "post", and set body, user agent, encoding type and headers only when values are given.
 * The returned HttpResponse is left to the caller to read and free. Downloads run synchronously on
 * the calling thread and report through a DownLoadListener rather than by return value or
 * exception.
 */
package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpClientHelper {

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

    /**
     * Used for both the connect and read timeouts of uploads: 2 * 60 * 1000 = 120000.
     */
    private static int UPLOAD_TIMEOUT = 2 * 60 * 1000;

    /**
     * Each upload uses a new client with caching turned off and the longer UPLOAD_TIMEOUT; the
     * headers and file list are passed unchanged to requestUpload.
     */
    public static HttpResponse httpUpload(String url, Map<String, String> headers, List<String> files) throws Exception {
        HttpClient hc = HttpClient.builder().setUrl(url);
        hc.setConnectTimeout(UPLOAD_TIMEOUT);
        hc.setReadTimeout(UPLOAD_TIMEOUT);
        hc.setUseCaches(false);
        return hc.requestUpload(headers, files);
    }

    /**
     * Declared to throw, but downloadFile catches every Exception itself, so failures reach the
     * caller only through the listener's onFail.
     */
    public static void httpDownLoad(String url, String path, DownLoadListener downLoadListener) throws Exception {
        downloadFile(url, path, downLoadListener);
    }

    private static HttpResponse httpSend(String method, String url, String content, String userAgent, String enctyType) throws Exception {
        HttpClient hc = HttpClient.builder().setUrl(url);
        // Any method string other than exactly "post" keeps the client's default request method,
        // and httpGet relies on that default.
        if (method.equals("post")) {
            hc.setRequestMethod(HttpClient.METHOD_POST);
        }
        // TextUtils.isEmpty treats null and empty the same way, so an empty string never replaces
        // the client's default body, user agent or encoding type.
        if (!TextUtils.isEmpty(content)) {
            hc.setRequestBody(content);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            hc.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(enctyType)) {
            hc.setEnctyType(enctyType);
        }

        return hc.request();
    }

    private static HttpResponse httpSend(String method, String url, String content, Map<String, String> headers, String userAgent, String enctyType) throws Exception {
        HttpClient hc = HttpClient.builder().setUrl(url);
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
        // A null or empty map adds no headers; each entry is set after the fixed settings above.
        if (!(null == headers || headers.size() == 0)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                hc.setRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        return hc.request();
    }

    /**
     * Callbacks run synchronously on the thread that called httpDownLoad.
     */
    public interface DownLoadListener {
        void onSuccess(LocalMedia localMedia);

        void onFail(String errMsg);
    }

    /**
     * Sends a POST with a JSON content type but writes no body, then streams the reply to
     * fileFullPath only when the status is exactly 200. Any other status, including other 2xx
     * codes, is reported as a failure with the code in the message.
     */
    private static void downloadFile(String url, String fileFullPath, DownLoadListener listener) {
        URL videoUrl;
        try {
            //构建URL
            videoUrl = new URL(url);

            //打开链接
            HttpURLConnection conn = (HttpURLConnection) videoUrl.openConnection();
            //设置超时
            conn.setConnectTimeout(5000);
            //设置读取超时时间
            conn.setReadTimeout(5000);

            conn.setUseCaches(true);
            //设置请求类型
            conn.setRequestMethod(HttpClient.METHOD_POST);
            //设置请求头信息，在此主要设置请求文本内容为json数据
            conn.setRequestProperty("Content-Type", "application/json");

            conn.addRequestProperty("Connection", "Keep-Alive");

            //连接
            conn.connect();

            //判断返回码
            if (conn.getResponseCode() == 200) {
                //创建文件，并获取文件的输出流
                File file = new File(fileFullPath);

                // FileOutputStream creates or truncates the file at this path. If the parent
                // folder does not exist it throws, and the outer catch reports the error.
                FileOutputStream fos = new FileOutputStream(file);

                //缓冲1024个字节
                int len = -1;
                // Data is copied in chunks of up to 1024 bytes. Writing only len bytes matters
                // because the last read usually fills part of the buffer; for example, a 2500-byte
                // reply is written as 1024, 1024 and 452 bytes.
                byte[] bytes = new byte[1024];

                //获取到服务器返回的实体数据
                InputStream ips = conn.getInputStream();

                try {
                    //读取文件信息
                    while ((len = ips.read(bytes)) != -1) {
                        //向文件中去写信息
                        fos.write(bytes, 0, len);
                    }
                } finally {
                    // Both streams are closed even when reading or writing throws, before the
                    // exception reaches the outer catch.
                    fos.close();
                    ips.close();
                }

                if (listener != null) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(fileFullPath);
                    // The MIME type is video/mp4 whatever was downloaded, so the listener always
                    // receives a LocalMedia that claims to be a video.
                    localMedia.setMimeType("video/mp4");
                    listener.onSuccess(localMedia);
                }

                //断开连接
                conn.disconnect();
            } else {
                // The response code is read before disconnect so it can go into the message.
                String errMsg = "fail in download video, error : " + conn.getResponseCode();
                conn.disconnect();
                if (listener != null) {
                    listener.onFail(errMsg);
                }
                LogUtils.i(errMsg);
            }
        } catch (Exception e) {
            // Covers bad URLs, connection errors and I/O errors; if e.getMessage() is null, the
            // string concatenation shows it as "null".
            String errMsg = "has error in download video " + e.getMessage();
            if (listener != null) {
                listener.onFail(errMsg);
            }
            LogUtils.i(errMsg);
        }
    }
}
