/*
 * Carries one history record parsed from JSON, with a readable toString.
 */
package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

public class HistoryItem {
    public long id;
    public String status;
    public String title;
    public int pdtid;

    public void parseJsonString(JSONObject jsonObject) throws Exception {
        // All four keys are required; a missing or unconvertible value throws, after any earlier
        // fields are already set.
        id = jsonObject.getLong("id");
        status = jsonObject.getString("status");
        title = jsonObject.getString("title");
        pdtid = jsonObject.getInt("pdtid");
    }

    @Override
    public String toString() {
        return "HistoryItem{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", pdtid='" + pdtid + '\'' +
                '}';
    }
}
