/*
 * Mutable holder for a token request's strings, a guest JSON object and a verified-email flag;
 * every string getter returns "" rather than null.
 */
package com.fenbenix.sdk.account.business.entity;

import org.json.JSONObject;

public class TokenRequestResult {

  private String signedRequest = "";
  private String ggid = "";
  private String atoken = "";
  private String verifyEmail = "";

  public String getAtoken() {
    return atoken;
  }

  /**
   * Maps null to "" on write, so getAtoken can return the field unchecked.
   */
  public void setAtoken(String atoken) {
    this.atoken = atoken == null ? "" : atoken;
  }

  public String getGgid() {
    return ggid != null ? ggid : "";
  }

  /**
   * Null is stored as given; getGgid substitutes "" on read.
   */
  public void setGgid(String ggid) {
    this.ggid = ggid;
  }

  public String getSignedRequest() {
    return signedRequest != null ? signedRequest : "";
  }

  public void setSignedRequest(String signedRequest) {
    this.signedRequest = signedRequest;
  }


  /**
   * No default: getGuest returns null until setGuest runs.
   */
  private JSONObject guest;

  public JSONObject getGuest() {
    return guest;
  }

  public String getVerifyEmail() {
    return verifyEmail != null ? verifyEmail : "";
  }

  public void setVerifyEmail(String verifyEmail) {
    this.verifyEmail = verifyEmail;
  }

  public boolean isVerifiedEmail() {
    return isVerifiedEmail;
  }

  public void setVerifiedEmail(boolean verifiedEmail) {
    isVerifiedEmail = verifiedEmail;
  }

  /**
   * Kept apart from verifyEmail; false until setVerifiedEmail is called.
   */
  private boolean isVerifiedEmail;

  public void setGuest(JSONObject guest) {
    this.guest = guest;
  }
}
