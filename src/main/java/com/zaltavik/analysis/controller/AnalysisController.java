/*
 * Runs the analytics controller as one process-wide instance. start opens an event database named
 * after the app tag through a QueueApi, marks the controller started and posts refreshValues to a
 * private handler thread. That refresh loads preferences and the cached remote config into the
 * shared ControllerConfig, starts DataManager requests and replays events buffered before start.
 * After that, dispatchEvent, resetSendState and onEvent all turn their work into DbOrder objects
 * on the same queue. User ids arriving through onUserIdReceived are stored and passed to
 * registered listeners, and isKeyEnabled uses the remote config to answer whether an event key is
 * enabled.
 */
package com.zaltavik.analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.tracker.ActivityTracker;
import com.zaltavik.analysis.tracker.ModuleInitializer;
import com.zaltavik.analysis.tracker.impl.base.DefaultTracker;
import com.zaltavik.analysis.registry.core.ContextRegistry;
import com.calsario.config.ConfigManager;
import com.zaltavik.analysis.basicdata.DataManager;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.database.helper.DataChangeListener;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.OrderCallback;
import com.zaltavik.analysis.database.order.OrderFactory;
import com.zaltavik.analysis.database.order.OrderType;
import com.zaltavik.analysis.database.queue.DatabaseQueue;
import com.zaltavik.analysis.database.queue.QueueApi;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.event.EventRecord;
import com.zaltavik.analysis.sdk.api.AnalysisCallback;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.ALYSDCardUtil;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.JsonUtil;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisController implements ModuleInitializer, DataChangeListener {
    /**
     * dispatchEvent trims the pre-start buffer only once it already holds more than this many
     * events, so the buffer can briefly reach 513.
     */
    private static final int MAX_CACHE_SIZE = 512;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AnalysisController instance;
    /**
     * Set once by start and never cleared; it stops start from running twice, ends buffering in
     * dispatchEvent and gates isRefreshDue.
     */
    private boolean started;
    /**
     * Time of the last accepted onDataChanged call, used only for its debounce; it is separate
     * from config.lastRefreshTime, which is persisted and drives isRefreshDue.
     */
    private long lastRefreshTime;
    private Context mContext;
    private Handler handler;
    private QueueApi eventSender = new DatabaseQueue();
    private ControllerConfig config = new ControllerConfig();
    /**
     * Holds events dispatched before start, replayed in order at the end of refreshValues; Vector
     * makes each single call synchronized for callers on other threads.
     */
    private Vector<EventRecord> pendingEvents = new Vector<>(10);
    private ActivityTracker activityTracker = new DefaultTracker();

    /**
     * Customer id given by the app through setCustomerId; when it is set and differs from the
     * persisted value, refreshValues lets it win.
     */
    private String customerId;
    /**
     * Only ever goes from false to true in this class; once true, refreshValues writes 1 to
     * preferences instead of reading the stored flag.
     */
    private boolean disableAccessPrivacyInfo;

    /**
     * Created lazily by registGetUserIdListener, and the list itself is the lock for every read
     * and write of it.
     */
    private List<GetUerIdListener> userIdListeners;
    private DataManager dataManager;
    private AFConversionDataResultListener conversionListener;
    private AnalysisCallback sdkCallback;

    public static AnalysisController getInstance() {
        if (null == instance) {
            synchronized (AnalysisController.class) {
                if (null == instance) {
                    instance = new AnalysisController();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before anything that uses mContext or handler, so start calls it first. The
     * HandlerThread is started here and never quit, so every post from this class runs one after
     * another on that single background thread. Any failure is swallowed silently.
     */
    private void init(Context appContext) {
        try {
            mContext = appContext.getApplicationContext();
            HandlerThread handlerThread = new HandlerThread("analysis_controller");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            activityTracker.init(this);

            // Preferences are set up only once per process, so a second init keeps the existing
            // store.
            if (!SharedPreferencesUtils.isInitialized()) {
                SharedPreferencesUtils.init(mContext);
            }
        } catch (Throwable e) {
        }
    }

    public ControllerConfig getConfig() {
        return config;
    }

    /**
     * Runs at most once: later calls return at once, even with other keys. Opening the database,
     * registering the callback and setting config happen on the caller's thread, while the
     * preference and data work in refreshValues runs on the handler thread.
     */
    public void start(Context context, String key, String token, boolean debugMode, AnalysisCallback sdkCallback) {
        if (started) {
            return;
        }

        try {
            init(context);
            this.sdkCallback = sdkCallback;
            ALYSDKConstant.debugMode = debugMode;
            config.productId = key;
            config.token = token;

            // The file name joins the prefix, the app tag and ".db", so each app tag gets its own
            // database file.
            eventSender.open(mContext, AppConstants.dbNamePrefix + AppUtil.getAppTag(mContext) + ".db", 4);
            // Change notifications for the events table arrive through onDataChanged.
            eventSender.registerCallback(AppConstants.tableName, this);

            // Set before refreshValues is posted, so that the handler thread sees it started.
            started = true;
            // A delay of 0 still queues the refresh behind anything already posted, and the inner
            // catch keeps a failure from ending the handler thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshValues(AnalysisController.this.sdkCallback);
                    } catch (Throwable e) {
                    }
                }
            }, 0);
        } catch (Throwable e) {
        }
    }

    // Debug logging is switched on when a marker file exists in external storage.
    private void checkExternalDataDir() {
        // The check runs only while debug logging is off, so once a marker file has switched it on
        // it stays on for the process.
        if (!ALYSDKConstant.debugEnabled) {
            try {
                String dataDir = ALYSDCardUtil.getExternalSDPath(mContext);
                AlyLog.debug("xxx ==> dataDir: " + dataDir);
                if (!TextUtils.isEmpty(dataDir)) {
                    File dir = new File(dataDir);
                    if (dir.exists()) {
                        File logFlag = new File(dir, AppConstants.dataDirMarker);
                        ALYSDKConstant.debugEnabled = logFlag.exists();
                        AlyLog.debug("xxx ==> dataDir exist: " + ALYSDKConstant.debugEnabled);
                    } else {
                        AlyLog.debug("xxx ==> dataDir path not exist ");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the handler thread. Config fields are filled before the background callback and the
     * app data request read them, the send-state reset is enqueued before the replayed events, and
     * the replay comes last, when started is already true so events go straight to the queue.
     */
    private void refreshValues(AnalysisCallback analysisCallback) {
        // Only logs; the refresh carries on even when the constants are not valid.
        if (!AppConstants.isValid()) {
            AlyLog.debug("freshValues failed, exist empty values.");
        }

        checkExternalDataDir();

        // At each refresh, every row whose sendState is not '1' or whose failtime is not 0 is set
        // back to '1' and 0.
        resetSendState();
        if (!ContextRegistry.getInstance().isRegistered()) {
            ContextRegistry.getInstance().register(mContext);
        }

        // The opt-out is sticky: a stored 1 turns the flag on, and an in-memory true set by
        // disableAccessPrivacyInformation is written back as 1. Nothing here ever writes 0.
        if (!disableAccessPrivacyInfo) {
            disableAccessPrivacyInfo = SharedPreferencesUtils.getInt(AppConstants.disableAccessPrivacyKey) == 1;
        } else {
            SharedPreferencesUtils.putInt(AppConstants.disableAccessPrivacyKey, 1);
        }
        config.disableAccessPrivacyInfo = disableAccessPrivacyInfo;

        // Reconciles the stored and in-memory customer ids, with the in-memory one winning.
        // Example: stored "A" and set "B" stores "B"; stored "A" with none set copies "A" into the
        // field; nothing stored and set "B" stores "B".
        String cusId = SharedPreferencesUtils.getString(AppConstants.customerIdKey);
        if (!TextUtils.isEmpty(cusId)) {
            if (!TextUtils.isEmpty(customerId) && !cusId.equals(customerId)) {
                cusId = customerId;
                SharedPreferencesUtils.putString(AppConstants.customerIdKey, cusId);
            } else {
                customerId = cusId;
            }
        } else if (!TextUtils.isEmpty(customerId)) {
            cusId = customerId;
            SharedPreferencesUtils.putString(AppConstants.customerIdKey, cusId);
        }
        config.customerId = cusId;

        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> xxx customerid: " + cusId);
        }
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
        }

        config.userId = SharedPreferencesUtils.getString(AppConstants.userIdKey);
        config.appVersionCode = AppUtil.getVersionCode(mContext);
        config.lastRefreshTime = SharedPreferencesUtils.getLong(AppConstants.lastRefreshTimeKey);

        // A non-empty stored value is replaced by the fixed string "_CI"; an empty one is left as
        // it is.
        String ci = SharedPreferencesUtils.getString(AppConstants.ciKey);
        if (!TextUtils.isEmpty(ci)) {
            SharedPreferencesUtils.putString(AppConstants.ciKey, "_CI");
        }
        activityTracker.trackActivity();

        if (dataManager == null) {
            dataManager = new DataManager();
        }
        // With no user id, basic data is requested on every refresh. With one, the request is
        // repeated only while the device identifier is empty, at most three times across
        // refreshes: each repeat raises the counter by one, and finding an identifier sets it
        // straight to 3 so no further checks run.
        if (TextUtils.isEmpty(config.userId)) {
            dataManager.requestBasicData();
        } else {
            int retry = SharedPreferencesUtils.getInt(AppConstants.userIdRetryKey);
            if (retry < 3) {
                if (TextUtils.isEmpty(AppUtil.getDeviceIdentifier(mContext))) {
                    dataManager.requestBasicData();
                    SharedPreferencesUtils.putInt(AppConstants.userIdRetryKey, retry + 1);
                } else {
                    SharedPreferencesUtils.putInt(AppConstants.userIdRetryKey, 3);
                }
            }
        }
        // Reloads the remote config cached by an earlier updateConfig, which writes the same file
        // again and rebuilds config.configMap from it.
        File dir = mContext.getFilesDir();
        if (dir.exists()) {
            String raw = AppUtil.readFile(
                    new File(dir, AppConstants.configFilePrefix + "_" + AppUtil.getAppTag(mContext) + ".txt")
            );
            if (!TextUtils.isEmpty(raw)) {
                updateConfig(raw);
            }
        }

        // Only the main process runs the SDK's background hook and logs init time. isRefreshDue is
        // true on the very first run, when it also stamps the time, and after that only once the
        // stored time is old enough.
        if (AppUtil.isMainProcess(mContext)) {
            if (analysisCallback != null) {
                analysisCallback.doBackgroundOnInting(SharedPreferencesUtils.getString(AppConstants.initDataKey), config.userId);
            }
            if (isRefreshDue()) {
                AnalyticsApi.logInitTime();
            }
        }
        // The app config request carries the network and the channel, which the background step
        // above may have just loaded from the promotion config.
        config.networkType = AppUtil.getNetworkType(mContext);
        config.channel = ConfigManager.getChannel();
        dataManager.requestAppData();
        // The copy is taken and the shared buffer cleared before dispatching, and removing from
        // index 0 keeps the original order. An exception ends the replay, and the copied events
        // not yet sent are lost because the buffer was already cleared.
        if (pendingEvents.size() > 0) {
            try {
                Vector<EventRecord> events=new Vector<>(pendingEvents);
                pendingEvents.clear();
                for (int i = events.size(); i > 0; i--) {
                    EventRecord event = events.remove(0);
                    dispatchEvent(event);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always keeps the id in memory. When it differs from the config value it is also persisted
     * and basic data is requested again, but only if a DataManager already exists. Example: before
     * start, config.customerId is null, so the id is persisted at once and refreshValues later
     * reads it back unchanged. Setting the same id again does nothing more.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;

        if (getInstance().getConfig() != null && !TextUtils.isEmpty(this.customerId)) {
            String cusId = getInstance().getConfig().customerId;
            if (TextUtils.isEmpty(cusId) || !cusId.equals(this.customerId)) {
                cusId = this.customerId;
                SharedPreferencesUtils.putString(AppConstants.customerIdKey, cusId);
                getInstance().getConfig().customerId = cusId;
                if (dataManager != null) {
                    dataManager.requestBasicData();
                }
            }
        }
    }

    /**
     * Prefers the config value, which refreshValues and setCustomerId keep current, and falls back
     * to the in-memory id when it is empty.
     */
    public String getCustomerId() {
        if (getInstance().getConfig() == null) {
            return this.customerId;
        }
        String cusId = getInstance().getConfig().customerId;
        if (TextUtils.isEmpty(cusId)) {
            cusId = customerId;
        }
        return cusId;
    }

    /**
     * Takes effect at once in config and in preferences; no method here turns it back off.
     */
    public void disableAccessPrivacyInformation() {
        disableAccessPrivacyInfo = true;

        if (getInstance().getConfig() != null) {
            SharedPreferencesUtils.putInt(AppConstants.disableAccessPrivacyKey, 1);
            getInstance().getConfig().disableAccessPrivacyInfo = true;
        }
    }

    /**
     * Returns false until start has run. If no refresh time is stored yet, it stamps the current
     * time and returns true, so the next call returns false. Otherwise it is true once more than
     * 21,595,000 ms have passed, e.g. stamped at 0 and checked at 21,600,000, but it does not
     * stamp again; updateRefreshTime does that.
     */
    public boolean isRefreshDue() {
        if (config == null || !started) {
            return false;
        }
        if (config.lastRefreshTime == 0) {
            updateRefreshTime();
            return true;
        } else {
            long current = System.currentTimeMillis();
            if (current - config.lastRefreshTime > 21595000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * The preference and the config field come from two separate clock reads, so they can differ
     * by a few milliseconds.
     */
    public void updateRefreshTime() {
        if (config != null) {
            SharedPreferencesUtils.putLong(AppConstants.lastRefreshTimeKey, System.currentTimeMillis());
            config.lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Does nothing for a null listener or before any listener has been registered.
     */
    public void unregistGetUserIdListener(GetUerIdListener getUerIdListener) {
        if (getUerIdListener != null && userIdListeners != null) {
            synchronized (userIdListeners) {
                if (userIdListeners.contains(getUerIdListener)) {
                    userIdListeners.remove(getUerIdListener);
                }
            }
        }
    }

    /**
     * Registering the same listener twice keeps a single entry. If a user id is already known, the
     * listener is called back at once on the caller's thread, outside the list lock.
     */
    public void registGetUserIdListener(GetUerIdListener getUerIdListener) {
        if (getUerIdListener == null) {
            return;
        }
        // Double-checked creation under the controller's lock, so two first registrations at the
        // same time don't build two lists.
        if (userIdListeners == null) {
            synchronized (this) {
                if (userIdListeners == null) {
                    userIdListeners = new ArrayList<>();
                }
            }
        }
        synchronized (userIdListeners) {
            if (!userIdListeners.contains(getUerIdListener)) {
                userIdListeners.add(getUerIdListener);
            }
        }
        if (!TextUtils.isEmpty(config.userId)) {
            getUerIdListener.onSuccess(config.userId);
        }
    }

    /**
     * Empty responses are ignored. A new or changed id is stored in config and preferences,
     * resumes activity tracking and notifies listeners, while an unchanged id skips that. In both
     * cases, when the SDK callback reports promotion or init data is stored, doSomethingAfterInit
     * runs on the handler thread 1000 ms later.
     */
    public void onUserIdReceived(String serverResponse) {
        if (TextUtils.isEmpty(serverResponse)) {
            return;
        }
        if (TextUtils.isEmpty(config.userId) || !config.userId.equals(serverResponse)) {
            config.userId = serverResponse;
            SharedPreferencesUtils.putString(AppConstants.userIdKey, serverResponse);
            if (!TextUtils.isEmpty(serverResponse)) {
                activityTracker.trackActivityResume();
                notifyUserIdListeners();
            }
        }
        if (sdkCallback == null) {
            return;
        }
        if (sdkCallback.isApkPromotion() || !TextUtils.isEmpty(SharedPreferencesUtils.getString(AppConstants.initDataKey))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sdkCallback != null) {
                        sdkCallback.doSomethingAfterInit();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Listeners are called on a snapshot taken under the lock, so a listener may register or
     * unregister during its own callback. An exception from one listener ends the loop, so the
     * ones after it in the snapshot are not called.
     */
    private void notifyUserIdListeners() {
        if (userIdListeners == null || TextUtils.isEmpty(config.userId)) {
            return;
        }
        try {
            ArrayList<GetUerIdListener> copy = new ArrayList<>();
            synchronized (userIdListeners) {
                copy.addAll(userIdListeners);
            }
            for (GetUerIdListener listener : copy) {
                listener.onSuccess(config.userId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts 1 to 128 characters, each printable ASCII from 32 to 126. Example: "purchase_done"
     * passes, while a tab (9), "é" (233) or a 129-character key fails.
     */
    private boolean isValidKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int length = key.length();
        if (length > 128) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("the key's length: " + length);
            }
            return false;
        }
        char[] keyArray = key.toCharArray();
        for (char c : keyArray) {
            if (c < 32 || c >= 127) {
                if (ALYSDKConstant.debugEnabled) {
                    AlyLog.debug("the key invalid char: " + c);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Invalid keys are always disabled, and with no remote config every valid key is enabled. A
     * key listed in the events map is enabled only when its eventEnabled field is the string "1".
     * optString gives "" for a missing field, so a listed key without it is disabled, while an
     * unlisted key stays enabled.
     */
    public boolean isKeyEnabled(String key) {
        if (!isValidKey(key)) {
            return false;
        }
        if (config == null || config.configMap == null) {
            return true;
        }
        Object mapObj = config.configMap.get(AppConstants.eventsKey);
        if (mapObj != null && mapObj instanceof Map) {
            Map map = (Map) mapObj;
            if (map.containsKey(key)) {
                Object obj = map.get(key);
                if (obj instanceof JSONObject) {
                    JSONObject eventObj = (JSONObject) obj;
                    String enabled = eventObj.optString(AppConstants.eventEnabled);
                    if (enabled != null) {
                        return enabled.equals("1");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empty text and the literal "null" are ignored. The raw text is written to the cache file
     * before it is parsed, so text that fails to parse still replaces the file while
     * config.configMap keeps its old contents. The map is cleared and refilled under its own lock,
     * so code that locks on it never sees it half-built.
     */
    public void updateConfig(String value) {
        if (TextUtils.isEmpty(value) || "null".equals(value)) {
            return;
        }
        try {
            File dir = mContext.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File cfgFile = new File(dir, AppConstants.configFilePrefix + "_" + AppUtil.getAppTag(mContext) + ".txt");
            AppUtil.writeFile(value, cfgFile);

            JSONObject obj = new JSONObject(value);
            String configValue = obj.optString(AppConstants.valueField);
            String eventsJson = obj.optString(AppConstants.eventsField);
            if (config.configMap == null) {
                config.configMap = new ConcurrentHashMap<>();
            }
            Map<String, JSONObject> map = parseJsonObjectMap(eventsJson);
            synchronized (config.configMap) {
                config.configMap.clear();
                config.configMap.put(AppConstants.valueKey, configValue);
                config.configMap.put(AppConstants.eventsKey, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each top-level value is turned into text and parsed again as a JSON object, and values that
     * aren't objects are skipped. Example: {"a":{"on":1},"b":2} yields only "a". Empty or invalid
     * input gives an empty map, never null.
     */
    private Map<String, JSONObject> parseJsonObjectMap(String jsonStr) {
        Map<String, JSONObject> retMap = new ConcurrentHashMap<>();
        if (TextUtils.isEmpty(jsonStr)) {
            return retMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                String value = jsonObject.get(name).toString();
                try {
                    JSONObject json = new JSONObject(value);
                    retMap.put(name, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * False before init, while mContext is still null; after that, any non-negative network type
     * counts as available.
     */
    public boolean isNetworkAvailable() {
        return mContext != null && AppUtil.getNetworkType(mContext) >= 0;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Goes through the same queue as event writes instead of running the SQL directly.
     */
    private void resetSendState() {
        String sql = "UPDATE " + AppConstants.tableName + " set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0";
        DbOrder order = OrderFactory.createExecOrder(sql, OrderType.ALYDBOrderTypeResetSendState);
        enqueue(order);
    }

    /**
     * Null orders are ignored; the queue decides when the order runs.
     */
    public void enqueue(DbOrder order) {
        if (order == null || eventSender == null) {
            return;
        }
        eventSender.enqueue(order);
    }

    public void dispatchEvent(EventRecord event) {
        if (event == null || eventSender == null || !started) {
            // Events arriving before start are buffered; the oldest are dropped when the buffer is full.
            if (event != null) {
                // Example: with 513 events buffered, the next event removes the seven oldest,
                // leaving 506, and is then appended as the 507th.
                if (pendingEvents.size() > MAX_CACHE_SIZE) {
                    for (int i = 1; i < 8; i++) {
                        pendingEvents.remove(0);
                    }
                }
                pendingEvents.add(event);
            }
            return;
        }
        // After start, null events are simply dropped; others are encoded into a database order.
        DbOrder order = EventEncoder.toDbOrder(event);
        eventSender.enqueue(order);
    }

    /**
     * Called through the table callback registered in start; each accepted call runs activity
     * tracking again.
     */
    @Override
    public void onDataChanged(String name) {
        // Ignore change notifications that arrive less than 12 ms apart.
        if (lastRefreshTime > 0 && (System.currentTimeMillis() - lastRefreshTime < 12)) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        if (activityTracker != null) {
            activityTracker.trackActivity();
        }
    }

    /**
     * Wraps the callback and its parameter in a void-call order, so it runs on the database queue
     * after the orders already enqueued.
     */
    @Override
    public void onEvent(OrderCallback callback, Object param) {
        if (eventSender == null) {
            return;
        }
        DbOrder order = OrderFactory.createVoidCall(callback, param);
        eventSender.enqueue(order);
    }

    /**
     * Reports true before init, when there is no context to check yet.
     */
    @Override
    public boolean isStorageReady() {
        if (mContext != null) {
            return AppUtil.isStorageAvailable(mContext);
        }else{
            return true;
        }
    }

    /**
     * Reads config.userId, so it becomes true once refreshValues loads a stored id or
     * onUserIdReceived stores a new one.
     */
    @Override
    public boolean hasUserId() {
        String userId = getConfig().userId;
        return !TextUtils.isEmpty(userId);
    }

    /**
     * A null or empty map only logs a warning, and the listener is never called in that case.
     */
    public void setConversionData(Map<String, Object> conversionData, AFConversionDataResultListener conversionListener) {
        if (conversionData == null || conversionData.isEmpty()) {
            AlyLog.warn("conversionData should not be null or empty");
        }else{
            String conversionDataJson=JsonUtil.mapToJsonString(conversionData);
            requestConversionData(conversionDataJson,conversionListener);
        }
    }

    /**
     * A null listener makes this do nothing, even when data is given. The DataManager is created
     * here if refreshValues has not made one yet, and refreshValues then reuses it.
     */
    public void requestConversionData(String conversionDataJson, AFConversionDataResultListener conversionListener) {
        if (conversionListener == null){
            return;
        }
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        dataManager.requestConversionData(conversionDataJson,conversionListener);
    }

    /**
     * Returns early for a null listener, and creates the DataManager lazily, as
     * requestConversionData does.
     */
    public void requestPayUserLayer(PayUserLayerDataListener payUserLayerDataListener) {
        if (payUserLayerDataListener == null) {
            return;
        }
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        dataManager.requestPayUserLayer(payUserLayerDataListener);
    }

    /**
     * There is no null check here; the event name is passed on as given.
     */
    public void requestBasicData(String eventName) {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        dataManager.requestBasicData(eventName);
    }
}
