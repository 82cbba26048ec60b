/*
 * Hands the application context to HttpNetWork from a content provider's onCreate, which Android
 * runs at process start before Application.onCreate, once the provider is declared in the
 * manifest. It exposes no data: every query and change returns null or 0.
 */
package com.elvalio.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 应用启动时把Context交给HttpNetWork，网络库不依赖应用的Application
 */
public class HttpNetWorkInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // init keeps only the application context of the provider's context.
        HttpNetWork.getInstance().init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
