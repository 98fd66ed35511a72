package com.fenbenix.sdk.account.base;

/**
 * Settings of the account SDK.
 */
public class Constants {
    public static final String SP_NAME = "aas_account_sdk";
    public static final String SP_PTDID = "aas_product_id";
    public static final String SP_FACEBOOK_SUCCESS_TOKEN = "aas_facebook_token";
    /** Stored players: the JSON of LoginUserManager's users. */
    public static final String SP_USERS = "aas_users";
    /** A password: letters, digits and common symbols, no spaces. */
    public static final String PATTERN_PASSWORD = "^[A-Za-z0-9!@#$%^&*()_+\\-=.,?]+$";
    public static final long AUTO_CLOSE_ERROR_LAYOUT_MILLS = 3000;
    public static final int SUB_FRAGMENT_TYPE_LOGIN = 0;
    public static final int SUB_FRAGMENT_TYPE_REGIST = 1;
}
