package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/**
 * A FAQ and ticket type: its numeric id and its name.
 */
public class FaqTypeItem {
    private String id;
    public String type;

    public String getId() {
        return id;
    }

    public void parseJsonString(JSONObject jsonObject) throws Exception {
        id = jsonObject.getString("id");
        type = jsonObject.getString("type");
    }
}
