/*
 * Cordova-backed WebView that sets up its settings, installs chrome and page clients that forward
 * events to one optional WebViewEventListener, and pushes native state into the page through
 * javascript: URLs. When the first page finishes loading, it registers keyboard and network
 * listeners. One second later it sends the network status and, when logging is on, injects
 * vConsole. The status is sent again on each network change and whenever the window regains focus.
 * The owner must forward onActivityResult and call handleDestroy.
 */
package com.syvovio.hm.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.apmplus.hybrid.webview.HybridMonitorManager;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.networkstatus.OnNetworkStatusListener;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.KeyBorderUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

public class HmCordovaWebView extends SystemWebView implements OnNetworkStatusListener {

    private static final String TAG = "HmCordovaWebView";

    /**
     * Must be an AppCompatActivity, because init casts it to AppCompatActivity and
     * FragmentActivity and handleDestroy casts it to Activity; any other Context throws
     * ClassCastException.
     */
    private final Context mContext;

    private SystemWebViewEngine mSystemWebViewEngine;
    private CordovaWebViewImpl mCordovaWebViewImpl;
    private HmSystemWebViewClient mHmSystemWebViewClient;
    private HmSystemWebChromeClient mHmSystemWebChromeClient;
    /**
     * Set through onEvent; every forwarding call checks it for null, so a listener is optional.
     */
    private WebViewEventListener mWebViewEventListener;
    //页面加载标志
    private boolean mIsWebPageLoaded = false;

    public HmCordovaWebView(Context context) {
        this(context, null);
    }

    public HmCordovaWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        HmLogUtil.d(TAG, mContext.getClass().getSimpleName(), "初始化 HmCordovaWebView", AppUtil.getPhoneMarketName());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(true); // 启用内置缩放
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDomStorageEnabled(true);
        String ua = webSettings.getUserAgentString();
        // Appends "[systemVersion;marketName]" to the default user agent, so every request from
        // this view carries the device's system version and market name.
        webSettings.setUserAgentString(ua + "[" + AppUtil.getPhoneSystemVersion() + ";" + AppUtil.getPhoneMarketName() + "]");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        /**
         * VConsole显示时，返回操作先关闭VConsole
         */
        mSystemWebViewEngine = new SystemWebViewEngine(this) {
            @Override
            public boolean goBack() {
                // isVConsoleShowing also hides the console when it is open. A back press that
                // finds it open therefore returns true, and the || skips super.goBack, so the page
                // does not navigate.
                boolean _isVConsoleShowing = isVConsoleShowing();
                return _isVConsoleShowing || super.goBack();
            }
        };

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(mContext);
        mCordovaWebViewImpl = new CordovaWebViewImpl(mSystemWebViewEngine);
        // CordovaWebViewImpl wraps the engine created above, and its init binds the host activity
        // and the parsed plugins and preferences to it.
        mCordovaWebViewImpl.init(new CordovaInterfaceImpl((AppCompatActivity) mContext), parser.getPluginEntries(), parser.getPreferences());

