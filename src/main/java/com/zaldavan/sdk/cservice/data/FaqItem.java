/*
 * Holds an FAQ list entry whose question text comes in three languages, parsed from JSON, and
 * picks the one that matches the current LocalInfo language.
 */
package com.zaldavan.sdk.cservice.data;

import android.content.Context;

import com.zaldavan.sdk.cservice.utils.LocalInfo;

import org.json.JSONObject;

public class FaqItem {
    public String id;
    public String questionZh;
    public String questionEn;
    public String questionZhSimple;
    public String title;

    public void parseJsonString(JSONObject jsonObject) throws Exception{
        // id and all three question keys are required, although getFaqTypeByLanguage returns only
        // one of them; title defaults to empty.
        id = jsonObject.getString("id");
        questionZh = jsonObject.getString("questionZh");
        questionEn = jsonObject.getString("questionEn");
        questionZhSimple = jsonObject.getString("questionZhSimple");
        title =  jsonObject.optString("title","");
    }

    @Override
    public String toString() {
        return "FaqItem{" +
                "id='" + id + '\'' +
                ", questionZh='" + questionZh + '\'' +
                ", questionZhSimple='" + questionZhSimple + '\'' +
                ", questionEn='" + questionEn + '\'' +
                '}';
    }

    /**
     * Returns the question text for the current language: traditional and simplified Chinese map
     * to their own fields, while EN and any other value fall back to questionEn.
     */
    public String getFaqTypeByLanguage(Context context) {
        String type = "";
        LocalInfo.LocalLanguage language = LocalInfo.getLanguage(context);
        switch (language) {
            case ZHTrandition:
                type = questionZh;
                break;
            case ZHSIMPLE:
                type = questionZhSimple;
                break;
            case EN:
                type = questionEn;
                break;
            default:
                type = questionEn;
                break;
        }
        return type;
    }
}
