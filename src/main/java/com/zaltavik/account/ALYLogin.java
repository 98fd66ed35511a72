/*
 * Static login entry points for several account sources that write a masked debug summary when
 * debugging is on, check or shape their inputs, and hand off to the LoginManager2 singleton. The
 * deprecated overloads that take a Context ignore it and forward to the Context-free versions.
 * Both Huawei methods pack their fields into JSON, Base64-encode it and reuse the three-argument
 * commonLogin with gameServerId as the open id. Twitter also packs its fields into a JSON string.
 * In the methods that validate, a failed check logs an error and returns without calling the
 * manager, so the caller gets neither a result nor an exception.
 */
package com.zaltavik.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.login.LoginManager2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ALYLogin {

    @Deprecated
    public static void guestLogin(Context context, String playerID){
        guestLogin(playerID);
    }

    /**
     * 游客登录request
     *
     * @param playerID 玩家ID
     */
    public static void guestLogin(String playerID) {
        // Logging depends on a global debug flag. The guest path passes playerID on unchanged and
        // has no empty check.
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> guestLogin playerId:" + playerID);
        }
        LoginManager2.getInstance().guestLogin(playerID);
    }

    /**
     * 通用登录方法
     *
     * @param carrier         渠道Id
     * @param open_id         对应第三方的open_id
     * @param access_token    对应第三方的token
     * @param carrierCertificate 认证参数
     */
    public static void commonLogin(String carrier, String open_id, String access_token, Map<String, String> carrierCertificate) {

        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> commonLogin type:" + carrier);
            AlyLog.debug("===> commonLogin playerId:" + open_id);
            // Only whether a token is present is logged, shown as asterisks, so the token value
            // itself is not written to the log.
            AlyLog.debug("===> commonLogin openToken:" + (TextUtils.isEmpty(access_token) ? "" : "******"));
        }
        // Calls loginWithParams with an empty third argument, the slot that loginWithAASDK fills
        // with ggid. The three-argument overload calls the manager's commonLogin instead.
        LoginManager2.getInstance().loginWithParams(carrier, open_id, "", access_token, carrierCertificate);
    }

    /**
     * 通用登录方法
     *
     * @param carrier         渠道Id
     * @param open_id         对应第三方的open_id
     * @param access_token    对应第三方的token
     */
    public static void commonLogin(String carrier, String open_id, String access_token) {
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> commonLogin type:" + carrier);
            AlyLog.debug("===> commonLogin playerId:" + open_id);
            AlyLog.debug("===> commonLogin openToken:" + (TextUtils.isEmpty(access_token) ? "" : "******"));
        }
        LoginManager2.getInstance().commonLogin(carrier, open_id, access_token);
    }

    /**
     * Huawei login without an access token: the JSON holds the app id, cp id and player id, with
     * the auth flag set to 0, whereas huaWeiLogin sends 1 along with its token fields.
     */
    public static void huaWeiLoginNonAuth(String appId, String cpId, String gameServerId, String playerId) {
        String loginStr;
        try {
            // Each required field is checked in turn, and the first empty one logs its name and
            // ends the call. For example, appId "x" with cpId "" logs the cpId message and sends
            // nothing.
            if (TextUtils.isEmpty(appId)) {
                AlyLog.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                AlyLog.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                AlyLog.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(playerId)) {
                AlyLog.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.KEY_HUAWEI_APP_ID, appId);
            jsonObject.put(AppConstants.KEY_HUAWEI_CP_ID, cpId);
            jsonObject.put(AppConstants.KEY_HUAWEI_PLAYER_ID, playerId);
            jsonObject.put(AppConstants.KEY_HUAWEI_AUTH_FLAG, 0);

            // Base64.DEFAULT wraps its output into lines and ends it with a newline, so the
            // resulting token string contains line breaks. The bytes come from the platform's
            // default charset.
            loginStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            // JSONObject.put throws JSONException on a null key. Any exception caught here ends
            // the call with no login attempt.
            AlyLog.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }
        // gameServerId is sent as the open_id, and the Base64 JSON is sent as the access token.
        commonLogin(AppConstants.CARRIER_HUAWEI, gameServerId, loginStr);
    }

    /**
     * 华为账号登录
     *
     * @param appId  应用ID;
     * @param cpId  cpId;
     * @param gameServerId  游戏服务器ID;
     * @param openId  玩家ID;
     * @param deviceId  设备ID;
     * @param accountNo  帐号ID;
     * @param accessToken  华为token;
     * @param privilegeLevel  华为特权等级;
     */
    public static void huaWeiLogin(String appId, String cpId, String gameServerId, String openId, String deviceId, String accountNo, String accessToken, String privilegeLevel) {
        // Declared outside the try so the encoded value is still in scope at the commonLogin call
        // below; every path that leaves it unassigned returns first.
        String loginStr;
        try {
            if (TextUtils.isEmpty(appId)) {
                AlyLog.error("huaWeiLogin failed, appId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(cpId)) {
                AlyLog.error("huaWeiLogin failed, cpId can't be null or empty.");
                return;
            }

            if (TextUtils.isEmpty(gameServerId)) {
                AlyLog.error("huaWeiLogin failed, gameServerId can't be null or empty.");
                return;
            }

            // The error text calls openId playerId, matching the JSON key it is stored under.
            if (TextUtils.isEmpty(openId)) {
                AlyLog.error("huaWeiLogin failed, playerId can't be null or empty.");
                return;
            }

            // Optional fields become empty strings instead of staying null. JSONObject.put with a
            // null value removes the key, so this step keeps all four keys in the payload.
            if (deviceId==null) {
                deviceId = "";
            }

            if (accountNo==null) {
                accountNo = "";
            }

            if (accessToken==null) {
                accessToken = "";
            }

            if (privilegeLevel==null) {
                privilegeLevel = "";
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(AppConstants.KEY_HUAWEI_APP_ID, appId);
            jsonObject.put(AppConstants.KEY_HUAWEI_CP_ID, cpId);
            jsonObject.put(AppConstants.KEY_HUAWEI_PLAYER_ID, openId);
            jsonObject.put(AppConstants.KEY_HUAWEI_ACCESS_TOKEN, accessToken);
            jsonObject.put(AppConstants.KEY_HUAWEI_ACCOUNT_NO, accountNo);
            jsonObject.put(AppConstants.KEY_HUAWEI_DEVICE_ID, deviceId);
            jsonObject.put(AppConstants.KEY_HUAWEI_PRIVILEGE_LEVEL, privilegeLevel);
            // Flag 1 separates this payload, which adds the token, account, device and privilege
            // fields, from the non-auth payload sent with 0.
            jsonObject.put(AppConstants.KEY_HUAWEI_AUTH_FLAG, 1);

            loginStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            AlyLog.error("huaWeiLogin failed, exception:" + e);
            e.printStackTrace();
            return;
        }
        // Same wire shape as the non-auth call: gameServerId as open_id, encoded JSON as token.
        commonLogin(AppConstants.CARRIER_HUAWEI, gameServerId, loginStr);
    }

    /**
     * Facebook账号登录
     *
     * @param context 上下文
     * @param openId  Facebook提供的UserId
     * @param token   Facebook提供的Token
     */
    @Deprecated
    public static void facebookLogin(Context context, String playerID, String openId, String token) {
        facebookLogin(playerID, openId, token);
    }

    /**
     * Facebook账号登录
     *
     * @param openId Facebook提供的UserId
     * @param token  Facebook提供的Token
     */
    public static void facebookLogin(String playerID, String openId, String token) {
        // Facebook ids and the token go straight to the manager's facebookLogin without any empty
        // checks.
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> facebookLogin playerId:" + playerID + ", openId:" + openId + ", openToken:" + (TextUtils.isEmpty(token) ? "" : "******"));
        }
        LoginManager2.getInstance().facebookLogin(playerID, openId, token);
    }


    /**
     * Twitter账号登录
     *
     * @param context             上下文
     * @param playerID            玩家playerid
     * @param twitterUserId       twitterUserId
     * @param twitterUserName     twitterUserName
     * @param twitterAuthToken    twitterAuthToken
     */
    @Deprecated
    public static void twitterLogin(Context context, String playerID, long twitterUserId, String twitterUserName,
                                    String twitterAuthToken){
        twitterLogin(playerID, twitterUserId, twitterUserName, twitterAuthToken);
    }


    /**
     * Twitter账号登录
     *
     * @param playerID            玩家playerid
     * @param twitterUserId       twitterUserId
     * @param twitterUserName     twitterUserName
     * @param twitterAuthToken    twitterAuthToken
     */
    public static void twitterLogin(String playerID, long twitterUserId, String twitterUserName,
                                    String twitterAuthToken) {
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> twitterLogin playerId:" + playerID + ", twitterId:" + twitterUserId + ", twitterUserName:" + twitterUserName + ", twitterAuthToken:" + (TextUtils.isEmpty(twitterAuthToken) ? "" : "******"));
        }
        // The Twitter fields travel as one JSON string instead of separate arguments, and the
        // numeric user id is stored as a JSON number. A null name or token leaves that key out,
        // because put with a null value removes the mapping. If a put throws, the keys after it
        // are skipped and the partial object is still sent.
        JSONObject twitterInfo = new JSONObject();
        try {
            twitterInfo.put(AppConstants.KEY_TWITTER_USER_ID, twitterUserId);
            twitterInfo.put(AppConstants.KEY_TWITTER_USER_NAME, twitterUserName);
            twitterInfo.put(AppConstants.KEY_TWITTER_AUTH_TOKEN, twitterAuthToken);
        } catch (JSONException e) {
        }
        LoginManager2.getInstance().twitterLogin(playerID, twitterInfo.toString());
    }

    @Deprecated
    public static void portalLogin(Context context, String playerID, String token) {
        portalLogin(playerID, token);
    }

    /**
     * Forwards playerID and token to the manager with no checks.
     */
    public static void portalLogin(String playerID, String token) {
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("===> portalLogin playerId:" + playerID + " portalId:" + token);
        }
        LoginManager2.getInstance().portalLogin(playerID, token);
    }

    /**
     * AA账号登录
     *
     * @param carrier      渠道Id
     * @param gameOpenId   GameOpenId
     * @param ggid         GGID
     * @param token        AA Token(AA账号登录之后的Token)
     * @param carrierCertificate 认证参数
     */
    public static void loginWithAASDK(String carrier, String gameOpenId, String ggid, String token, Map<String, String> carrierCertificate) {
        // Carrier, ggid and gameOpenId must be non-empty. Token and carrierCertificate may be null
        // or empty and are passed on as given.
        if (TextUtils.isEmpty(carrier)) {
            AlyLog.error("loginWithAASDK, type can't be null");
            return;
        }

        if (TextUtils.isEmpty(ggid)){
            AlyLog.error("loginWithAASDK, ggid can't be null");
            return;
        }

        if (TextUtils.isEmpty(gameOpenId)){
            AlyLog.error("loginWithAASDK, gameAccountId can't be null");
            return;
        }

        // Returns without a log when the analysis controller has no handler yet, so a login
        // attempted before that handler exists is dropped, not queued.
        if (AnalysisController.getInstance().getHandler() == null) {
            return;
        }
        // gameOpenId goes in the open-id slot, and ggid fills the slot that commonLogin leaves
        // empty.
        LoginManager2.getInstance().loginWithParams(carrier, gameOpenId, ggid, token, carrierCertificate);
    }

}
