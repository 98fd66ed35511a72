package com.zaldavan.sdk.cservice.constant;

/**
 * How the FAQ screen offers feedback: NORMAL with its own buttons, WEAK behind the title's menu.
 */
public enum SubmitEntryModelEnum {
    NORMAL, WEAK
}
