/*
 * Reads this app's version name and code through the package manager, using the application
 * context. Each getter does a fresh lookup, and a failed lookup yields "" or 0 instead of
 * throwing.
 */
package com.syvovio.superapp.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvovio.superapp.SuperApplictacion;

/**
 * Version of the installed app, read from the package manager.
 */
public class AppInfo {

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Uses the int versionCode field, which newer API levels deprecate in favour of
        // getLongVersionCode.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = SuperApplictacion.getApplication();
        try {
            // Flags 0 asks for no extra package data; only the version fields are used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
