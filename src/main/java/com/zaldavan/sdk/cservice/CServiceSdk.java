package com.zaldavan.sdk.cservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import org.json.JSONObject;

import java.util.Map;

/**
 * The customer service SDK's entry points for the game.
 */
public class CServiceSdk {

    /**
     * Loads the product settings of the app key (UI colour, submit model, FAQ types) into
     * GlobalData, and notes the game's orientation for the screens. The key becomes the SDK's once
     * the server accepted it, so a failed start leaves the earlier key working.
     */
    public static void initSdk(Activity activity, final String appKey, final InitCallback callback) {
        GlobalData.setContext(activity);
        int orientation = activity.getRequestedOrientation();
        int screenType = orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? Constants.SCREEN_TYPE_REVERSE_LAND
                : activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? Constants.SCREEN_TYPE_LAND : Constants.SCREEN_TYPE_PORT;
        GlobalData.setScreenType(screenType, orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        BusinessRequest.getProductConfig(appKey, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    GlobalData.setUiColor(Color.parseColor(config.getString("uiColor")));
                    GlobalData.setSubmitModel(SubmitEntryModelEnum.valueOf(config.getString("submitModel")));
                    GlobalData.setTypeItems(BusinessRequest.types(config.getJSONArray("types")));
                } catch (Exception e) {
                    callback.onInitFailed(String.valueOf(e.getMessage()));
                    return;
                }
                GlobalData.setAppKey(appKey);
                callback.onInitSuccess();
            }

            @Override
            public void onFail(String message, int errorCode) {
                callback.onInitFailed(message);
            }
        });
    }

    /** Extra fields that travel with the player's later feedback. */
    public static void addExtraMsg(Map<String, String> msg) {
        GlobalData.addExtraMsg(msg);
    }

    /** Opens the FAQ screen, from which every other screen is reached. */
    public static void feedback(Activity activity) {
        activity.startActivity(new Intent(activity, FaqActivity.class));
    }

    /** Asks the server whether one of the player's tickets has a reply not yet read. */
    public static void setNewReplayCallback(CSSExistNewReplyCallback callback) {
        BusinessRequest.getExistNewReplyInner(callback);
    }
}
