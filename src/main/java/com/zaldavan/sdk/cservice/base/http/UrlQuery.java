/*
 * Builds a URL-encoded query of key=value pairs joined by '&' and attaches it to a URL. Pairs
 * build up in one buffer across calls, so values from every addParams call appear in the order
 * they were added, following each map's iteration order.
 */
package com.zaldavan.sdk.cservice.base.http;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlQuery {

    private StringBuffer query = new StringBuffer();

    public UrlQuery() {
    }

    public UrlQuery addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with an empty key or a null value are skipped, while an empty value is
                // kept and becomes "key=".
                if (!TextUtils.isEmpty(entry.getKey()) && params.get(entry.getKey()) != null) {
                    add(entry.getKey(), params.get(entry.getKey()));
                }
            }
        }
        return this;
    }

    /**
     * Behaves the same as the Map overload; the compiler picks this one for arguments typed as
     * HashMap.
     */
    public UrlQuery addParams(HashMap<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && params.get(entry.getKey()) != null) {
                    add(entry.getKey(), params.get(entry.getKey()));
                }
            }
        }
        return this;
    }

    private UrlQuery add(String key, String value) {
        try {
            // A '&' goes before every pair except the first, so no leading or trailing separator
            // is produced.
            if (query.length() > 0) {
                query.append('&');
            }

            value = TextUtils.isEmpty(value) ? "" : value;
            // URLEncoder uses form encoding, so a space becomes '+'; for example, key "q" with
            // value "a b" gives "q=a+b".
            query.append(URLEncoder.encode(key, "UTF-8")).
                    append('=').
                    append(URLEncoder.encode(value, "UTF-8"));
        } catch (Throwable thr) {
            //nothing
        }

        return this;
    }

    public String appendToUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + toString();
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
