/*
 * Holds the numeric error codes used by the account flows and converts them into string resource
 * ids for display. There are three lookups, for login, unbinding and password recovery. Each one
 * picks a message per code with a switch and falls back to a generic failure message for any code
 * it does not list, so a caller always gets a usable id. The same code can map to different
 * messages depending on which lookup is used.
 */
package com.fenbenix.sdk.account.base;

import com.fenbenix.sdk.account.R;

public class AASErrors {
    /**
     * These are plain int constants used as switch case labels. Within one lookup's switch each
     * value must be distinct, because Java rejects duplicate case labels at compile time.
     */
    public static final int AAS_NO_NETWORK_OR_CONTEXT_NULL = -104;
    public static final int AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION = -100;
    public static final int AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID = -101;
    public static final int AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION = -102;
    public static final int AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION = -103;
    public static final int AAS_LOGIN_ERROR_GGID_NOT_BOUNDED_THIRD_SDK = 20105;
    public static final int AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID = 20106;
    public static final int AAS_LOGIN_ERROR_RESPONSE_USER_IS_EXIST = 20504;
    public static final int AAS_LOGIN_ERROR_RESPONSE_USER_IS_BINDED = 20507;
    public static final int AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST = 20201;
    public static final int AAS_LOGIN_ERROR_WROGN_PASSWORD = 20302;
    public static final int AAS_LOOKUP_PASSWORD_TOO_FREQUENTLY = 20205;
    public static final int AAS_ACCOUNT_AND_MAILBOX_DO_NOT_MATCH = 20706;
    public static final int AAS_OLD_PASSWORD_ALTER_ERROR = 20203;
    public static final int AAS_UNBOUND_MAILBOX = 20705;
    public static final int AAS_LOGIN_ERROR_ATOKEN_EMPTY = 20120;
    public static final int AAS_LOGIN_ERROR_ATOKEN_ERRPR = 20121;
    public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL = 2001;
    public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR = 2002;
    public static final int AAS_LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER = 2003;
    public static final int AAS_LOGIN_ERROR_TWITTER_CONSUMER_KEY_EMPTY_ERROR = 20126;
    public static final int AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_EMPTY_ERROR = 20127;
    public static final int AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_ERROR = 20128;
    public static final int AAS_LOGIN_ERROR_TWITTER_HAS_BIND_OTHER_GGID = 20129;
    public static final int AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_TWITTER = 20130;
    public static final int AAS_LOGIN_ERROR_GOOGLE_HAS_BIND_OTHER_GGID = 20124;
    public static final int AAS_LOGIN_ERROR_GOOGLE_ID_TOKEN_ERROR = 20123;
    public static final int AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_GOOGLE = 20125;
    public static final int AAS_LOGIN_NULL = 30001;

    /**
     * Returns an R.string id. The mismatched-product-id and HTTP-exception codes share the
     * send-fail message with the default branch. So getLoginErrorMessge(-101),
     * getLoginErrorMessge(-102) and an unlisted code such as AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION
     * (-103) all return aas_string_user_login_send_fail.
     */
    public static int getLoginErrorMessge(int errorcode) {
        switch (errorcode) {
            case AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID:
                return R.string.aas_string_user_third_sdk_repeated_bound_fail;
            case AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST:
                return R.string.aas_string_user_login_user_not_exist;
            case AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION:
                return R.string.aas_string_json_format_error;
            case AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID:
            case AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION:
                return R.string.aas_string_user_login_send_fail;
            case AAS_LOGIN_ERROR_RESPONSE_USER_IS_EXIST:
                return R.string.aas_string_user_login_user_existed;
            case AAS_LOGIN_ERROR_RESPONSE_USER_IS_BINDED:
                return R.string.aas_string_user_bind_fail_binded;
            case AAS_LOGIN_ERROR_WROGN_PASSWORD:
                return R.string.aas_string_user_login_user_password_wrong;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL:
                return  R.string.aas_string_facebook_login_cancel;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_ERROR:
                return  R.string.aas_string_facebook_login_error;
            case AAS_LOGIN_ERROR_FACEBOOK_LOGIN_DIFFERENT_USER:
                return R.string.aas_string_facebook_login_differenr_user;
            case AAS_LOGIN_ERROR_TWITTER_CONSUMER_KEY_EMPTY_ERROR:
                return R.string.aas_string_twitter_consumer_key_empty_error;
            case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_EMPTY_ERROR:
                return R.string.aas_string_twitter_access_token_empty_error;
            case AAS_LOGIN_ERROR_TWITTER_ACCESS_TOKEN_ERROR:
                return R.string.aas_string_twitter_access_token_error;
            case AAS_LOGIN_ERROR_TWITTER_HAS_BIND_OTHER_GGID:
                return R.string.aas_string_twitter_has_bind_other_error;
            case AAS_LOGIN_ERROR_GOOGLE_HAS_BIND_OTHER_GGID:
                return R.string.aas_string_google_has_bind_other;
            case AAS_LOGIN_ERROR_GOOGLE_ID_TOKEN_ERROR:
                return R.string.aas_string_google_id_token_err;
            // Any code not listed above ends up here, including constants of this class that the
            // login switch does not name, such as the Twitter and Google not-bound codes.
            default:
                return R.string.aas_string_user_login_send_fail;
        }
    }

    /**
     * Unlisted codes fall back to the unbind send-fail text.
     * AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID (20106) gives aas_fb_disable here but
     * aas_string_user_third_sdk_repeated_bound_fail from getLoginErrorMessge, so callers must use
     * the lookup that matches the operation.
     */
    public static int getUnbindErrorMessage(int errorcode) {
        switch (errorcode) {
            case AAS_LOGIN_ERROR_ATOKEN_EMPTY:
                return R.string.aas_string_login_error_atoken_empty;
            case AAS_LOGIN_ERROR_ATOKEN_ERRPR:
                return R.string.aas_string_login_error_atoken_error;
            case AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID:
                return R.string.aas_fb_disable;
            case AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_TWITTER:
                return R.string.aas_string_twitter_is_not_bound_error;
            case AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_GOOGLE:
                return R.string.aas_string_have_not_bind_google;
            case AAS_LOGIN_ERROR_GGID_NOT_BOUNDED_THIRD_SDK:
                return R.string.aas_string_user_not_bind_any_third_sdk;
            default:
                return R.string.aas_string_user_unbind_send_fail;
        }
    }

    /**
     * Shares AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST with the login lookup and maps it to the same
     * not-exist message. AAS_LOGIN_NULL (30001) returns the relogin prompt, and any other code
     * returns the lookup-email send-fail text.
     */
    public static int getLookupPwdErrorMessage(int errorcode) {
        switch (errorcode) {
            case AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST:
                return R.string.aas_string_user_login_user_not_exist;
            case AAS_LOOKUP_PASSWORD_TOO_FREQUENTLY:
                return R.string.aas_string_user_lookup_email_frequently;
            // AAS_ACCOUNT_AND_MAILBOX_DO_NOT_MATCH and AAS_UNBOUND_MAILBOX are used only in this
            // lookup. In the other two they fall to their defaults.
            case AAS_ACCOUNT_AND_MAILBOX_DO_NOT_MATCH:
                return R.string.aas_string_user_bind_email_not_match;
            case AAS_UNBOUND_MAILBOX:
                return R.string.aas_string_user_unbound_mailbox;
            case AAS_LOGIN_NULL:
                return R.string.aas_string_user_need_relogin;
            default:
                return R.string.aas_string_user_lookup_email_send_fail;
        }
    }
}
