/*
 * Holds shared string keys, status strings and numeric codes that the customer service code refers
 * to by name. Only the five final members are compile-time constants. All the other fields are
 * plain statics, read at runtime, with one value shared across the process.
 */
package com.zaldavan.sdk.cservice.base;

public class Constants {

    public final static String KEY_IS_CONFIRM = "is_confirm";

    /**
     * The result codes 17, 18 and 19 and the request code 6001 are all distinct, so a result
     * handler can switch on them without overlap.
     */
    public static final int SYSTEMMSG_RESULT_CODE = 19;

    public static final int HISTORY_RESULT_CODE = 17;

    public static final int PREVIEW_RESULT_CODE = 18;

    public static final int REQUESTCODE_SUBMITSUCCESS_FQADETAIL = 6001;//从提交详情界面跳转到Fqadetail界面

    /**
     * Paired with PREVIEW_TYPE_VIEW, which is 1, so the two preview types stay distinct int
     * values.
     */
    public static int PREVIEW_TYPE_SELECT = 0;
    public static String KEY_ALL_PICS = "allPictures";
    public static String KEY_SELECTED_PICS = "selectedPictures";
    public static String KEY_SELECTED_PIC_NUM = "selectedPictureNum";
    public static String KEY_POSITION = "position";
    public static String KEY_MAX_NUM = "max_num";
    public static String KEY_PREVIEW_TYPE = "preview_type";
    public static String KEY_ORDER_ID = "key_order_id";
    public static String KEY_QU_ID = "key_qu_id";
    public static String KEY_RECOMMEND_ID = "key_recommend_id";
    public static String KEY_RECOMMEND_NAME = "key_recommend_name";
    public static String KEY_FAQ_TAG = "key_faq_tag";
    public static String KEY_DETAIL_ID = "key_detail_id";
    public static String KEY_DETAIL_NAME = "key_detail_name";
    public static String KEY_IS_UNREAD = "key_is_unread";
    public static String KEY_DETIAL_EVALUATE_RESULT = "key_detail_evaluate_result";
    public static String KEY_ORDER_CHANGE_TYPE = "key_order_change_type";

    public static String JSON_PICNAME = "picName";
    public static String JSON_VIDEONAME = "videoName";

    //同步结束会话状态的类型
    public static int ORDER_CHANGE_TO_READED = 0;
    public static int ORDER_CHANGE_TO_CLOSED = 1;

    //FAQ最后提交的qa是何种类型
    public static String LAST_QA_TYPE = "last_qa_type";

    //FAQ推广列表请求类型
    public static String LAST_REQUEST_RECOMMEND_QA_LIST_TYPE = "last_request_recommend_type";

    //FAQ推广列表是否展示
    public static String RECOMMENDED_QA_SHOW = "recommend_qa_show";

    public static String SP_NAME = "a.ly.cservice.cache-v1.0";

    //webview
    public static String WEBVIEW_URL = "webview_url";

    //qa状态
    public static String QA_STATUS_PROCESSED = "PROCESSED";
    public static String QA_STATUS_CLOSED = "CLOSED";
    public static String QA_STATUS_CLOSED_TIMEOUT = "CLOSE_TIMEOUT";
    public static String QA_STATUS_PROCESSING = "PROCESSING";
    public static String QA_STATUS_PROCESSED_READ = "PROCESSED_READ";
    public static String QA_STATUS_WAITING = "WAITING";
    public static String QA_STATUS_WAITING_APPEND = "WAITING_APPEND";
    public static String QA_STATUS_DELETED = "DELETED";

    /**
     * Both list adapters compare an entity's status with these two values using equals, which is
     * case-sensitive. A status string that matches neither value takes neither styling branch.
     */
    public static String SYSTEM_MSG_UNREAD = "UNREAD";
    public static String SYSTEM_MSG_READED = "READ";

    //app终端
    public static String PLATFORM_ANDROID = "android";

    /**
     * Reverse landscape is 3, not 2, so code comparing screen types must use these fields rather
     * than assume consecutive values.
     */
    public static int SCREEN_TYPE_PORT = 0;// 竖向
    public static int SCREEN_TYPE_LAND = 1;// 横向
    public static int SCREEN_TYPE_REVERSE_LAND = 3;// 旋转横向

    //预览类型
    public static int PREVIEW_TYPE_VIEW = 1;
}
