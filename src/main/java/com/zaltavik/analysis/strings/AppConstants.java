package com.zaltavik.analysis.strings;

/**
 * Keys, table names and server settings of the analytics SDK.
 */
public class AppConstants {

    // event database
    public static final String TABLE_EVENT = "aly_event";
    public static final String tableName = TABLE_EVENT;
    public static final String TABLE_EXTRA = "aly_extra";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, eventName TEXT, sendState TEXT DEFAULT '1',"
            + " value TEXT, deviceId TEXT, level INTEGER, time INTEGER, failtime INTEGER DEFAULT 0)";
    public static final String CREATE_EXTRA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EXTRA
            + " (name TEXT PRIMARY KEY, value TEXT)";
    public static final String SQL_INSERT_INTO = "INSERT INTO ";
    public static final String SQL_EVENT_VALUES = " (eventName,sendState,value,deviceId,level,time) VALUES ('";
}
