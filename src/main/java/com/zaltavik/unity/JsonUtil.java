/*
 * Converts between string-keyed maps and org.json objects, turning every value into text in both
 * directions.
 */
package com.zaltavik.unity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtil {

    public static String mapToJson(Map<String, Object> map){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value is stored as its string form, so an Integer 5 becomes "5" and a null
                // value becomes the text null.
                jsonObject.put(entry.getKey(), entry.getValue() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    public static Map<String, String> jsonToStringMap(JSONObject jsonObject){
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            // optString returns each value's text, so nested objects and arrays arrive as JSON
            // strings.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
