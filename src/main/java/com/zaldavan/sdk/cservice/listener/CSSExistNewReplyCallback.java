package com.zaldavan.sdk.cservice.listener;

/**
 * Whether one of the player's tickets has a reply not yet read.
 */
public interface CSSExistNewReplyCallback {
    void hasNewReplySuccess(boolean hasNewReply);

    void hasNewReplyFail(String reason);
}
