/*
 * Builds the GET URLs for each account server call. Every public method passes its path and its
 * name/value pairs to one builder. The builder prefixes the configured API base and the shared
 * product, platform and advertising-id parameters. Values are percent-encoded as UTF-8, but names
 * are written as given, so callers pass fixed ASCII names.
 */
package com.fenbenix.sdk.account.request;

import com.fenbenix.sdk.account.BuildConfig;
import com.fenbenix.sdk.account.business.LoginCenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The account server's requests. Each carries its parameters in the query string, with the
 * product id, the platform and the advertising id.
 */
public class URLConstant {

    /**
     * Pairs alternate name and value, and the loop steps by two only while a full pair remains, so
     * an odd trailing name is dropped. Example: url("/guest/login", "g1", "gameGuestId", "42")
     * gives the base + "/guest/login?pdtid=<product id>&platform=android&gaid=g1&gameGuestId=42".
     */
    private static String url(String path, String gaid, String... pairs) {
        StringBuilder sb = new StringBuilder(BuildConfig.ACCOUNT_API).append(path)
                .append("?pdtid=").append(encode(LoginCenter.getProductId()))
                .append("&platform=android&gaid=").append(encode(gaid));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return sb.toString();
    }

    /**
     * A null value becomes an empty parameter rather than the text "null". Form encoding turns a
     * space into "+" and "@" into "%40". Every Java platform must support UTF-8, so the catch only
     * satisfies the checked exception.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Guest registration sends only the shared parameters.
     */
    public static String getGuestRegistApi(String gaid) {
        return url("/guest/register", gaid);
    }

    public static String getGuestLoginApi(String ggid, String gaid) {
        return url("/guest/login", gaid, "gameGuestId", ggid);
    }

    public static String getAccountLoginApi(String account, String password, String gaid) {
        return url("/account/login", gaid, "account", account, "password", password);
    }

    public static String getAccountRegistOrBindApi(String vid, String password, String email, String gaid) {
        // The guest id parameter carries vid, so the registration or binding applies to that
        // guest.
        return url("/account/registerOrBind", gaid, "gameGuestId", vid, "password", password, "email", email);
    }

    public static String getFacebookLoginOrBindUrl(String fbUserId, String fbAccessToken, String loginType, String gaid,
                                                   String signedRequest) {
        return url("/third/facebook", gaid, "fbUserId", fbUserId, "fbAccessToken", fbAccessToken,
                "loginType", loginType, "signedRequest", signedRequest);
    }

    public static String getFacebookUnBindUrl(String fbUserId, String fbAccessToken, String gaid) {
        return url("/third/facebook/unbind", gaid, "fbUserId", fbUserId, "fbAccessToken", fbAccessToken);
    }

    public static String getGooglePlayLoginOrBindUrl(String ggid, String idToken, String gaid) {
        return url("/third/google", gaid, "gameGuestId", ggid, "idToken", idToken);
    }

    public static String getGooglePlayUnBindUrl(String ggid, String atoken, String gaid) {
        return url("/third/google/unbind", gaid, "gameGuestId", ggid, "atoken", atoken);
    }

    public static String getTwitterLoginOrBindUrl(String consumerKey, String consumerSecret, String token, String secret,
                                                  String ggid, String gaid) {
        return url("/third/twitter", gaid, "consumerKey", consumerKey, "consumerSecret", consumerSecret,
                "token", token, "secret", secret, "gameGuestId", ggid);
    }

    public static String getTwitterUnBindUrl(String ggid, String atoken, String gaid) {
        return url("/third/twitter/unbind", gaid, "gameGuestId", ggid, "atoken", atoken);
    }

    public static String getLookupPwdApi(String email, String gaid) {
        // The email goes out under the name "account", the same name the login call uses.
        return url("/account/lookupPassword", gaid, "account", email);
    }

    public static String getVerifyemail(String accountName, String ggid, String email, String gaid) {
        return url("/account/verifyEmail", gaid, "account", accountName, "gameGuestId", ggid, "email", email);
    }
}
