/*
 * Stores and looks up UIPkgeInfo records in tb_device through SDKDBHelper. Every public method
 * takes the shared lock, opens the database, runs one statement and closes it again. Calls from
 * different threads therefore run one at a time, and no connection is held between calls.
 */
package com.syvovio.superapp.uimanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;

public class SDKDao {

    /**
     * Guards every database access in this class; getUIPkgeInfo relies on its callers already
     * holding it.
     */
    final Object lock = new Object();

    SDKDBHelper DBhelper;


    public SDKDao(Context context) {
        DBhelper = new SDKDBHelper(new DatabaseContext(context));
    }

    public void saveDeviceInfo(UIPkgeInfo uiInfo) {
        synchronized (lock) {
            try (SQLiteDatabase db = DBhelper.getWritableDatabase()) {
                // Values bind in table column order: ui_id, loaclPath, device, zipFileString, url.
                // A second save for the same device breaks the primary key and execSQL throws, so
                // an existing row must go through upDeviceInfo.
                db.execSQL("INSERT INTO tb_device VALUES (?, ?, ?, ?, ?)", new String[]{uiInfo.getId(), uiInfo.getLoaclPath(),
                        uiInfo.getDevice(), uiInfo.getZipFileString(), uiInfo.getUrl()});
            }
        }
    }

    public void upDeviceInfo(UIPkgeInfo uiInfo) {
        synchronized (lock) {
            try (SQLiteDatabase db = DBhelper.getWritableDatabase()) {
                // 使用原生SQL语句执行更新操作
                String sql = "UPDATE tb_device SET ui_id = ?, loaclPath = ?, zipFileString = ?, url = ?  WHERE device = ?";
                // Matches on device, so a device with no row is left unchanged and no row is
                // created.
                db.execSQL(sql, new String[]{uiInfo.getId(), uiInfo.getLoaclPath(), uiInfo.getZipFileString(),
                        uiInfo.getUrl(), uiInfo.getDevice()});
            }
        }
    }

    public UIPkgeInfo getUiInfoByDevice(String device) {
        synchronized (lock) {
            return getUIPkgeInfo("device=?", device);
        }
    }

    public UIPkgeInfo getDeviceUiById(String ui_id) {
        synchronized (lock) {
            return getUIPkgeInfo("ui_id=?", ui_id);
        }
    }

    private UIPkgeInfo getUIPkgeInfo(String whereClause, String whereArg) {
        SQLiteDatabase db = DBhelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        UIPkgeInfo uiPkgeInfo = null;
        // whereClause comes only from the two fixed strings above, and the value is bound as an
        // argument. Only the first matching row is read, and no match returns null.
        Cursor cursor = db.rawQuery("select * from tb_device where " + whereClause, new String[]{whereArg});
        try {
            if (cursor.moveToFirst()) {
                int columnIndex_url = cursor.getColumnIndex("url");
                int columnIndex_ui_id = cursor.getColumnIndex("ui_id");
                int columnIndex_loaclPath = cursor.getColumnIndex("loaclPath");
                int columnIndex_device = cursor.getColumnIndex("device");
                int columnIndex_zipFileString = cursor.getColumnIndex("zipFileString");

                uiPkgeInfo = new UIPkgeInfo();
                // A column missing from the result gives an empty string instead of an error.
                uiPkgeInfo.setUrl(columnIndex_url != -1 ? cursor.getString(columnIndex_url) : "");
                uiPkgeInfo.setId(columnIndex_ui_id != -1 ? cursor.getString(columnIndex_ui_id) : "");
                uiPkgeInfo.setLocalPath(columnIndex_loaclPath != -1 ? cursor.getString(columnIndex_loaclPath) : "");
                uiPkgeInfo.setDevice(columnIndex_device != -1 ? cursor.getString(columnIndex_device) : "");
                uiPkgeInfo.setZipFileString(columnIndex_zipFileString != -1 ? cursor.getString(columnIndex_zipFileString) : "");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed here as well, keeping the open-per-call pattern of the write
            // methods.
            db.close();
        }
        return uiPkgeInfo;
    }
}
