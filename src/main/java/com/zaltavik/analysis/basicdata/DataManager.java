/*
 * Issues the SDK's background requests for app config, device user id, campaign conversion data,
 * pay-user layer and user params, each through its own task field. Each field's isRunning check
 * keeps one request of that kind in flight. Results come back through anonymous ResponseListener
 * callbacks, which parse JSON and pass the values to AnalysisController, shared preferences,
 * analytics events or the caller's listener. The app-config and user-id requests also register
 * this object with ConnectivityMonitor, so onConnectivityChanged can restart those two tasks when
 * the network returns.
 */
package com.zaltavik.analysis.basicdata;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.tasks.DefaultHttpGetTask;
import com.zaltavik.analysis.basicdata.request.UserParamsRequest;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.conversion.CampaignOutRequest;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerRequest;
import com.zaltavik.analysis.basicdata.device.DeviceInfoRequest;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.network.connectivity.ConnectivityListener;
import com.zaltavik.analysis.network.connectivity.ConnectivityMonitor;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import org.json.JSONObject;

public class DataManager implements ConnectivityListener {
    /**
     * For userIdTask and appDataTask, null means nothing is pending or the last request succeeded.
     * A non-null idle task is one whose callback did not clear it, and onConnectivityChanged
     * restarts it.
     */
    DeviceInfoRequest userIdTask;
    PayUserLayerRequest payUserLayerTask;
    UserParamsRequest userParamsTask;
    CampaignOutRequest conversionTask;
    DefaultHttpGetTask appDataTask;

    public DataManager() {

    }

