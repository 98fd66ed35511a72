/*
 * Parses an order and its messages from JSON, handing each message object to Chat.parseJsonString,
 * and lists every chat in toString.
 */
package com.zaldavan.sdk.cservice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetail {
    public long id;
    public String status;
    public String title;
    public String type;
    public boolean evaluated;
    public ArrayList<Chat> chats = new ArrayList<>();


    public void parseJsonString(JSONObject jsonObject) throws Exception{

        // chats and evaluated are required; the chats are parsed first, so a bad message throws
        // before id, title, type and status are read.
        JSONArray array = jsonObject.getJSONArray("chats");

        for (int i = 0; i < array.length(); i++){
            JSONObject obj = array.getJSONObject(i);
            Chat chat = new Chat();
            chat.parseJsonString(obj);
            chats.add(chat);
        }

        // These four fields are optional: a missing id becomes 0 and missing strings become empty.
        id = jsonObject.optLong("id");
        title = jsonObject.optString("title");
        type = jsonObject.optString("type");
        status = jsonObject.optString("status");
        // Only the exact string "unknown" means not evaluated; any other value, such as "yes" or
        // "", sets true.
        if (jsonObject.getString("evaluated").equals("unknown")){
            evaluated = false;
        }else{
            evaluated = true;
        }

    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // Each chat goes on its own line between the brackets.
        for (Chat chat: chats){
            stringBuilder.append(chat.toString());
            stringBuilder.append("\n");
        }
        stringBuilder.append("]");
        return "OrderDetail{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", evaluated='" + evaluated + '\'' +
                ", chats='" + stringBuilder.toString() + '\'' +
                '}';
    }
}
