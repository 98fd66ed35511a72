/*
 * Holds a Facebook user name together with a game guest id, which is the row model that
 * FBListWindowAdapter displays in its list.
 */
package com.fenbenix.sdk.account.third.ult;

public class FBUltEntity {
    private String gameGuestId;
    private String fbUserName;
    public String getGameGuestId() {
        return gameGuestId;
    }

    public void setGameGuestId(String gameGuestId) {
        this.gameGuestId = gameGuestId;
    }

    public String getFbUserName() {
        return fbUserName;
    }

    public void setFbUserName(String fbUserName) {
        this.fbUserName = fbUserName;
    }
}
