/*
 * Decides whether the device's WebView is too old for the app's web pages by comparing the major
 * part of its version name with MIN_KERNEL_VERSION.
 */
package com.syvovio.browserkernellib;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.webkit.WebViewCompat;

/**
 * 浏览器内核检测：系统WebView版本过低时需要升级内核，新版H5页面无法正常运行
 */
public class BrowserKernelUp {
    /**
     * Lowest WebView (Chromium) major version the new H5 pages run on: Chrome 87 is the default
     * browser target of current front-end builds.
     */
    private static final int MIN_KERNEL_VERSION = 87;

    /**
     * @return true 内核版本过低（或取不到WebView版本），需要升级；false 内核可用
     */
    public static boolean checkUpdate(Context context) {
        PackageInfo webViewPackage = WebViewCompat.getCurrentWebViewPackage(context);
        // If there is no WebView package or no version name, an upgrade is treated as needed.
        if (webViewPackage == null || webViewPackage.versionName == null) {
            return true;
        }
        // versionName looks like "119.0.6045.193"; the part before the first dot is the major
        // version.
        String major = webViewPackage.versionName.split("\\.")[0];
        try {
            // "86.0.4240.198" gives 86, which is below 87, so the result is true; "119.0.6045.193"
            // gives false; a first part that is not a number gives true below.
            return Integer.parseInt(major.trim()) < MIN_KERNEL_VERSION;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
