/*
 * Builds and runs each customer service call. A public method picks a path, adds its own pairs to
 * the common query from params() and chooses a Parser. get and post hand off to send, which
 * fetches the answer on the shared thread pool; deliver then checks the answer's code and parses
 * its data. The request itself failing, or a status other than 200, gives -102; a body that cannot
 * be built or an answer that cannot be read gives -100; a non-zero server code is passed on as the
 * error code. uploadPics runs its own task but ends in the same deliver.
 */
package com.zaldavan.sdk.cservice.business;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavan.sdk.BuildConfig;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.base.http.HttpResponse;
import com.zaldavan.sdk.cservice.base.http.HttpsClientHelper;
import com.zaldavan.sdk.cservice.base.http.UrlQuery;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.SpHelper;
import com.zaldavan.sdk.cservice.data.FaqDetail;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.data.SystemNoticeItem;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.LocalInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The customer service server's requests. Each runs on a worker thread, carries the app key, the
 * platform, the language and the player's id, and hands the answer's "data" to the callback,
 * parsed by the data classes. An answer whose code is not 0 fails with its message and code.
 */
public class BusinessRequest {
    /**
     * A cached pool starts a thread whenever none is idle, so requests run in parallel with no
     * bound and their callbacks arrive on these threads in no set order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final String KEY_UID = "uid";

    /** Turns an answer's data into the callback's type. */
    private interface Parser<T> {
        /**
         * data is the answer's "data" value as org.json gives it (JSONObject, JSONArray, Boolean
         * and so on), except for RAW, which gets the whole answer text; a value of the wrong type
         * throws, and deliver turns that into onFail with -100.
         */
        T parse(Object data) throws Exception;
    }

    /**
     * post uses this parser, and deliver recognizes it by identity, so callers of post receive the
     * whole answer JSON, code and message included.
     */
    private static final Parser<String> RAW = new Parser<String>() {
        @Override
        public String parse(Object data) {
            return String.valueOf(data);
        }
    };

    /**
     * A missing "data" casts to null and reaches onSuccess as null; data of any other type throws
     * ClassCastException.
     */
    private static final Parser<JSONObject> OBJECT = new Parser<JSONObject>() {
        @Override
        public JSONObject parse(Object data) {
            return (JSONObject) data;
        }
    };

    /** Parses a list answer, one item at a time. */
    private abstract static class ListParser<T> implements Parser<ArrayList<T>> {
        /**
         * Builds one item from one array element; an exception here fails the whole list, not just
         * that item.
         */
        abstract T item(JSONObject json) throws Exception;

