package com.fenbenix.sdk.account.data.user;

/**
 * One account bound to a player: its login mode (1 guest, 2 e-mail, 3 Facebook, 4 Google,
 * 6 Twitter, 10 Facebook Ult), its name and a display name.
 */
public class Account {
    public int mode;
    public String accountName;
    public String nickname;

    public Account(int mode) {
        this.mode = mode;
    }
}
