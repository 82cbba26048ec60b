/*
 * Redirects database files into a "UI" folder of the app's external files directory, creating the
 * folder on demand. When that directory is unavailable it falls back to the normal database path.
 * openOrCreateDatabase resolves through the same path and ignores the mode flag.
 */
package com.syvovio.superapp.uimanager.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * UI包数据库的上下文：数据库和UI包一起放在应用的外部文件目录下，外部目录不可用时用默认位置
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = getExternalFilesDir("/UI/");
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (dir == null) {
            return super.getDatabasePath(name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