        @Override
        public ArrayList<T> parse(Object data) throws Exception {
            // A missing "data" gives null here and array.length() then throws, so the request
            // fails with -100 instead of returning an empty list.
            JSONArray array = (JSONArray) data;
            ArrayList<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(item(array.getJSONObject(i)));
            }
            return items;
        }
    }

    /**
     * Shared by getFaqList and getFaqMatchList, which both answer an array of FAQ items.
     */
    private static final ListParser<FaqItem> FAQS = new ListParser<FaqItem>() {
        @Override
        FaqItem item(JSONObject json) throws Exception {
            FaqItem item = new FaqItem();
            item.parseJsonString(json);
            return item;
        }
    };

    /**
     * Also behind the public types(Object), so a type array obtained elsewhere is parsed by the
     * same rules.
     */
    private static final ListParser<FaqTypeItem> TYPES = new ListParser<FaqTypeItem>() {
        @Override
        FaqTypeItem item(JSONObject json) throws Exception {
            FaqTypeItem item = new FaqTypeItem();
            item.parseJsonString(json);
            return item;
        }
    };

    /** The player's id for the service: made once on this device. */
    private static synchronized String uid() {
        // The method is synchronized, so two requests started together on a fresh install cannot
        // each generate and store a different id: the first stores a random UUID and every later
        // call reads it back.
        SpHelper sp = new SpHelper(GlobalData.getContext(), Constants.SP_NAME);
        String uid = sp.getString(KEY_UID);
        // getString answers "" for an absent key, which isEmpty treats as no id yet.
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            sp.putString(KEY_UID, uid);
        }
        return uid;
    }

    /**
     * Builds a fresh map per request: the four common fields first, then the caller's name-value
     * pairs in order, so a pair can overwrite a common field. Example: params("typeId", "7") gives
     * five entries, appKey, platform, language, uid and typeId.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", GlobalData.getAppKey());
        params.put("platform", Constants.PLATFORM_ANDROID);
        params.put("language", String.valueOf(LocalInfo.getLanguage(GlobalData.getContext())));
        params.put("uid", uid());
        // The test i + 1 < length skips a lone last element: with three arguments only the first
        // pair is added.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * The null body makes send issue a GET, with every parameter carried in the query string.
     */
    private static <T> void get(String path, Map<String, String> params, Parser<? extends T> parser, RequestCallback<T> callback) {
        send(path, params, null, parser, callback);
    }

    /** Posts the name-value pairs as a JSON body; the callback gets the whole answer. */
    private static void post(String path, RequestCallback<String> callback, Object... pairs) {
        // Only the four common fields go into the query; the caller's pairs go into the JSON body
        // keeping their Java types, so isHelp true is sent as the JSON boolean true, not the
        // string "true".
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // A key that is not a String throws ClassCastException here, and onFail(-100) is
                // then called on the caller's own thread before anything is sent.
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage(), -100);
            return;
        }
        send(path, params(), body, RAW, callback);
    }

    private static <T> void send(final String path, final Map<String, String> params, final JSONObject body,
                                 final Parser<? extends T> parser, final RequestCallback<T> callback) {
        // Everything from building the URL to the callback runs on a pool thread, so each public
        // method returns at once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // The path is appended to the API base, and the params always go into the URL,
                    // for POST as well as GET.
                    String url = new UrlQuery().addParams(params).appendToUrl(BuildConfig.CSERVICE_API + path);
                    HttpResponse response = body == null ? HttpsClientHelper.httpGet(url, null)
                            : HttpsClientHelper.httpPost(url, body.toString(), null, "application/json; charset=utf-8");
                    // Any status other than 200 frees the response unread and fails with -102 and
                    // the message "http " plus the status, e.g. "http 500".
                    if (response.getResponseCode() != 200) {
                        response.free();
                        callback.onFail("http " + response.getResponseCode(), -102);
                        return;
                    }
                    text = response.getBody();
                } catch (Exception e) {
                    // Network and URL errors are logged with the path and fail with -102;
                    // String.valueOf turns a null exception message into "null".
                    LogUtils.w("request " + path, e);
                    callback.onFail(String.valueOf(e.getMessage()), -102);
                    return;
                }
                // Parsing runs outside this try, so its failures report -100 rather than -102.
                deliver(text, parser, callback);
            }
        });
    }

    private static <T> void deliver(String text, Parser<? extends T> parser, RequestCallback<T> callback) {
        T result;
        try {
            // Text that is not a JSON object throws and fails with -100.
            JSONObject answer = new JSONObject(text);
            // A missing or non-numeric code counts as -100, so such an answer fails with that code
            // and the message, which optString gives as "" when it is absent.
            int code = answer.optInt("code", -100);
            if (code != 0) {
                // The server's code becomes the error code: code 3 with message "x" calls
                // onFail("x", 3).
                callback.onFail(answer.optString("message"), code);
                return;
            }
            // RAW is matched by identity and receives the whole text; every other parser receives
            // only the "data" value.
            result = parser.parse(parser == RAW ? text : answer.opt("data"));
        } catch (Exception e) {
            callback.onFail(String.valueOf(e.getMessage()), -100);
            return;
        }
        // onSuccess is called outside the try, so an exception thrown by the callback is not
        // turned into a second, onFail call.
        callback.onSuccess(result);
    }

    /** The product settings for the app key (not yet the SDK's own): UI colour, submit model and FAQ types. */
    public static void getProductConfig(String appKey, RequestCallback<JSONObject> callback) {
        // params() first fills appKey from GlobalData, which may still be unset at this point.
        Map<String, String> params = params();
        // Replaces that appKey with the key passed in; the other three common fields stay.
        params.put("appKey", appKey);
        get(BuildConfig.PRODUCT_URL + "/config", params, OBJECT, callback);
    }

    public static void getFaqList(String typeId, RequestCallback<List<FaqItem>> callback) {
        get(BuildConfig.QUESTION_URL + "/faqs", params("typeId", typeId), FAQS, callback);
    }

    public static void getFaqMatchList(String keyword, RequestCallback<List<FaqItem>> callback) {
        get(BuildConfig.QUESTION_URL + "/faqs/search", params("keyword", keyword), FAQS, callback);
    }

    /**
     * The context is captured for FaqDetail's parsing, which runs later on a pool thread.
     */
    public static void getFaqDetail(final Context context, String faqId, RequestCallback<FaqDetail> callback) {
        get(BuildConfig.QUESTION_URL + "/faq", params("faqId", faqId), new Parser<FaqDetail>() {
            @Override
            public FaqDetail parse(Object data) throws Exception {
                FaqDetail detail = new FaqDetail();
                detail.parseJsonString(context, (JSONObject) data);
                return detail;
            }
        }, callback);
    }

    public static void evaluateFqa(String faqId, boolean isHelp, RequestCallback<String> callback) {
        // The callback receives the whole answer text through RAW, not a parsed result.
        post(BuildConfig.QUESTION_URL + "/faq/evaluate", callback, "faqId", faqId, "isHelp", isHelp);
    }

    public static void getSubmitFaqTypeList(RequestCallback<List<FaqTypeItem>> callback) {
        get(BuildConfig.QUESTION_URL + "/types", params(), TYPES, callback);
    }

    /**
     * Parses synchronously and throws on bad input instead of calling back.
     */
    public static List<FaqTypeItem> types(Object data) throws Exception {
        return TYPES.parse(data);
    }

    /** Uploads local pictures and videos; the server answers the names it keeps them under. */
    public static void uploadPics(final ArrayList<String> localPaths, final RequestCallback<Map<String, List<Picture>>> callback) {
        // Runs its own task instead of send because the upload goes through HttpClientHelper's
        // multipart call, not a JSON request; only exceptions there give -102, and any body read
        // goes through deliver like other answers.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // Only the four common fields go into the query; the files travel in the
                    // upload itself.
                    String url = new UrlQuery().addParams(params()).appendToUrl(BuildConfig.CSERVICE_API + BuildConfig.QUESTION_URL + "/upload");
                    text = HttpClientHelper.httpUpload(url, null, localPaths).getBody();
                } catch (Exception e) {
                    callback.onFail(String.valueOf(e.getMessage()), -102);
                    return;
                }
                deliver(text, new Parser<Map<String, List<Picture>>>() {
                    @Override
                    public Map<String, List<Picture>> parse(Object data) throws Exception {
                        // Both keys are always present in the result, with an empty list when the
                        // server omits one: data {JSON_PICNAME: ["a", "b"]} gives two pictures
                        // under JSON_PICNAME and none under JSON_VIDEONAME.
                        Map<String, List<Picture>> names = new HashMap<>();
                        for (String key : new String[]{Constants.JSON_PICNAME, Constants.JSON_VIDEONAME}) {
                            List<Picture> pictures = new ArrayList<>();
                            JSONArray list = ((JSONObject) data).optJSONArray(key);
                            // The null test in the loop condition covers a key the server left
                            // out.
                            for (int i = 0; list != null && i < list.length(); i++) {
                                pictures.add(new Picture(list.getString(i)));
                            }
                            names.put(key, pictures);
                        }
                        return names;
                    }
                }, callback);
            }
        });
    }

    /**
     * Turns pictures into a JSON array of their server names, in list order, for the feedback
     * body.
     */
    private static JSONArray names(List<Picture> pictures) {
        JSONArray names = new JSONArray();
        for (Picture picture : pictures) {
            names.put(picture.getPicName());
        }
        return names;
    }

    /**
     * Sends a new ticket (orderId "") or appends to one, with the uploaded pictures and videos,
     * the cancelled ones, the type and the text, and the extra fields the game added. The callback
     * gets the whole answer.
     */
    public static void feedBackN(Context context, String orderId, List<Picture> pics, List<Picture> videos,
                                 List<Picture> cancelPics, int qaType, String qaTypeStr, String content,
                                 RequestCallback<String> callback) {
        // Each list becomes an array of names; extra is built from the copy GlobalData hands out
        // at this moment, so fields added later do not change this request.
        post(BuildConfig.QUESTION_URL + "/feedback", callback, "orderId", orderId, "pics", names(pics),
                "videos", names(videos), "cancelPics", names(cancelPics), "qaType", qaType, "qaTypeStr", qaTypeStr,
                "content", content, "extra", new JSONObject(GlobalData.getExtraMsg()));
    }

    /**
     * The order id is sent as its decimal text in the query.
     */
    public static void getDetail(long orderId, RequestCallback<OrderDetail> callback) {
        get(BuildConfig.QUESTION_URL + "/detail", params("orderId", String.valueOf(orderId)), new Parser<OrderDetail>() {
            @Override
            public OrderDetail parse(Object data) throws Exception {
                OrderDetail detail = new OrderDetail();
                detail.parseJsonString((JSONObject) data);
                return detail;
            }
        }, callback);
    }

    /**
     * A new ListParser is made for each call, since history items have no shared parser.
     */
    public static void getHistoryList(RequestCallback<List<HistoryItem>> callback) {
        get(BuildConfig.QUESTION_URL + "/history", params(), new ListParser<HistoryItem>() {
            @Override
            HistoryItem item(JSONObject json) throws Exception {
                HistoryItem item = new HistoryItem();
                item.parseJsonString(json);
                return item;
            }
        }, callback);
    }

    /**
     * satisfied goes into the body as a JSON boolean; the callback gets the whole answer text.
     */
    public static void evaluateWorkOrder(String orderId, boolean satisfied, RequestCallback<String> callback) {
        post(BuildConfig.QUESTION_URL + "/evaluate", callback, "orderId", orderId, "satisfied", satisfied);
    }

    /** Confirms the ticket solved. */
    public static void fqaFinish(String orderId, RequestCallback<String> callback) {
        // Only orderId goes into the body besides nothing else; the common fields stay in the
        // query.
        post(BuildConfig.QUESTION_URL + "/finish", callback, "orderId", orderId);
    }

    /**
     * Each array element becomes one SystemMsgEntity, in the server's order.
     */
    public static void getSystemMsgList(RequestCallback<ArrayList<SystemMsgEntity>> callback) {
        get(BuildConfig.SYSTEM_URL + "/messages", params(), new ListParser<SystemMsgEntity>() {
            @Override
            SystemMsgEntity item(JSONObject json) throws Exception {
                SystemMsgEntity message = new SystemMsgEntity();
                message.parseJsonString(json);
                return message;
            }
        }, callback);
    }

    /** A system message; the server marks it read for the player. */
    public static void getSystemMsgDetail(String msgId, RequestCallback<SystemMsgDetailEntity> callback) {
        get(BuildConfig.SYSTEM_URL + "/message", params("msgId", msgId), new Parser<SystemMsgDetailEntity>() {
            @Override
            public SystemMsgDetailEntity parse(Object data) throws Exception {
                SystemMsgDetailEntity message = new SystemMsgDetailEntity();
                message.parseJsonString((JSONObject) data);
                return message;
            }
        }, callback);
    }

    /**
     * Each array element becomes one SystemNoticeItem, in the server's order.
     */
    public static void getSystemNoticeList(RequestCallback<ArrayList<SystemNoticeItem>> callback) {
        get(BuildConfig.SYSTEM_URL + "/notices", params(), new ListParser<SystemNoticeItem>() {
            @Override
            SystemNoticeItem item(JSONObject json) throws Exception {
                SystemNoticeItem notice = new SystemNoticeItem();
                notice.parseJsonString(json);
                return notice;
            }
        }, callback);
    }

    /** Whether one of the player's tickets has a reply not yet read. */
    public static void getExistNewReplyInner(final CSSExistNewReplyCallback callback) {
        get(BuildConfig.QUESTION_URL + "/newReply", params(), new Parser<Boolean>() {
            @Override
            public Boolean parse(Object data) {
                // A string or number here throws ClassCastException, which deliver turns into a
                // failure.
                return (Boolean) data;
            }
        }, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The Boolean result is unboxed for the listener's boolean parameter.
                callback.hasNewReplySuccess(result);
            }

            @Override
            public void onFail(String message, int errorCode) {
                // The listener takes only the message, so the error code is dropped here.
                callback.hasNewReplyFail(message);
            }
        });
    }
}
