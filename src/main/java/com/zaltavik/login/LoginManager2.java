/*
 * Tracks game logins by sending one login record per account type to a remote trace endpoint, with
 * retries. Each public entry point posts work onto AnalysisController's handler, where sendLogin
 * or sendAccountLogin builds the parameter map and hands it to an AccountLoginTask. accountTasks
 * holds at most one stored task per account type, and runLoginTask decides whether a task waits
 * for a user id, starts, or gives up. Each task listens for connectivity changes and for the user
 * id arriving so it can re-enter runLoginTask. onResponse retries failed sends, then reports the
 * outcome as a login-result analytics event.
 */
package com.zaltavik.login;

import android.content.Context;
import android.os.Handler;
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
import com.zaltavik.statistics.BuildConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LoginManager2 {

    /**
     * Pending tasks keyed by account type, so a later login of the same type can reuse a stored
     * task; created on first use by sendLogin or sendAccountLogin, with entries removed when a
     * task gets a response or runs out of retries.
     */
    private Map<String, AccountLoginTask> accountTasks;

    private static LoginManager2 instance;

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    /**
     * This function is used for tracking the guest login,
     * call this function when guest login
     *
     * @param gameAccountId game account id
     **/
    public void guestLogin(final String gameAccountId) {
        // Posting moves sendLogin, including its device-id waits, onto the handler's thread
        // instead of the caller's; with no handler the login is dropped without notice, and guest
        // logins send an empty open token.
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLogin(AppConstants.ACCOUNT_TYPE_GUEST,
                        "",
                        gameAccountId);
            }
        });
    }

    /**
     * Call this function to track user login to their game when other login isn't suitable
     * common login.
     *
     * @param type          account type, and make sure it not null and empty.
     * @param gameAccountId game account id
     * @param openToken     the auth token of the account
     */
    @Deprecated
    public void commonLogin(final String type, final String gameAccountId, final String openToken) {

        // Rejects a null or empty type before posting, because the type becomes both the
        // accountTasks key and the account-type parameter.
        if (TextUtils.isEmpty(type)) {
            AlyLog.debug("commonLogin(), type can't be null and empty.");
            return;
        }

        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLogin(type, openToken, gameAccountId);
            }
        });
    }

    /**
     * Unlike the other entry points, this forwards a ggid and caller-supplied extra params to
     * sendAccountLogin, and it does not check the type.
     */
    public void loginWithParams(final String type, final String gameAccountId,
                                final String ggid, final String openToken,
                                final Map<String, String> params) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendAccountLogin(type, gameAccountId, ggid, openToken, params);
            }
        });
    }

    /**
     * This function is used for tracking the user who log in by Facebook.
     *
     * @param gameAccountId game account id
     * @param appId         Facebook app id, not sent
     * @param fbToken       Facebook access token
     */
    public void facebookLogin(final String gameAccountId, String appId, final String fbToken) {
        // appId is not captured by the runnable, so only the Facebook token and the account id
        // reach sendLogin.
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLogin(AppConstants.ACCOUNT_TYPE_FACEBOOK,
                        fbToken,
                        gameAccountId);
            }
        });
    }

    /**
     * This function is used for tracking the user who login to this game by their
     * common account.
     *
     * @param gameAccountId game account id
     * @param accountToken  the token of the account
     */
    public void accountLogin(final String gameAccountId, final String accountToken) {
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLogin(AppConstants.ACCOUNT_TYPE_ACCOUNT,
                        accountToken,
                        gameAccountId);
            }
        });
    }

    /**
     * Tracks a login with a Twitter account.
     *
     * @param gameAccountId game account id
     * @param twitterInfo   the Twitter user id, name and token, as one JSON string
     */
    public void twitterLogin(String gameAccountId, String twitterInfo) {
        // The Twitter JSON string goes in the open-token position, so it is sent under the
        // open-token key, and it passes through commonLogin's empty-type check.
        commonLogin(AppConstants.ACCOUNT_TYPE_TWITTER, gameAccountId, twitterInfo);
    }

    /**
     * This function is used for tracking the user who login to this game by the account of their own game platform.
     *
     * @param gameAccountId    game account id
     * @param platformUserName the account name on the game's own platform
     */
    public void portalLogin(final String gameAccountId, final String platformUserName) {
        // The platform user name travels in sendLogin's token slot and is sent under the
        // open-token key.
        Handler handler = AnalysisController.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLogin(AppConstants.ACCOUNT_TYPE_PORTAL,
                        platformUserName,
                        gameAccountId);
            }
        });
    }

    private void sendLogin(final String accountType, final String authToken, String gameAccountId) {

        // This runs on the handler thread, so the exception surfaces there rather than to the
        // public caller.
        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context is null, AnalysisSDK is not inited successfully,please init again.");
        }

        // A stored task for this type is kept when runLoginTask accepts it (left waiting for a
        // user id, or started); this call's account id and token are then not sent, because the
        // stored task keeps its own params. If the task is already running, or there is no
        // network, a new task is built and replaces the map entry.
        if (accountTasks != null) {
            AccountLoginTask task = accountTasks.get(accountType);
            if (task != null && runLoginTask(task)) {
                return;
            }
        }

        // The user id may still be empty here; in that case the task waits for it through the
        // user-id listener before sending.
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_PACKAGE_NAME, context.getPackageName());
        params.put(AppConstants.KEY_GAME_ACCOUNT_ID, gameAccountId);
        params.put(AppConstants.KEY_ACCOUNT_TYPE, accountType);
        params.put(AppConstants.KEY_OPEN_TOKEN, authToken);
        params.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_VALUE);
        params.put(AppConstants.KEY_USER_ID, AnalysisController.getInstance().getConfig().userId);
        params.put(AppConstants.KEY_SDK_VERSION, BuildConfig.VERSION_NAME);

        // the device id may not be ready yet, wait for it a few times
        String deviceId = AppUtil.getDeviceId(context);
        int tries = 0;
        // Up to three extra reads 200 ms apart: tries goes 0→1, 1→2 and 2→3 on passing checks, and
        // the fourth check fails at 3, so the thread blocks for at most about 600 ms. An interrupt
        // only cuts one wait short, and the device id may still be empty afterward.
        while (TextUtils.isEmpty(deviceId) && tries++ < 3) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            deviceId = AppUtil.getDeviceId(context);
        }
        params.put(AppConstants.KEY_DEVICE_ID, deviceId);
        params.put(AppConstants.KEY_APP_VERSION_NAME, AppUtil.getVersionName(context));
        params.put(AppConstants.KEY_APP_VERSION_CODE, "" + AppUtil.getVersionCode(context));
        params.put(AppConstants.KEY_VALUE, "0.0");

        // The constructor registers the task for connectivity changes, so a task that runLoginTask
        // does not start now for lack of network is run again when the network returns.
        AccountLoginTask task = new AccountLoginTask(params, accountType);
        if (accountTasks == null) {
            accountTasks = new ConcurrentHashMap<>();
        }
        accountTasks.put(accountType, task);
        runLoginTask(task);
    }

    private void sendAccountLogin(String accountType, String gameAccountId,
                                  String ggid, String authToken,
                                  Map<String, String> params) {
        if (ALYSDKConstant.debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("type = " + accountType);
            sb.append("gameAccountId = " + gameAccountId);
            sb.append("ggid = " + ggid);
            // Debug output masks the token and shows only whether it is null.
            sb.append("openToken = " + (authToken == null ? "null" : "***"));
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> item : params.entrySet()) {
                    sb.append("key is " + item.getKey());
                    sb.append("  || valse is " + item.getValue() + "\n");
                }
            }
            AlyLog.debug("sendAccountLoginWithAASDK content is " + sb.toString());
        }

        Context context = AnalysisController.getInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context is null, AnalysisSDK is not inited successfully,please init again.");
        }

        // Same reuse rule as in sendLogin: when a stored task is accepted, it is kept and this
        // call's params, ggid and token are not used.
        if (accountTasks != null) {
            AccountLoginTask task = accountTasks.get(accountType);
            if (task != null && runLoginTask(task)) {
                return;
            }
        }

        Map<String, String> localParams = new HashMap<>();
        localParams.put(AppConstants.KEY_PACKAGE_NAME, context.getPackageName());
        localParams.put(AppConstants.KEY_ACCOUNT_TYPE, accountType);
        localParams.put(AppConstants.KEY_GAME_ACCOUNT_ID, gameAccountId);
        localParams.put(AppConstants.KEY_OPEN_TOKEN, authToken);
        // ggid is added only when non-empty, while the other fields are put whatever their value.
        if (!TextUtils.isEmpty(ggid)) {
            localParams.put(AppConstants.KEY_GGID, ggid);
        }
        localParams.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_VALUE);
        localParams.put(AppConstants.KEY_USER_ID, AnalysisController.getInstance().getConfig().userId);

        // the device id may not be ready yet, wait for it a few times
        String deviceId = AppUtil.getDeviceId(context);
        int tries = 0;
        while (TextUtils.isEmpty(deviceId) && tries++ < 3) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            deviceId = AppUtil.getDeviceId(context);
        }
        localParams.put(AppConstants.KEY_DEVICE_ID, deviceId);
        localParams.put(AppConstants.KEY_APP_VERSION_NAME, AppUtil.getVersionName(context));
        localParams.put(AppConstants.KEY_APP_VERSION_CODE, "" + AppUtil.getVersionCode(context));
        localParams.put(AppConstants.KEY_VALUE, "0.0");
        localParams.put(AppConstants.KEY_SDK_VERSION, BuildConfig.VERSION_NAME);

        // Caller params are copied last, so they overwrite any built-in key with the same name;
        // entries with a null or empty key are skipped.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                if (TextUtils.isEmpty(item.getKey())) {
                    continue;
                }
                localParams.put(item.getKey(), item.getValue());
            }
        }

        AccountLoginTask task = new AccountLoginTask(localParams, accountType);
        if (accountTasks == null) {
            accountTasks = new ConcurrentHashMap<>();
        }
        accountTasks.put(accountType, task);
        runLoginTask(task);
    }

    /**
     * Returns true when the task is handled (left waiting for a user id, or started). Returns
     * false when the caller should build a new task: the task is null, already running, has no
     * network, or has used up its retries.
     */
    private boolean runLoginTask(AccountLoginTask task) {
        if (task == null) {
            return false;
        }
        if (!task.isRunning()) {
            // Waiting for the user id comes before the network check; onSuccess stores the id and
            // calls back into this method.
            if (!task.hasUserId()) {
                // wait for the user id before sending
                task.registerListener();
                return true;
            }

            AnalysisController controller = AnalysisController.getInstance();
            // Without network nothing happens and false is returned; the task's connectivity
            // listener calls back in here once the network returns. When shouldRetry returns true
            // it also reports a failed login result, so each retry started from here logs one
            // failure event.
            if (controller.isNetworkAvailable()) {
                // A task's first send is not a retry.
                if (task.getRetryCount() == 0 || task.shouldRetry()) {
                    task.start();
                    return true;
                } else {
                    // Out of retries: the entry is dropped, so the next login of this type builds
                    // a fresh task, and network changes no longer restart this one.
                    accountTasks.remove(task.accountType);
                    ConnectivityMonitor.getInstance().removeListener(task);
                    reportLoginResult(task.accountType, false);
                }
            }
        }
        return false;
    }

    /**
     * Logs a login-result analytics event with the account type and "1" for success or "0" for
     * failure.
     */
    private void reportLoginResult(String accountType, boolean result) {
        Map<String, String> event = new HashMap<String, String>(2);
        event.put(AppConstants.PARAM_ACCOUNT_TYPE, accountType);
        event.put(AppConstants.PARAM_RESULT, result ? "1" : "0");
        AnalyticsApi.logEventWithParams(AppConstants.EVENT_LOGIN_RESULT, event);
    }

    /**
     * One login send for one account type: it carries the built params and acts as its own HTTP
     * response listener, connectivity listener and user-id listener, so each of those callbacks
     * can re-enter runLoginTask.
     */
    private class AccountLoginTask extends HttpGetTask implements ConnectivityListener,
            ResponseListener, GetUerIdListener {

        String accountType;
        Map<String, String> params;

        /**
         * The raw Map is assigned to the field as is, so onSuccess writes the user id into the
         * same map that the request sends.
         */
        AccountLoginTask(Map params, String accountType) {
            this.params = params;
            this.accountType = accountType;
            // Registered for the life of the task. It is removed at the end of onResponse, or
            // when runLoginTask finds the retries used up.
            ConnectivityMonitor.getInstance().addListener(this);
            setListener(this);
        }

        /**
         * True only when the user id key is present with a non-empty value.
         */
        boolean hasUserId() {
            return params != null && params.containsKey(AppConstants.KEY_USER_ID)
                    && !TextUtils.isEmpty(params.get(AppConstants.KEY_USER_ID));
        }

        @Override
        public Map getParams() {
            return params;
        }

        @Override
        public String getExtraHeader() {
            // The device id is read again for each request header rather than taken from params.
            return AppUtil.getDeviceId(AnalysisController.getInstance().getContext());
        }

        /**
         * Allows another attempt while getRetryCount() is below 5 and the network is up, so counts
         * 0 through 4 pass and 5 stops it. Every call that returns true also logs one failed-login
         * event.
         */
        @Override
        public boolean shouldRetry() {
            AnalysisController controller = AnalysisController.getInstance();
            boolean ret = getRetryCount() < 5
                    && controller.isNetworkAvailable();
            if (ret) {
                LoginManager2.this.reportLoginResult(accountType, false);
            }
            return ret;
        }

        @Override
        public void onError(String url, int code) {
        }

        @Override
        public void onSuccess(String userId) {
            // Stores the id in the map the request sends, then unregisters so that later user-id
            // updates do not restart this task.
            if (params != null) {
                params.put(AppConstants.KEY_USER_ID, userId);
                AnalyticsApi.unregistGetUserIdListener(this);
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("LoginAccount after userid ok, try do again!");
                }
                LoginManager2.this.runLoginTask(this);
            }
        }

        @Override
        public boolean isPost() {
            // Requests go out as POST even though the task extends HttpGetTask.
            return true;
        }

        @Override
        public boolean allowNullParams() {
            return false;
        }

        void registerListener() {
            AnalyticsApi.registGetUserIdListener(this);
        }

        /**
         * Only having a network matters here; runLoginTask ignores the call if the task is already
         * running.
         */
        @Override
        public void onConnectivityChanged(boolean hasNet, boolean isChanged) {
            if (hasNet) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("LoginAccount after network ok, try do again!");
                }

                LoginManager2.this.runLoginTask(this);
            }
        }

        @Override
        public String getUrl() {
            return "https://accountkit.analytics.example/v1.0/account/trace";
        }

        @Override
        public void onResponse(final String value, int retCode) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("LoginAccount onHttpRequestCompleted: " + value);
            }
            // The entry is removed before the outcome is known, so a login of the same type that
            // arrives during a retry builds a new task instead of reusing this one.
            LoginManager2.this.accountTasks.remove(accountType);
            // An empty body, the HTTP error or exception prefixes, or the literal "null" count as
            // send failures and are retried at once while shouldRetry allows it. Once it refuses,
            // the value falls through to the JSON check below and ends as a failure.
            if (TextUtils.isEmpty(value) || value.startsWith(AppConstants.HTTP_ERROR_PREFIX)
                    || value.startsWith(AppConstants.HTTP_EXCEPTION_PREFIX)
                    || "null".equals(value)) {
                if (shouldRetry()) {
                    incrementRetryCount();
                    start();
                    return;
                }
            }

            boolean loginResult = false;

            // Success needs code 200 together with the success status. A missing code reads as 0,
            // and a body that cannot be parsed is caught and left as a failure.
            try {
                JSONObject json = new JSONObject(value);
                int code = json.optInt(AppConstants.KEY_CODE, 0);
                if (code == 200) {
                    String accountResult = json.optString(AppConstants.KEY_STATUS);
                    if (accountResult != null && accountResult.equals(AppConstants.STATUS_SUCCESS)) {
                        loginResult = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A body that parses but is not a success is retried the same way; a send failure that
            // fell through from above gets a second shouldRetry check here.
            if (!loginResult) {
                if (shouldRetry()) {
                    incrementRetryCount();
                    start();
                    return;
                }
            }

            // Final outcome: the connectivity listener is dropped so network changes no longer
            // restart this task, and one result event is reported.
            ConnectivityMonitor.getInstance().removeListener(this);
            LoginManager2.this.reportLoginResult(accountType, loginResult);
        }

    }
}
