/*
 * Provides a prebuilt city SQLite database by copying it out of the app's assets instead of
 * building tables with SQL. createDataBase must be called before the database is used. It copies
 * the "city.db" asset into the app database path only when no file exists there yet. A second copy
 * routine concatenates the numbered asset parts "city.db.101" through "city.db.103" into the same
 * path. onCreate and onUpgrade do nothing, so schema and version changes have no effect on an
 * existing file.
 */
package com.syvovio.superapp.devcontrol.weather.citydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CityDBHelper extends SQLiteOpenHelper {
    private static final String ASSETS_NAME = "city.db";
    private static final String DB_NAME = "city.db";
    // 分段资源文件的起止后缀，供 copyBigDataBase 使用
    private static final int ASSETS_SUFFIX_BEGIN = 101;
    /**
     * Inclusive upper bound, so the split copy reads three parts: 101, 102 and 103.
     */
    private static final int ASSETS_SUFFIX_END = 103;

    private static final int DB_VERSION = 1;

    private final Context myContext;
    private final SQLiteDatabase myDataBase = null;

    private final String CREATE_CITYS_TABLE = "Create table citys (_id integer primary key autoincrement, province_name text, city_name text, county_name text, county_pingyin text, weather_code text);";

    public CityDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory parameter is not forwarded; the superclass always receives null.
        super(context, name, null, version);
        myContext = context;
    }

    public CityDBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public CityDBHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }

    public CityDBHelper(Context context) {
        this(context, DB_NAME);
    }

    /**
     * Left empty because the tables arrive with the copied database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        // The check is on file existence only, so an existing file is never replaced, even if it
        // is empty or partial.
        if (!dbExist) {
            try {
                File dbDir = myContext.getDatabasePath(DB_NAME).getParentFile();
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                // This path is the same file that getDatabasePath(DB_NAME) names, because dbDir is
                // its parent.
                String mPath = dbDir.getPath() + File.separator + DB_NAME;
                File mdbFile = new File(mPath);
                if (mdbFile.exists()) {
                    mdbFile.delete();
                }
                // Creates the file and its directory entry; copyDataBase then overwrites the bytes
                // through a FileOutputStream.
                SQLiteDatabase.openOrCreateDatabase(mdbFile, null);
                copyDataBase();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean checkDataBase() {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    // 从assets复制单个数据库文件
    private void copyDataBase() throws IOException {
        // Opened outside the try, so a missing asset throws IOException to the caller instead of
        // being swallowed below.
        InputStream isInput = myContext.getAssets().open(ASSETS_NAME);
        OutputStream osOutput = null;

        try {
            File mdbFile = myContext.getDatabasePath(DB_NAME);
            osOutput = new FileOutputStream(mdbFile);
            byte[] buffer = new byte[1024];
            int bufferLen = 0;
            // read returns -1 at end of stream, which stops the loop; each chunk is at most 1024
            // bytes.
            while ((bufferLen = isInput.read(buffer)) > 0) {
                osOutput.write(buffer, 0, bufferLen);
            }
            osOutput.flush();
        } catch (Exception e) {
        } finally {
            if (null != osOutput) {
                try {
                    osOutput.close();
                } catch (Exception e2) {
                }
            }
            if (null != isInput) {
                try {
                    isInput.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    // 从assets按分段文件依次拼接复制数据库
    private void copyBigDataBase() throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            File dataBase = myContext.getDatabasePath(DB_NAME);
            myOutput = new FileOutputStream(dataBase);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Parts are appended in ascending suffix order, so the output is their byte-for-byte
            // concatenation.
            for (int i = ASSETS_SUFFIX_BEGIN; i < ASSETS_SUFFIX_END + 1; ++i) {
                myInput = myContext.getAssets().open(DB_NAME + "." + i);
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myInput.close();
                // Cleared after closing so the finally block does not close this part a second
                // time.
                myInput = null;
            }
        } finally {
            if (null != myInput) {
                try {
                    myInput.close();
                } catch (Exception e) {
                }
            }
            if (null != myOutput) {
                try {
                    myOutput.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public synchronized void close() {
        // myDataBase is final and initialized to null, so only super.close() has an effect.
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }
}
