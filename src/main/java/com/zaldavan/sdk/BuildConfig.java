package com.zaldavan.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldavan.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20022;
  public static final String VERSION_NAME = "2.0.02.2";
  public static final boolean LOG_DEBUG = false;
  public static final String CSERVICE_API = "https://api.cservice.example/api/v1";
  public static final String PRODUCT_URL = "/product";
  public static final String QUESTION_URL = "/question";
  public static final String SYSTEM_URL = "/system";
  public static final String CSERVICE_DOMAIN = "";
  public static final String CSERVICE_DNS_URL = "";
}
