/*
 * Parses one FAQ entry's question and answer from JSON, choosing which keys to read from the
 * language LocalInfo reports for the context.
 */
package com.zaldavan.sdk.cservice.data;

import android.content.Context;

import com.zaldavan.sdk.cservice.utils.LocalInfo;

import org.json.JSONObject;

public class FaqDetail {
    public String question;
    public String answer;
    public String title;
    public String content;
    public String format;

    public void parseJsonString(Context context, JSONObject jsonObject) throws Exception{
        // The two Chinese variants read their own keys; every other language uses the English
        // keys. The chosen pair is required, so a missing key throws.
        if (LocalInfo.getLanguage(context) == LocalInfo.LocalLanguage.ZHSIMPLE) {
            question = jsonObject.getString("questionZhSimple");
            answer= jsonObject.getString("answerZhSimple");

        } else if (LocalInfo.getLanguage(context) == LocalInfo.LocalLanguage.ZHTrandition) {
            question = jsonObject.getString("questionZh");
            answer= jsonObject.getString("answerZh");

        } else {

            question = jsonObject.getString("questionEn");
            answer= jsonObject.getString("answerEn");

        }

        // title and content are optional and default to an empty string, while format is required;
        // toString leaves title and content out.
        title =  jsonObject.optString("title","");
        content =  jsonObject.optString("content","");

        format = jsonObject.getString("format");
    }

    @Override
    public String toString() {
        return "FaqDetail{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", format='" + format + '\'' +
                '}';
    }
}
