/*
 * Converts between flat maps and org.json objects, turning every value into a string in both
 * directions.
 */
package com.zaltavik.analysis.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {
    public static String mapToJsonString(Map<String, Object> params) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Concatenating with "" stores each value's string form, so 5 becomes "5" and a
                // null value becomes "null"; nested maps stay text.
                json.put(entry.getKey(), "" + entry.getValue());
            }
        } catch (Exception e) {
            AlyLog.error("map cant convert to json, error :" + e.getMessage());
        }
        // The object is built before the loop, so after an exception the entries added so far are
        // still returned.
        return json != null ? json.toString() : "";
    }

    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // optString flattens nested objects and arrays to their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