    public void requestAppData() {
        // A request already in flight wins, and the call returns without replacing its listener.
        if (appDataTask != null && appDataTask.isRunning()) {
            return;
        }

        // An idle task left from an earlier attempt is reused rather than rebuilt, and only its
        // listener is replaced below.
        if (appDataTask == null) {
            appDataTask = new DefaultHttpGetTask();
        }

        appDataTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {
                // Clearing the field marks success, so a later reconnect does not resend this
                // request and the next requestAppData builds a fresh task.
                appDataTask = null;
                AnalysisController.getInstance().updateConfig(responseBody);
            }

            // Errors leave appDataTask set, so onConnectivityChanged starts it again once the
            // device is connected.
            @Override
            public void onError(String responseBody, int responseCode) {

            }
        });
        // Registering before start lets a connectivity change during or after the request reach
        // onConnectivityChanged.
        ConnectivityMonitor.getInstance().addListener(this);
        appDataTask.start();
    }

    public void requestBasicData() {
        try {
            if (userIdTask != null && userIdTask.isRunning()) {
                return;
            }

            if (userIdTask == null) {
                userIdTask = new DeviceInfoRequest();
            }

            userIdTask.setListener(new ResponseListener() {
                @Override
                public void onResponse(String responseBody, int responseCode) {
                    // As with the app-config task, a null field after success keeps reconnects
                    // from resending the request.
                    userIdTask = null;
                    if (ALYSDKConstant.debugEnabled) {
                        AlyLog.debug(("UserId onHttpRequestCompleted: " + responseBody));
                    }
                    // An empty body is ignored entirely, and no analytics event is logged.
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {


                            JSONObject jsonObject = new JSONObject(responseBody);
                            // getBoolean throws if KEY_SUCCESS is missing, and the catch below
                            // absorbs it, so such a body logs neither a success nor a fail event.
                            if (jsonObject.getBoolean(AppConstants.KEY_SUCCESS)) {
                                String userId = jsonObject.getString(AppConstants.KEY_USER_ID);
                                Context applicationContext = AnalysisController.getInstance().getContext();
                                // setPackage limits delivery of the broadcast to receivers in this
                                // app's own package.
                                applicationContext.sendBroadcast((new Intent(AppConstants.ACTION_USER_ID)).setPackage(applicationContext.getPackageName()).putExtra(AppConstants.EXTRA_USER_ID, userId));
                                // Preferences are initialised on demand so the status write
                                // further down has a store to write to.
                                if (!SharedPreferencesUtils.isInitialized()) {
                                    SharedPreferencesUtils.init(applicationContext);
                                }
                                AnalysisController.getInstance().onUserIdReceived(userId);
                                int userStatus = jsonObject.getInt(AppConstants.KEY_USER_STATUS);
                                // Only a status of exactly 200 is stored as "1"; 403 or 0, for
                                // example, stores "0". If KEY_USER_STATUS is absent, getInt throws
                                // after onUserIdReceived has already run, and no event is logged.
                                SharedPreferencesUtils.putString(AppConstants.PREF_USER_STATUS, userStatus == 200 ? "1" : "0");
                                AnalyticsApi.logEventWithValue(AppConstants.EVENT_USER_ID, AppConstants.VALUE_SUCCESS);
                            } else {
                                AnalyticsApi.logEventWithValue(AppConstants.EVENT_USER_ID, AppConstants.VALUE_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Errors leave userIdTask set, so a later reconnect restarts it.
                @Override
                public void onError(String responseBody, int responseCode) {

                }
            });
            ConnectivityMonitor.getInstance().addListener(this);
            userIdTask.start();
        } catch (Throwable e) {

        }
    }


    /**
     * The checks run in order: listener, emptiness, then a plain substring test for af_status.
     * '{"af_status":"Organic"}' passes, while a string lacking that text is rejected with only a
     * log line and no callback.
     */
    public void requestConversionData(String conversionData, final AFConversionDataResultListener listener) {
        if (listener == null) {
            AlyLog.error("AFConversionDataResultListener should not be null");
            return;
        }

        if (TextUtils.isEmpty(conversionData)) {
            AlyLog.error("conversionData should not be null or empty");
            return;
        }

        if (!conversionData.contains("af_status")) {
            AlyLog.error("conversionData invalidated");
            return;
        }

        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("orignal conversion data " + conversionData);
        }
        // Encoding happens before the in-flight check, so a call made while a conversion request
        // runs encodes its data and then drops it without calling the listener.
        final String encodedConversionData = EventEncoder.encodeLimited(conversionData);
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("encode conversion data " + encodedConversionData);
        }

        if (conversionTask != null && conversionTask.isRunning()) {
            return;
        }

        // Each call builds its task with its own data. This task is never cleared or registered
        // for reconnects.
        conversionTask = new CampaignOutRequest(encodedConversionData);

        conversionTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {
                try {
                    // onSuccess needs all three: HTTP 200, a JSON code of 200 and a data entry.
                    // optInt yields 0 when code is absent, which produces "error code in json :
                    // 0".
                    if (responseCode == 200) {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.optInt(AppConstants.KEY_CODE);
                        if (code == 200) {
                            if (jsonObject.has("data")) {
                                // data and SCTYPE_CAMPAIGN_OUT may each be a nested object or a
                                // string of JSON, because getString returns the text either way
                                // and it is reparsed. For
                                // {"code":200,"data":{"SCTYPE_CAMPAIGN_OUT":{"val":"x"}}} the
                                // listener gets "x".
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                JSONObject campaignObject = new JSONObject(dataObject.getString("SCTYPE_CAMPAIGN_OUT"));
                                String campaignStr = campaignObject.getString("val");
                                listener.onSuccess(campaignStr);
                            } else {
                                listener.onFail("no date in json");
                            }
                        } else {
                            listener.onFail("error code in json : " + code);
                        }
                    } else {
                        listener.onFail("get data with error : " + responseCode);
                    }
                } catch (Exception e) {
                    // This catch also covers exceptions thrown from listener.onSuccess, which then
                    // reach the same listener as onFail.
                    listener.onFail("erro Json : " + e.getMessage());
                }
            }

            @Override
            public void onError(String responseBody, int responseCode) {
                // The code and body are joined, so a code of 500 with an empty body gives "500 :
                // ".
                listener.onFail(responseCode + " : " + responseBody);
            }
        });
        conversionTask.start();
    }

    public void requestPayUserLayer(final PayUserLayerDataListener listener) {
        if (listener == null) {
            AlyLog.error("PayUserLayerDataListener should not be null");
            return;
        }

        if (payUserLayerTask != null && payUserLayerTask.isRunning()) {
            return;
        }

        // Unlike the conversion task, an idle pay-user-layer task is reused with a new listener,
        // so the newest caller receives the result.
        if (payUserLayerTask == null) {
            payUserLayerTask = new PayUserLayerRequest();
        }

        payUserLayerTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {
                try {
                    if (responseCode == 200) {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.optInt(AppConstants.KEY_CODE);
                        // Same three-step check and nested parsing as the conversion response,
                        // reading PAY_USER_LAYER_OUT_V1 instead.
                        if (code == 200) {
                            if (jsonObject.has("data")) {
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                JSONObject payUserLayerObject = new JSONObject(dataObject.getString("PAY_USER_LAYER_OUT_V1"));
                                String payUserLayerStr = payUserLayerObject.getString("val");
                                listener.onSuccess(payUserLayerStr);
                            } else {
                                listener.onFail("no date in json");
                            }
                        } else {
                            listener.onFail("error code in json : " + code);
                        }
                    } else {
                        listener.onFail("get data with error : " + responseCode);
                    }
                } catch (Exception e) {
                    listener.onFail("erro Json : " + e.getMessage());
                }
            }

            @Override
            public void onError(String responseBody, int responseCode) {
                listener.onFail(responseCode + " : " + responseBody);
            }
        });
        payUserLayerTask.start();
    }

    /**
     * Both callbacks ignore the result. As with the conversion task, each call sends its own data.
     */
    public void requestBasicData(String data) {
        // Null or empty data is rejected before the in-flight check.
        if (TextUtils.isEmpty(data)) {
            AlyLog.error("PayUserLayerDataListener should not be null");
            return;
        }

        // A call made while a request runs is dropped along with its data.
        if (userParamsTask != null && userParamsTask.isRunning()) {
            return;
        }

        userParamsTask = new UserParamsRequest(data);

        userParamsTask.setListener(new ResponseListener() {
            @Override
            public void onResponse(String responseBody, int responseCode) {

            }

            @Override
            public void onError(String responseBody, int responseCode) {

            }
        });
        userParamsTask.start();
    }

    @Override
    public void onConnectivityChanged(boolean connected, boolean changed) {
        // Only a connected state acts, and the changed flag is not consulted, so each connected
        // notification tries a restart.
        if (connected) {
            // Only tasks that a successful response did not clear and that are idle are restarted.
            // The conversion, pay-user-layer and user-params tasks are never restarted here.
            if (userIdTask != null && !userIdTask.isRunning()) {
                userIdTask.start();
            }
            if (appDataTask != null && !appDataTask.isRunning()) {
                appDataTask.start();
            }
        }
    }
}
