/*
 * Parses a system message from JSON into plain fields plus a TEXT or HTML type. Every key is
 * optional, so a missing value becomes an empty string.
 */
package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

public class SystemMsgDetailEntity {
    public enum SystemMsgType {
        TEXT,
        HTML
    }

    public String id;
    public String title;
    public SystemMsgType type;   //0:纯文本   1：HTML
    public String content;
    public String startTime;     //get notification date time


    public void parseJsonString(JSONObject jsonObject) throws Exception{
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        String msgType = jsonObject.optString("type");

        // Matching is exact and case-sensitive: "HTML" gives HTML, while "TEXT", "html", a missing
        // key or any other value gives TEXT.
        if(msgType.equals("TEXT")) {
            type = SystemMsgType.TEXT;
        }else if(msgType.equals("HTML")) {
            type = SystemMsgType.HTML;
        }else {
            type = SystemMsgType.TEXT;
        }
        content = jsonObject.optString("content");
        startTime = jsonObject.optString("startTime");
    }

    @Override
    public String toString() {
        return "SystemMsgDetailEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", startTime='" + startTime + '\'' +
                '}';
    }
}
