/*
 * Adds an optional status to the system message and reuses the parent parser for the shared
 * fields.
 */
package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

public class SystemMsgEntity extends SystemMsgDetailEntity {
    public String status;

    @Override
    public void parseJsonString(JSONObject jsonObject) throws Exception{
        status = jsonObject.optString("status");
        super.parseJsonString( jsonObject);
    }
}
