package com.fenbenix.sdk.account.data.adapter;

/**
 * One operation of the user centre: its text, icon and type.
 */
public class UserOperationData {
    public String text;
    public int iconid;
    public boolean isgrid;
    public int type;
}
