/*
 * Persists one string of home-screen data in a private SharedPreferences file named home_data
 * through a lazily created singleton. saveData writes it under a fixed key and getData reads it
 * back, returning an empty string until something has been saved.
 */
package com.syvovio.superapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeDataCacheUtil {

    private static final String SP_NAME = "home_data";

    private SharedPreferences mSharedPreferences;

    private static HomeDataCacheUtil sHomeDataCacheUtil;

    private HomeDataCacheUtil(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The context is used only on the first call; later calls ignore their argument.
     */
    public synchronized static HomeDataCacheUtil getInstance(Context context) {
        if (sHomeDataCacheUtil == null) {
            sHomeDataCacheUtil = new HomeDataCacheUtil(context);
        }
        return sHomeDataCacheUtil;
    }


    public void saveData(String data) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getData already sees the new value.
        mSharedPreferences.edit().putString("SP_KEY_HOME_DATA", data).apply();
    }

    public String getData() {
        return mSharedPreferences.getString("SP_KEY_HOME_DATA", "");
    }

}
