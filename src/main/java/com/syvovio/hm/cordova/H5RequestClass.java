/*
 * Bridge object whose @JavascriptInterface methods page script can call. Each method passes its
 * arguments unchanged to the HmSystemWebViewClient given at construction. Android runs such
 * methods on a WebView background thread rather than the UI thread.
 */
package com.syvovio.hm.cordova;

import android.webkit.JavascriptInterface;

/**
 * 与h5交互通用类
 */
public class H5RequestClass {

    private final HmSystemWebViewClient mHmSystemWebViewClient;

    public H5RequestClass(HmSystemWebViewClient hmSystemWebViewClient) {
        mHmSystemWebViewClient = hmSystemWebViewClient;
    }

    /**
     * h5使用获取url响应头中的某个key-value算法
     * @param tag 标志，用于区分接口
     * @param callback 回调方法，传递key-value算法
     */
    @JavascriptInterface
    public void setRequestInfo(String tag, String callback) {
        mHmSystemWebViewClient.setRequestInfo(tag, callback);
    }

    /**
     * 控制vConsole的显示与隐藏
     * @param isVisible 是否显示
     */
    @JavascriptInterface
    public void updateVConsoleDisplay(boolean isVisible) {
        mHmSystemWebViewClient.updateVConsoleDisplay(isVisible);
    }
}
