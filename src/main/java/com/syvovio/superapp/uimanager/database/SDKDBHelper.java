/*
 * Opens the app-local SQLite database that maps each device to a stored UI package record in table
 * tb_device. SQLiteOpenHelper calls onCreate on first open and onUpgrade when an older file is
 * opened. SDKDao reads and writes the table only through this helper.
 */
package com.syvovio.superapp.uimanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hm.logutil.HmLogUtil;

public class SDKDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "SDKDBHelper";

    public SDKDBHelper(Context context) {
        // Schema version 2: opening a version-1 file makes the framework run onUpgrade below.
        super(context, "UIdatadb.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        HmLogUtil.d(TAG, "create database");
        try {
            // device is the primary key, so each device has at most one row. A failure here is
            // logged and not rethrown.
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_device (ui_id TEXT NOT NULL,loaclPath TEXT NOT NULL," +
                    "device TEXT NOT NULL primary key,zipFileString,url)");
        } catch (Exception e) {
            HmLogUtil.d(TAG, "create database error", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HmLogUtil.d(TAG, "upgrade database oldVersion=" + oldVersion, "newVersion=" + newVersion);
        // A version-1 file may lack url, so the column list is read first. The ALTER runs only
        // when url is absent, because adding a column that already exists makes SQLite throw.
        if (oldVersion < 2) {
            boolean columnExists = false;
            Cursor cursor = db.rawQuery("PRAGMA table_info(tb_device)", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String colName = cursor.getString(cursor.getColumnIndex("name"));
                    if ("url".equals(colName)) {
                        columnExists = true;
                        break;
                    }
                }
                cursor.close();
            }
            if (!columnExists) {
                db.execSQL("ALTER TABLE tb_device ADD COLUMN url TEXT");
            }
        }
    }
}
