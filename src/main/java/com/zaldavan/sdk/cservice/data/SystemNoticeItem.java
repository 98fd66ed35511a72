/*
 * Holds a system notice's id, title and content from JSON. Each key is optional and becomes an
 * empty string when absent, so a missing key never makes parsing fail.
 */
package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

public class SystemNoticeItem {
    public String id;
    public String title;
    public String content;

    public void parseJsonString(JSONObject jsonObject) throws Exception {
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
    }

    @Override
    public String toString() {
        return "SystemNoticeItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
