/*
 * Builds analytics event reports and sends each one as a POST that can be retried. The public log
 * methods fill a common parameter map (device JSON, versions, ids, account, event fields). Each
 * wraps the map in a ReportRequest, adds it to the shared requests list, sends a summary to the
 * optional listener and calls processRequest. processRequest holds a request back until it has a
 * user id and storage is ready. The request resends itself when connectivity returns or a user id
 * arrives, and it leaves the list on a response or when it is given up. The manager is a lazily
 * created singleton.
 */
package com.zaltavik.report.device;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.basicdata.ResponseListener;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.network.connectivity.ConnectivityListener;
import com.zaltavik.analysis.network.connectivity.ConnectivityMonitor;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;
import com.zaltavik.zflog.ZFReportListener;
import com.calsario.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Optional; notifyListener and reportSummary do nothing while it is null.
     */
    private ZFReportListener reportListener = null;

    public void setReportListener(ZFReportListener reportListener) {
        this.reportListener = reportListener;
    }

    private void notifyListener(String tag, String message) {
        if (reportListener != null) {
            reportListener.onReport(tag, message);
        }
    }

    /**
     * Missing map entries print as "null" through string concatenation; for example,
     * logReportSimple never sets the extra label, so the summary shows "null" for it.
     */
    private void reportSummary(Map<String, String> params) {
        if (reportListener != null) {
            StringBuffer sb = new StringBuffer();
            // The size already counts the request just added, because both callers add it before
            // calling this; it is read without locking the list.
            sb.append(AppConstants.LABEL_QUEUE_SIZE + requests.size()).append(";");
            sb.append(AppConstants.LABEL_ACCOUNT).append(" :").append("" + params.get(AppConstants.LABEL_ACCOUNT)).append(";");
            sb.append(AppConstants.LABEL_APP_KEY).append(" :").append("" + params.get(AppConstants.LABEL_APP_KEY)).append(";");
            sb.append(AppConstants.LABEL_APP_VERSION).append(" :").append("" + params.get(AppConstants.LABEL_APP_VERSION)).append(";");
            sb.append(AppConstants.LABEL_EVENT_ID).append(" :").append("" + params.get(AppConstants.LABEL_EVENT_ID)).append(";");
            sb.append(AppConstants.LABEL_EVENT_NAME).append(" :").append("" + params.get(AppConstants.LABEL_EVENT_NAME)).append(";");
            sb.append(AppConstants.LABEL_APP_VERSION_NAME).append(" :").append("" + params.get(AppConstants.LABEL_APP_VERSION_NAME)).append(";");
            sb.append(AppConstants.LABEL_CHANNEL).append(" :").append("" + params.get(AppConstants.LABEL_CHANNEL)).append(";");
            sb.append(AppConstants.LABEL_EXTRA).append(" :").append("" + params.get(AppConstants.LABEL_EXTRA)).append(";");
            reportListener.onReport(AppConstants.TAG_SUMMARY, sb.toString());
        }
    }

    /**
     * Guarded by synchronizing on the list itself wherever it is added to or removed from.
     */
    private ArrayList<ReportRequest> requests = new ArrayList<ReportRequest>();

    /**
     * Does nothing while a send is in flight. Without a user id, it registers for the id and
     * returns, leaving the request in the list and subscribed to connectivity. If storage is not
     * ready, it returns silently and waits for a later connectivity callback.
     */
    protected void processRequest(ReportRequest req) {
        if (!req.isRunning()) {
            if (!req.hasUserId()) {
                req.registerUserIdListener();
                AlyLog.debug("logReportRequest() The userId is not exist, wait to send after got it");
                notifyListener(AppConstants.TAG_REQUEST, "logReportRequest() The userId is not exist, wait to send after got it.");
                return;
            }
            if (AnalysisController.getInstance().isStorageReady()) {
                // shouldRetry also requires storage. Once getRetryCount() exceeds 3, the request
                // leaves the list without onResponse.
                if (req.shouldRetry()) {
                    notifyListener(AppConstants.TAG_REQUEST, "logReportRequest() start, left retry times: " + req.getRetryCount());
                    req.start();
                } else {
                    notifyListener(AppConstants.TAG_GIVE_UP, "logReportRequest() give up after max retry times.");
                    removeRequest(req);
                    // Leaving the monitor stops further connectivity callbacks from reviving a
                    // request that has been given up.
                    ConnectivityMonitor.getInstance().removeListener(req);
                }
            }
        }
    }

    /**
     * Removal uses equals. Calling this for a request that is already gone does nothing, so
     * onResponse and give-up may both reach it.
     */
    protected void removeRequest(ReportRequest req) {
        synchronized (requests) {
            if (requests.contains(req)) {
                requests.remove(req);
            }
        }
    }

    public boolean logReport(Context context, String category, String ext, String eventName, String eventId) {
        // Unlike logReportSimple, this path stores ext under the extra label.
        return logReportFull(context, category, ext, eventName, eventId, null);
    }

    /**
     * One POST of a params map. It listens for connectivity, its own response and the arrival of a
     * user id so that it can resend itself. It joins ConnectivityMonitor on construction and leaves
     * it in onResponse, or when processRequest gives it up.
     */
    private class ReportRequest extends HttpGetTask implements ConnectivityListener, ResponseListener, GetUerIdListener {
        /**
         * Both creators pass the map's hashCode as key and 0 as retryCount.
         */
        public int key;
        public Map<String, String> params;
        public int retryCount;

        public ReportRequest(int key, Map<String, String> params, int retryCount) {
            this.key = key;
            this.params = params;
            this.retryCount = retryCount;
            // Subscribing in the constructor means the request gets connectivity callbacks even
            // before its first send attempt.
            ConnectivityMonitor.getInstance().addListener(this);
            setListener(this);
        }

        boolean hasUserId() {
            // fillCommonParams always puts the user id key, so this depends on its value; a null
            // or "" config userId gives false and defers sending.
            return (params != null && params.containsKey(AppConstants.LABEL_USER_ID) && !TextUtils.isEmpty(params.get(AppConstants.LABEL_USER_ID)));
        }

        void registerUserIdListener() {
            AnalyticsApi.registGetUserIdListener(this);
        }

        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public String getUrl() {
            return "https://ssl08.analytics.example/p/ggdirect";
        }

        @Override
        public boolean isPost() {
            return true;
        }

        @Override
        public boolean allowNullParams() {
            return false;
        }

        @Override
        public String getExtraHeader() {
            // The header value comes from the same device id source that DeviceInfo uses.
            return AppUtil.getDeviceId(AnalysisController.getInstance().getContext());
        }

        @Override
        public boolean shouldRetry() {
            // True while getRetryCount() is between 0 and 3 and storage is ready.
            return getRetryCount() <= 3 && AnalysisController.getInstance().isStorageReady();
        }

        @Override
        public void onResponse(String result, int code) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("ZFLogReport complete: " + result);
            }
            notifyListener(AppConstants.TAG_RESULT, "result: " + result);
            // Both cleanup steps run for any result, including the FAILED result passed in by
            // onConnectivityChanged.
            removeRequest(this);
            ConnectivityMonitor.getInstance().removeListener(this);
        }

        /**
         * An error triggers nothing here; the request keeps its place in the list and stays
         * subscribed to connectivity.
         */
        @Override
        public void onError(String cause, int errorCode) {

        }

        /**
         * Reacts only when the network comes up and no send is in flight. An exhausted request is
         * finished as failed so that it leaves the list; one waiting only for storage stays.
         */
        @Override
        public void onConnectivityChanged(boolean connected, boolean changed) {
            if (connected && !isRunning()) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("ZFLogReport after network ok, request again!");
                }
                // For example, when storage is not ready, shouldRetry is false but the second test
                // is true, so processRequest runs and returns without sending.
                if (shouldRetry() || !AnalysisController.getInstance().isStorageReady()) {
                    processRequest(this);
                } else {
                    onResponse(AppConstants.FAILED, 0);
                }
            }
        }

        @Override
        public void onSuccess(String gotUserId) {
            // Storing the id makes hasUserId true, and unregistering prevents repeat callbacks; if
            // a send is running, the id is kept but no resend happens here.
            params.put(AppConstants.LABEL_USER_ID, gotUserId);
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("ZFLogReport getUserid: " + gotUserId);
            }
            AnalyticsApi.unregistGetUserIdListener(this);
            if (!isRunning()) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("ZFLogReport after getuser, request again!");
                }
                processRequest(this);
            }
        }
    }

    /**
     * Report game event in format of parameters
     */
    public boolean logReportFull(Context context, String category, String ext, String eventName, String eventId, HashMap<String, String> params) {
        Map<String, String> map = new HashMap<String, String>(14);

        fillCommonParams(map, context, eventName, eventId);
        map.put(AppConstants.LABEL_CATEGORY, category);
        map.put(AppConstants.LABEL_EXTRA, ext);
        if (params != null && params.size() > 0) {
            map.put(AppConstants.LABEL_PARAMS, AppUtil.mapToJson(params));
        }
        // Taken after the map is filled, so maps with equal contents give equal keys.
        int key = map.hashCode();
        ReportRequest req = new ReportRequest(key, map, 0);
        synchronized (requests) {
            // Added before processRequest, so a give-up or a quick response inside that call can
            // find the request and remove it.
            requests.add(req);
        }
        reportSummary(map);
        processRequest(req);
        // Always true, whatever happens to the send.
        return true;
    }

    /**
     * @deprecated gameId is not necessary any more, use the method without gameId instead
     */
    public boolean logReportWithGameId(Context context, String category, String gameId, String eventName, String eventId) {
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        // gameId is ignored entirely.
        return logReportSimple(context, category, eventName, eventId);
    }

    /**
     * Report game event in simple format without params in map
     */
    public boolean logReportSimple(Context context, String category, String eventName, String eventId) {
        // Passes no params, so the resulting map has neither a params entry nor an extra entry.
        return logReportWithMap(context, category, eventName, eventId, null);
    }

    /**
     * Report game event in format with params in map
     */
    public boolean logReportWithMap(Context context, String category, String eventName, String eventId, HashMap<String, String> params) {
        // Same flow as logReportFull, except that no extra value is stored.
        Map<String, String> postParams = new HashMap<String, String>(14);

        fillCommonParams(postParams, context, eventName, eventId);
        postParams.put(AppConstants.LABEL_CATEGORY, category);
        if (params != null && params.size() > 0) {
            postParams.put(AppConstants.LABEL_PARAMS, AppUtil.mapToJson(params));
        }
        int key = postParams.hashCode();
        ReportRequest req = new ReportRequest(key, postParams, 0);
        synchronized (requests) {
            requests.add(req);
        }
        reportSummary(postParams);
        processRequest(req);
        return true;
    }

    private void fillCommonParams(Map<String, String> map, Context context, String eventName, String eventId) {
        // A fresh DeviceInfo is built for each report, so network and locale reflect the moment of
        // the call.
        DeviceInfo dInfo = new DeviceInfo(context);
        String infos = dInfo.toJson();
        map.put(AppConstants.LABEL_DEVICE_INFO, infos);

        String sdkVersion = String.valueOf(AnalysisController.getInstance().getConfig().sdkVersion);
        map.put(AppConstants.LABEL_SDK_VERSION, sdkVersion);

        String pkg = context.getPackageName();
        map.put(AppConstants.LABEL_PACKAGE, pkg);

        String userId = AnalysisController.getInstance().getConfig().userId;
        // May be null, which defers sending until the user id listener supplies one.
        map.put(AppConstants.LABEL_USER_ID, userId);

        map.put(AppConstants.LABEL_APP_VERSION_NAME, AppUtil.getVersionName(context));

        map.put(AppConstants.LABEL_CHANNEL, ConfigManager.getChannel());
        // Falls back to "" when the client extra map lacks the key.
        map.put(AppConstants.LABEL_CLIENT_EXTRA, AnalyticsApi.getExtraMap().containsKey(AppConstants.EXTRA_KEY) ? AnalyticsApi.getExtraMap().get(AppConstants.EXTRA_KEY) : ""); // Put extra information supplied from client end
        String account = SharedPreferencesUtils.getString(AppConstants.PREF_KEY_ACCOUNT);
        // account and appKey are defaulted to "" so they are never null, unlike userId, channel or
        // the event fields.
        account = null == account ? "" : account;
        map.put(AppConstants.LABEL_ACCOUNT, account);
        String appKey = SharedPreferencesUtils.getString(AppConstants.PREF_KEY_APP_KEY);
        appKey = null == appKey ? "" : appKey;
        map.put(AppConstants.LABEL_APP_KEY, appKey);

        String appVersion = String.valueOf(AnalysisController.getInstance().getConfig().appVersionCode);
        map.put(AppConstants.LABEL_APP_VERSION, appVersion);

        map.put(AppConstants.LABEL_EVENT_ID, eventId);
        map.put(AppConstants.LABEL_EVENT_NAME, eventName);

        String clientId = AppUtil.getClientId(context);
        map.put(AppConstants.LABEL_CLIENT_ID, clientId);
    }
}
