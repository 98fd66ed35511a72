package com.zaldavan.sdk.cservice.data;

/**
 * A row of the title bar's popup list: its icon, its text and its read state
 * (Constants.SYSTEM_MSG_UNREAD shows the notice mark).
 */
public class PopWindowEntity {
    public int imgId;
    public String content;
    public String status;

    public PopWindowEntity(int imgId, String content) {
        this.imgId = imgId;
        this.content = content;
    }
}
