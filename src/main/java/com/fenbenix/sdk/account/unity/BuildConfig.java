package com.fenbenix.sdk.account.unity;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fenbenix.sdk.account.unity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1003;
  public static final String VERSION_NAME = "1.0.03";
  public static final boolean DEV_UNITY_LOG = false;
}
