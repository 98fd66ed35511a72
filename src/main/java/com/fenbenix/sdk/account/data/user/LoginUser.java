/*
 * Holds one player record in memory and converts it to and from a JSON object for storage.
 * LoginUserManager sets the package-private mode, reads the accounts list directly and persists
 * the whole record through toJson and fromJson. bindAccount and findAccountByMode are how the
 * login flow and the user centre add, drop and look up the player's bound accounts.
 */
package com.fenbenix.sdk.account.data.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A player known on this device: the game guest id, the login token, the mode it last logged in
 * with and the accounts bound to it.
 */
public class LoginUser {
    public String ggid;
    public String atoken;
    public String signedRequest;
    public boolean isNowLogined;
    /**
     * Package-private, so only code in this package sets it; LoginUserManager writes it on each
     * successful login.
     */
    int mode;
    final List<Account> accounts = new ArrayList<>();

    public int getLoginedMode() {
        return mode;
    }

    public Account findAccountByMode(int mode) {
        // Returns the first account of the mode, or null. bindAccount relies on this so that it
        // never adds a second account of a mode that is already present.
        for (Account account : accounts) {
            if (account.mode == mode) {
                return account;
            }
        }
        return null;
    }

    /** The account the player logged in with. */
    public Account findActivedAccount() {
        return findAccountByMode(mode);
    }

    /** Adds the account of that mode when bound, removes it when not. */
    public void bindAccount(int mode, boolean bound) {
        Account account = findAccountByMode(mode);
        if (bound && account == null) {
            accounts.add(new Account(mode));
        } else if (!bound && account != null) {
            accounts.remove(account);
        }
    }

    /**
     * isNowLogined is not written, so a record read back by fromJson starts as not logged in.
     * org.json's put drops a key whose value is null, so a null accountName or nickname is simply
     * absent from the output.
     */
    JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts) {
            list.put(new JSONObject().put("mode", account.mode).put("accountName", account.accountName)
                    .put("nickname", account.nickname));
        }
        return new JSONObject().put("ggid", ggid).put("atoken", atoken).put("signedRequest", signedRequest)
                .put("mode", mode).put("accounts", list);
    }

    static LoginUser fromJson(JSONObject json) throws JSONException {
        LoginUser user = new LoginUser();
        // getString and getInt throw when ggid or mode is missing, which fails the whole record.
        user.ggid = json.getString("ggid");
        // optString with no default yields an empty string for a missing key, so a null atoken
        // saved by toJson comes back as an empty string. accountName and nickname below pass null
        // as the default and so keep null.
        user.atoken = json.optString("atoken");
        user.signedRequest = json.optString("signedRequest");
        user.mode = json.getInt("mode");
        JSONArray list = json.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Account account = new Account(item.getInt("mode"));
            account.accountName = item.optString("accountName", null);
            account.nickname = item.optString("nickname", null);
            user.accounts.add(account);
        }
        return user;
    }
}
