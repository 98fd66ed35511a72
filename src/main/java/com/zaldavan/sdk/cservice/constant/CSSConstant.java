/*
 * Holds a single public string constant shared across the SDK.
 */
package com.zaldavan.sdk.cservice.constant;

public class CSSConstant {
    public static final String CSSCONSTANT_HOTFIXVER = "hot_version";
}
