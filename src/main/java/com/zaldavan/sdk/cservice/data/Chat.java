/*
 * Represents one chat message built from a JSON object: parseJsonString fills the public fields,
 * and toString renders every field, including both media lists.
 */
package com.zaldavan.sdk.cservice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat {
    public String send;

    public String original;

    /**
     * Stays empty when the JSON has no translation key.
     */
    public String translation = "";

    public String time;

    public ArrayList<String> pics  = new ArrayList<>();
    public ArrayList<String> videos  = new ArrayList<>();

    public void parseJsonString(JSONObject jsonObject) throws Exception {
        // send, original and time are required; getString throws on a missing key, leaving any
        // earlier fields already set.
        send = jsonObject.getString("send");
        original = jsonObject.getString("original");
        if (jsonObject.has("translation")){
            translation = jsonObject.getString("translation");
        }
        time = jsonObject.getString("time");
        // Each element is stored through toString, so a number becomes its text form; entries are
        // appended, so a second parse adds to what is already in the list.
        if (jsonObject.has("pic")){
            JSONArray jsonArray = jsonObject.getJSONArray("pic");
            for (int i = 0; i < jsonArray.length(); i++){
                pics.add(jsonArray.get(i).toString());
            }
        }
        if (jsonObject.has("video")){

            JSONArray jsonArray = jsonObject.getJSONArray("video");
            for (int i = 0; i < jsonArray.length(); i++){
                videos.add(jsonArray.get(i).toString());
            }
        }
    }

    @Override
    public String toString() {
        return "Chat{" +
                "send='" + send + '\'' +
                ", original='" + original + '\'' +
                ", translation='" + translation + '\'' +
                ", time='" + time + '\'' +
                ", pics=" + pics +
                ", videos=" + videos +
                '}';
    }
}
