package com.zaltavik.analysis.utils;

import java.util.Map;

/**
 * Builds the text that a request's signature is computed over.
 */
public class SignUtil {

    /** "k1=v1&k2=v2" in the map's own order, values as they are; null values are left out. */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
