package com.fenbenix.sdk.account.unity;

/**
 * Sends a result to the game through UnitySendMessage.
 */
interface AASDKProxyCallback {
    void invokeUnitySendMessage(String functionName, String result, String desc);
}