        //webChromeClient
        mHmSystemWebChromeClient = new HmSystemWebChromeClient((FragmentActivity) mContext, mSystemWebViewEngine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each override calls super first so Cordova's own handling runs, then reports to
                // HybridMonitorManager and the listener.
                HybridMonitorManager.getInstance().onProgressChanged(view, newProgress);

                if (null != mWebViewEventListener) {
                    mWebViewEventListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (null != mWebViewEventListener) {
                    mWebViewEventListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
                if (null != mWebViewEventListener) {
                    mWebViewEventListener.onPermissionRequest(request);
                }
            }
        };
        // Installed after CordovaWebViewImpl.init, so these subclasses replace any clients set on
        // the view during that init.
        setWebChromeClient(mHmSystemWebChromeClient);
        //webViewClient
        mHmSystemWebViewClient = new HmSystemWebViewClient(mSystemWebViewEngine, mContext) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mWebViewEventListener != null) {
                    mWebViewEventListener.onPageStart(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Makes onWebViewLoaded run only on the first onPageFinished, so later pages and
                // reloads do not register the keyboard and network listeners again.
                if (!mIsWebPageLoaded) {
                    mIsWebPageLoaded = true;
                    HmCordovaWebView.this.onWebViewLoaded();
                }
                if (mWebViewEventListener != null) {
                    mWebViewEventListener.onPageEnd(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mWebViewEventListener != null) {
                    mWebViewEventListener.onPageError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mWebViewEventListener != null) {
                    // A true from the listener consumes the URL; otherwise Cordova's client
                    // decides.
                    if(mWebViewEventListener.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        setWebViewClient(mHmSystemWebViewClient);
    }

    @Override
    public void loadUrl(String url) {
        // Every loadUrl goes to HybridMonitorManager first, including the javascript: calls this
        // class makes to push data into the page.
        HybridMonitorManager.getInstance().onLoadUrl(this, url);
        super.loadUrl(url);
    }

    /**
     * Web 内容加载完成后回调
     */
    private void onWebViewLoaded() {
        // 第一步：设置键盘回调
        setKeyboardChangeListener();

        // 第二步：设置网络回调
        setNetworkChangeListener();

        // 第三步：延时发送网络状态并显示vconsole
        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // Runs on the main thread once the one-second timer completes, and sends
                    // whatever status the manager holds at that moment.
                    sendNetworkStatusToH5(NetworkStatusManager.getInstance().getNetworkStatus());
                    showVConsole();
                })
                .subscribe();
    }

    /**
     * 窗口焦点变化时回调，获得焦点时向h5发送网络状态
     *
     * @param hasWindowFocus 是否获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Resends the current status each time the window gains focus, for example after an
        // activity on top of it closes.
        if (hasWindowFocus) {
            sendNetworkStatusToH5(NetworkStatusManager.getInstance().getNetworkStatus());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every press makes the view focusable and requests focus before the WebView handles
            // the event; the synthetic press in onResume also passes through here.
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 网络变化回调
     *
     * @param networkStatus 网络类型状态
     */
    @Override
    public void onNetworkStatusChange(NetworkStatus networkStatus) {
        // Posted because the manager may call from a thread other than the UI thread, and loadUrl
        // must run on the view's thread.
        post(() -> sendNetworkStatusToH5(networkStatus));
    }

    /**
     * 监听网络变化回调
     */
    private void setNetworkChangeListener() {
        // 设置回调监听
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(this);
    }

    /**
     * 发送给h5网络状态数据
     */
    public void sendNetworkStatusToH5(NetworkStatus networkStatus) {
        // Always sends status, the enum constant's name. wifi_name and wifi_mac are added only
        // while the AgreePolicy preference is true.
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "status", networkStatus.name());
        // 向h5发送广播的同时，传递wifi信息
        boolean isLocationAgree = SharedPref.getInstance().getBoolean("AgreePolicy");
        if (isLocationAgree) {
            JsonUtil.put(jsonObject, "wifi_name", WifiGlobalManager.getInstance().getSSID());
            JsonUtil.put(jsonObject, "wifi_mac", WifiGlobalManager.getInstance().getMacAddress());
        }

        HmLogUtil.d(TAG, mContext.getClass().getSimpleName(), "sendNetworkStatusToH5", jsonObject.toString());

        // %s inserts the JSONObject's toString, so netWorkChange receives an object literal, not a
        // string; the locale has no effect on %s.
        loadUrl(String.format(Locale.getDefault(), "javascript:netWorkChange(%s)", jsonObject));
    }

    /**
     * 设置键盘的回调,主要是设置键盘的尺寸变化回调处理,页面尺寸在变化
     */
    private void setKeyboardChangeListener() {
        // The page's onKeyBorderChange gets type 1 with the height when the keyboard shows and
        // type 0 when it hides; a keyboard of height 700 opening produces {"type":1,"height":700}.
        KeyBorderUtil.setKeyBorderChangeListener((isShow, keyboardHeight) -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "type", isShow ? 1 : 0);
            JsonUtil.put(jsonObject, "height", keyboardHeight);

            HmLogUtil.d(TAG, mContext.getClass().getSimpleName(), "键盘事件", jsonObject.toString());

            loadUrl(String.format(Locale.getDefault(), "javascript:onKeyBorderChange(%s)", jsonObject));
        });
    }

    public void showVConsole() {
        // Runs only when SuperApplictacion.sShowLog is true. The script adds its tag only while
        // window.__VCONSOLE_INSTANCE is unset.
        if (SuperApplictacion.sShowLog) {
            String js = "(function() {" +
                    "if (!window.__VCONSOLE_INSTANCE) {" +
                    "const script = document.createElement('script');" +
                    "script.src = 'https://cdn.example/app_static/vconsole.min.js';" +
                    "script.onload = function() {" +
                    "new window.VConsole({ log: { showTimestamps: true }});" +
                    "console.warn('智慧家居APP原生自带的VConsole');" +
                    "};" +
                    "document.body.appendChild(script);" +
                    "};" +
                    "})();";
            evaluateJavascript(js, null);
        }
    }

    /**
     * VConsole显示时将其关闭，返回VConsole是否正在显示
     */
    public boolean isVConsoleShowing() {
        // The state comes from HmSystemWebViewClient. When it is true, the console is hidden here
        // as a side effect, and the value returned is the state before hiding.
        boolean isVConsoleShowing = mHmSystemWebViewClient.isVConsoleShowing();
        if (isVConsoleShowing) {
            evaluateJavascript("javascript:window.__VCONSOLE_INSTANCE?.hide();", null);
        }
        return isVConsoleShowing;
    }

    /**
     * 给H5传Json数据
     * @param json：Json数据
     */
    public void sendJson(String json) {
        // Removes each two-character sequence of backslash and n, not real newline characters.
        // JSONObject.quote then makes the result a JavaScript string literal, so onJSONfromNative
        // receives a string, and post moves the call onto the UI thread.
        String fixedJson = json.replace("\\n", "");
        post(() -> {
            HmLogUtil.d(TAG, mContext.getClass().getSimpleName(), "sendJson to h5:", fixedJson);
            loadUrl("javascript:DataTransport.onJSONfromNative(" + JSONObject.quote(fixedJson) + ")");
        });
    }

    public void backHistory() {
        // Goes through the overridden engine goBack, so an open vConsole is closed instead of
        // navigating back.
        mSystemWebViewEngine.goBack();
    }

    /**
     * Call once when the host is destroyed: releases Cordova and undoes the keyboard and network
     * registrations made in onWebViewLoaded.
     */
    public void handleDestroy() {
        //cordova释放
        mCordovaWebViewImpl.handleDestroy();
        //移除键盘监听
        KeyBorderUtil.removeKeyBorderChangeListener((Activity) mContext);
        //移除网络监听
        NetworkStatusManager.getInstance().unregisterNetworkStatusChangeLisner(this);
    }

    //公共回调
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The chrome client answers the page's pending file request from this result, so the host
        // activity must forward its own onActivityResult here.
        mHmSystemWebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 设置事件监听
     * @param eventListener：事件监听类
     */
    public void onEvent(WebViewEventListener eventListener) {
        // Replaces any previous listener; null stops forwarding.
        this.mWebViewEventListener = eventListener;
    }

    /**
     * Abstract with empty defaults, so callers override only the events they need; the false from
     * shouldOverrideUrlLoading leaves URL handling to Cordova.
     */
    public abstract static class WebViewEventListener {

        public void onProgressChanged(@NonNull WebView view, int newProgress) {}

        public void onPermissionRequest(@NonNull PermissionRequest request) {}

        public void onReceivedTitle(@NonNull WebView view, String title) {}

        public void onPageStart(@NonNull WebView view, String url) {}

        public void onPageEnd(@NonNull WebView view, String url) {}

        public void onPageError(@NonNull WebView view, int errorCode, String description, String failingUrl) {}

        public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) { return false; }

    }

    @Override
    public void onResume() {
        // Dispatches a press at x 1, one pixel above the bottom edge, then a release; on a view
        // 1000 high the point is (1, 999). The press reaches onTouchEvent, which requests focus.
        super.onResume();
        // 恢复时在页面底部模拟一次点击（按下）
        MotionEvent downEvent = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis() + 10,
                MotionEvent.ACTION_DOWN,
                1, getHeight() -1, 0
        );
        dispatchTouchEvent(downEvent);
        // Each event is recycled right after dispatch, so the up event is obtained as a new one.
        downEvent.recycle();

        // 模拟抬起事件（结束 Touch）
        MotionEvent upEvent = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis() + 20,
                MotionEvent.ACTION_UP,
                1, getHeight() -1, 0
        );
        dispatchTouchEvent(upEvent);
        upEvent.recycle();
    }
}
