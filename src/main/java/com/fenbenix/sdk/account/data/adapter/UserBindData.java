/*
 * Public-field record with no logic; unset fields keep Java defaults (null, 0, false).
 */
package com.fenbenix.sdk.account.data.adapter;

public class UserBindData {
  public String text;
  public int iconid;
  public String status;
  public boolean isbinded;
  public boolean isgrid;

  public int accountMode;
}
