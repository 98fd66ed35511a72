/*
 * Turns account UI and login events into analytics entries, each with a fixed event name and
 * either a single label or a small attribute map. Entries are sent through ALYUtil, so nothing is
 * recorded when the analytics SDK is absent. Login modes are converted to short digit strings
 * before sending.
 */
package com.fenbenix.sdk.account.analysis;

import java.util.HashMap;
import java.util.Map;

public class AccountLog {
    /**
     * AUS_SHOW 本地缓存是否存在登录信息
     */
    public static void logShowLoginUI(boolean hasCache) {
        // The label is "1" when cached login info exists and "0" otherwise.
        ALYUtil.log("AUS_SHOW", hasCache?"1":"0");
    }

    /**
     * AUS_CLI 登录界面各种登录模式按钮的点击
     */
    public static void logLoginButtonClick(int loginMode) {
        ALYUtil.log("AUS_CLI", getUserModeString(loginMode));
    }

    /**
     * AUS_LR AAS页中，登录注册tab的点击情况
     */
    public static void logAASTabClick(boolean isRegister) {
        ALYUtil.log("AUS_LR", isRegister ? "R":"L");
    }

    /**
     * AUS_LR_RETURN 登录注册过程中点击左上角后退按钮的情况
     * @param isRegister AAS页面当前是否为注册
     */
    public static void logAASBack(boolean isRegister) {
        ALYUtil.log("AUS_LR_RETURN", isRegister ? "R":"L");
    }

    /**
     * AUS_REG_S 注册成功状态（注册耗时）
     */
    public static void logRegisterSuccess(long costTime) {
        ALYUtil.log("AUS_REG_S", String.valueOf(costTime));
    }

    /**
     * AUS_REG_F 注册失败状态
     */
    public static void logRegisterFail(long costTime, String errorCode) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("T", String.valueOf(costTime));
        attributes.put("R", errorCode);
        ALYUtil.log("AUS_REG_F", attributes);
    }

    /**
     * AUS_LOGIN_S 登录成功状态（耗时、登录类型）
     */
    public static void logLoginSuccess(int loginMode, long costTime) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("I", getUserModeString(loginMode));
        attributes.put("T", String.valueOf(costTime));
        ALYUtil.log("AUS_LOGIN_S", attributes);
    }

    /**
     * AUS_LOGIN_F 登录失败状态
     */
    public static void logLoginFail(int loginMode, long costTime, String errorCode) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("I", getUserModeString(loginMode));
        attributes.put("T", String.valueOf(costTime));
        attributes.put("R", errorCode);
        ALYUtil.log("AUS_LOGIN_F", attributes);
    }

    /**
     * AUS_LOGIN_S2TRD_S 登录到TRD成功状态（总耗时、二次认证耗时、登录类型）
     */
    public static void logThirdLoginSuccess(int loginMode, long totalCostTime, long secondAuthCostTime) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("I", getUserModeString(loginMode));
        attributes.put("T1", String.valueOf(totalCostTime));
        attributes.put("T2", String.valueOf(secondAuthCostTime));
        ALYUtil.log("AUS_LOGIN_S2TRD_S", attributes);
    }

    /**
     * AUS_LOGIN_S2TRD_F 登录到TRD失败状态
     */
    public static void logThirdLoginFail(int loginMode, long totalCostTime, long secondAuthCostTime, int errorCode) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("I", getUserModeString(loginMode));
        attributes.put("T1", String.valueOf(totalCostTime));
        attributes.put("T2", String.valueOf(secondAuthCostTime));
        // This event takes an int error code and converts it to text here, unlike the other
        // failure events, which receive it as a String.
        attributes.put("R", String.valueOf(errorCode));
        ALYUtil.log("AUS_LOGIN_S2TRD_F", attributes);
    }

    /**
     * AUS_CENTER_RETURN 用户管理中心退出
     */
    public static void logUserCenterExit(int loginMode) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("I", getUserModeString(loginMode));
        ALYUtil.log("AUS_CENTER_RETURN", attributes);
    }

    private static String getUserModeString(int loginMode) {
        if (loginMode == 3) {
            return "0";
        } else if (loginMode == 1) {
            return "1";
        } else if (loginMode == 2) {
            return "2";
        } else if (loginMode == 6) {
            return "3";
        } else if (loginMode == 10) {
            return "4";
        } else if (loginMode == 4) {
            return "5";
        } else {
            return "";
        }
    }
}
