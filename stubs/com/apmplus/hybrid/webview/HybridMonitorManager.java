/* Stand-in for APMPlus WebView monitoring (com.apmplus.hybrid.webview): a remote monitoring service, so
   the page events it is told about are ignored. */
package com.apmplus.hybrid.webview;

import android.webkit.WebView;

public final class HybridMonitorManager {

    private static final HybridMonitorManager INSTANCE = new HybridMonitorManager();

    private HybridMonitorManager() {
    }

    public static HybridMonitorManager getInstance() {
        return INSTANCE;
    }

    public void onProgressChanged(WebView webView, int progress) {
    }

    public void onLoadUrl(WebView webView, String url) {
    }
}
