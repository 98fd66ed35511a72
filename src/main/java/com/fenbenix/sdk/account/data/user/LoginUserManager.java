/*
 * Keeps the device's players as a lazily loaded static list, mirrored into the SDK's preferences
 * as one JSON string that holds the player records and the ggid of the active one. users() loads
 * that string on first use, and the getters read the list. onAccountLoginSuccess and
 * deleteUserFromHistory change the list and then call saveAccountUsers, which writes the whole
 * list back. The list and the active player are guarded by the class lock of the synchronized
 * methods, while the two view flags are plain fields outside it.
 */
package com.fenbenix.sdk.account.data.user;

import android.content.Context;
import android.text.TextUtils;

import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The players stored on this device (kept in the SDK's preferences) and which one is active.
 */
public class LoginUserManager {
    /**
     * Null until the first users() call. After that it is never reloaded, even if that first call
     * had no context and left the list empty.
     */
    private static List<LoginUser> users;
    private static LoginUser activeUser;
    private static boolean reloginViewVisible;
    private static boolean gpLoginVisible = true;

    private static synchronized List<LoginUser> users() {
        if (users == null) {
            users = new ArrayList<>();
            Context context = LoginCenter.getContext();
            if (context != null) {
                try {
                    // When the stored string does not parse, the catch below only logs it and the
                    // list stays empty.
                    JSONObject stored = new JSONObject(new SpHelper(context, Constants.SP_USERS).getString("users"));
                    JSONArray list = stored.getJSONArray("users");
                    // If a record fails to parse, the players read before it stay in the list and
                    // activeUser is not set, because the active lookup comes after this loop.
                    for (int i = 0; i < list.length(); i++) {
                        users.add(LoginUser.fromJson(list.getJSONObject(i)));
                    }
                    String active = stored.optString("active");
                    for (LoginUser user : users) {
                        if (user.ggid.equals(active)) {
                            activeUser = user;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i("no stored users");
                }
            }
        }
        return users;
    }

    public static synchronized LoginUser getCurrentActiveLoginUser() {
        users();
        return activeUser;
    }

    public static synchronized String getCurrentGGID() {
        LoginUser user = getCurrentActiveLoginUser();
        return user == null ? null : user.ggid;
    }

    /** The logged-in player whose accounts a login or bind changes. */
    public static LoginUser getAccountLoginUser() {
        return getCurrentActiveLoginUser();
    }

    /**
     * Keeps a successful login: the player of that ggid (found or added) becomes the active,
     * logged-in one, with the account of the mode bound.
     */
    public static synchronized LoginUser onAccountLoginSuccess(int mode, String ggid, String signedRequest, String atoken) {
        LoginUser user = null;
        // There is no break, so if two stored players share the ggid, the last one is used.
        // Calling users() here also ensures that the direct users.add below works on a loaded
        // list.
        for (LoginUser stored : users()) {
            if (stored.ggid.equals(ggid)) {
                user = stored;
            }
        }
        if (user == null) {
            user = new LoginUser();
            user.ggid = ggid;
            users.add(user);
        }
        // Only one player is marked logged in at a time: the previous active player is cleared
        // before the new one is set.
        if (activeUser != null && activeUser != user) {
            activeUser.isNowLogined = false;
        }
        user.mode = mode;
        user.signedRequest = signedRequest;
        user.atoken = atoken;
        user.isNowLogined = true;
        user.bindAccount(mode, true);
        activeUser = user;
        saveAccountUsers();
        return user;
    }

    public static synchronized void saveAccountUsers() {
        Context context = LoginCenter.getContext();
        if (context == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (LoginUser user : users()) {
                list.put(user.toJson());
            }
            // The active player is stored by its ggid; users() matches it against the loaded
            // records to restore activeUser.
            JSONObject stored = new JSONObject().put("users", list).put("active", activeUser == null ? "" : activeUser.ggid);
            new SpHelper(context, Constants.SP_USERS).putString("users", stored.toString());
        } catch (Exception e) {
            LogUtils.w("saving users", e);
        }
    }

    /** The e-mail accounts that logged in on this device. */
    public static synchronized List<String> getHistoryUsers() {
        List<String> names = new ArrayList<>();
        for (LoginUser user : users()) {
            Account account = user.findAccountByMode(2);
            // Names are deduplicated and keep the order of the stored players.
            if (account != null && !TextUtils.isEmpty(account.accountName) && !names.contains(account.accountName)) {
                names.add(account.accountName);
            }
        }
        return names;
    }

    public static synchronized void deleteUserFromHistory(String accountName) {
        // Iterates over a copy so that removing from users inside the loop does not throw
        // ConcurrentModificationException. Every non-active player whose mode-2 account has that
        // name is removed, and accountName must not be null.
        for (LoginUser user : new ArrayList<>(users())) {
            Account account = user.findAccountByMode(2);
            if (account != null && accountName.equals(account.accountName) && user != activeUser) {
                users.remove(user);
            }
        }
        saveAccountUsers();
    }

    public static void setReloginViewVisible(boolean visible) {
        reloginViewVisible = visible;
    }

    public static boolean isReloginViewVisible() {
        return reloginViewVisible;
    }

    public static void setIsGpLoginVisible(boolean visible) {
        gpLoginVisible = visible;
    }

    public static boolean isGpLoginVisible() {
        return gpLoginVisible;
    }
}
