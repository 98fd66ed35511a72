/*
 * Creates the schema from two SQL statements in AppConstants, both when the database is first made
 * and when it is upgraded from a version below 4.
 */
package com.zaltavik.analysis.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavik.analysis.strings.AppConstants;

/**
 * DatabaseHelper
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory,
            int version) {
        super(context, dbName, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades that start at version 4 or above leave the schema unchanged.
        if (oldVersion < 4) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(AppConstants.CREATE_TABLE_SQL);
        db.execSQL(AppConstants.CREATE_EXTRA_TABLE_SQL);
    }

    @Override
    public void close() {
        super.close();
    }
}
