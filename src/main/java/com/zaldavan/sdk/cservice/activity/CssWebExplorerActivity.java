package com.zaldavan.sdk.cservice.activity;

/**
 * A system message that is a web page: the message detail, which shows an HTML message's page.
 */
public class CssWebExplorerActivity extends SystemMsgDetailActvity {
}
