/*
 * Routes selected API calls from a Cordova WebView page through native code. The constructor
 * exposes an H5RequestClass built on this client to page scripts and pins text scaling. After the
 * first page finishes loading, a script read from the assets folder is evaluated once. Request
 * bodies are stored per URL through setRequestInfo, because WebView interception never sees a POST
 * body. shouldInterceptRequest then sends matching non-GET calls itself: it rewrites two paths
 * under a security segment, waits briefly for the auth timestamp, adds secret headers, runs the
 * call synchronously with OkHttp and returns the body to the page as a 200 response.
 */
package com.syvovio.hm.cordova;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.JsonUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.utility.HttpHeaderUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class HmSystemWebViewClient extends SystemWebViewClient {

    private static final String TAG = "HmSystemWebViewClient";

    /**
     * One client serves every intercepted request, so OkHttp reuses its connections across calls.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Holds request bodies keyed by the exact URL string, because WebResourceRequest exposes no
     * body. A key must equal request.getUrl().toString() to be found, a later put for the same URL
     * replaces the earlier body, and nothing in this class removes entries.
     */
    private final Map<String, String> requestMap = new HashMap<String, String>();
    private boolean hasInjectInterceptionJs;
    private final Context mContext;

    /**
     * True when the most recently finished page URL starts with an IPv4 address, and while it is
     * true shouldInterceptRequest forwards nothing. It is recomputed on every onPageFinished, so
     * requests made before the first finish see false.
     */
    private boolean isIpTest;

    private boolean vConsoleShowing;

    public HmSystemWebViewClient(SystemWebViewEngine parentEngine, Context context) {
        super(parentEngine);
        mContext = context;
        WebView superAppWebView = (WebView) parentEngine.getView();
        superAppWebView.addJavascriptInterface(new H5RequestClass(this), "H5RequestInterception");

        // Pins page text scaling at 100%: on Android 10 and later through text zoom, and on older
        // releases through a default font size of 16 and an initial scale of 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            superAppWebView.getSettings().setTextZoom(100);
        } else {
            superAppWebView.getSettings().setDefaultFontSize(16);
            superAppWebView.setInitialScale(100);
        }
    }

    public void updateVConsoleDisplay(boolean displayFlag) {
        vConsoleShowing = displayFlag;
    }

    public boolean isVConsoleShowing() {
        return vConsoleShowing;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        HmLogUtil.d(TAG, "onPageStarted url = " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        HmLogUtil.d(TAG, "onPageFinished url = " + url);
        isIpTest = isIpUrl(url);

        if (!hasInjectInterceptionJs) {
            //规定只进行一次js注入
            hasInjectInterceptionJs = true;
            webViewJsInject(view);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        HmLogUtil.d(TAG, "onReceivedError:" + errorCode + " " + description + " " + failingUrl);
    }

    /**
     * 设置请求的 URL 和请求参数
     */
    public void setRequestInfo(String url, String param) {
        requestMap.put(url, param);
    }

    /**
     * webView注入js
     */
    private void webViewJsInject(final WebView webView) {
        try {
            webView.evaluateJavascript(getAssetsJsStr(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    HmLogUtil.d(TAG, "webViewJsInject --js注入成功--");
                }
            });
        } catch (Exception e) {
            HmLogUtil.d(TAG, "webViewJsInject --js注入失败--", e.getMessage());
        }
    }

    /**
     * 获取assets下的js文件里面内容
     */
    private String getAssetsJsStr() {
        // Reads the whole asset into memory. On an IOException the stack trace is printed and the
        // initial empty value is returned, so injection then evaluates an empty script.
        String javaScript = "";
        try {
            InputStream inputStream = mContext.getAssets().open("H5RequestInterception.js");
            int len;
            byte buffer[] = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            javaScript = baos.toString();
            inputStream.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return javaScript;
    }

    /**
     * 判断是否是ip访问
     */
    public boolean isIpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String regex = "^(https?://)?([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])"
                + "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
        Pattern pt = Pattern.compile(regex);
        Matcher mt = pt.matcher(url);
        return mt.find();
    }

    /**
     * 拦截H5页面发出的请求，进行添加签名，过滤资源请求（图片等资源）
     * 如果匹配到我们配置的网址，就重新给请求增加请求头，并请求网络，最后再返回WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // 拿到请求的网址
        String url = request.getUrl().toString();
        // 根据网址从map中取出请求的参数
        String param = requestMap.get(url);

        // Every clause must hold for native forwarding: the page is not an IP page, the method is
        // not GET, and a stored body exists and is not the literal "undefined". The URL must also
        // contain a listed API path or host, avoid the two excluded hosts, and not be an .html,
        // .png, .jpg or .JPG file or an app-static resource. If any clause fails, the request goes
        // straight to the super implementation.
        if (!isIpTest
                && !"GET".equals(request.getMethod())
                && !TextUtils.isEmpty(param)
                && (url.contains("appserver.example/cdc-whitegoods/")
                || url.contains("appserver.example/saserver/")
                || url.contains("appserver.example/gateway/")
                || url.contains("appserver.example/security/")
                || url.contains("staging.vendor.example")
                || url.contains("https://assistant.vendor.example"))
                && !url.contains("alpha.appserver.example")
                && !url.contains("beta.appserver.example")
                && !url.endsWith(".html") && !url.endsWith(".png") && !url.endsWith(".jpg") && !url.endsWith(".JPG") && !url.contains("app-static")
                && !"undefined".equals(param)
        ) {  // 如果参数为空 就不是此网页需要添加请求签名的网址
            try {
                // Only the first matching prefix is rewritten, for example .../cdc-whitegoods/list
                // becomes .../security/cdc-whitegoods/list. The rewritten URL is the one that is
                // signed, requested and logged.
                if (url.contains("appserver.example/cdc-whitegoods/")) {
                    url = url.replace("appserver.example/cdc-whitegoods/", "appserver.example/security/cdc-whitegoods/");
                } else if (url.contains("appserver.example/saserver/")) {
                    url = url.replace("appserver.example/saserver/", "appserver.example/security/saserver/");
                }


                // 如果网络关闭 就直接拦截并返回空数据
                if (NetworkStatusManager.getInstance().getNetworkStatus() == NetworkStatus.OFF) {
                    // When the network is reported off, the page gets a JSON-typed response with
                    // no data stream, and no request is sent.
                    return new WebResourceResponse("application/json", "utf-8", null);
                }

                // 如果时间不合法就耐心等等
                long currentTimeStamp = System.currentTimeMillis();
                // Once the clock reaches mSafeTimeStamp, a token refresh is requested. The thread
                // then polls up to 6 times at 100 ms and stops early when mSafeTimeStamp passes
                // the captured time. If it never moves, the call proceeds after 600 ms anyway.
                // When the two times are exactly equal, the refresh is requested but the loop
                // never sleeps, because it tests strictly greater.
                if (currentTimeStamp >= HttpNetWork.getInstance().mSafeTimeStamp) {
                    HttpNetWork.getInstance().getAuthToken();
                    int i = 0;//最多等待6次，每次100毫秒
                    while (currentTimeStamp > HttpNetWork.getInstance().mSafeTimeStamp && i < 6) {
                        i++;
                        SystemClock.sleep(100);
                    }
                }

                // 给请求添加请求头
                Request.Builder builder = new Request.Builder().url(url.trim());
                Map<String, String> headerMap = request.getRequestHeaders();
                // setHeaderSecret receives the page's own header map, and the loop below copies
                // that same map, so anything it places there is sent with the page's headers.
                HttpHeaderUtil.setHeaderSecret(headerMap, url);
                for (String key : headerMap.keySet()) {
                    builder.addHeader(key, headerMap.get(key));
                }

                // The outer check already guarantees a non-empty param, so every forwarded call
                // goes out as a POST with a JSON body, whatever method the page used.
                if (!TextUtils.isEmpty(param)) {
                    builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param));
                }
                // 构建请求
                Request rreq = builder.build();

                // 同步进行请求操作 并获取数据
                Response response = okHttpClient.newCall(rreq).execute();
                // execute blocks until the server answers, and WebView calls this method off the
                // UI thread. The whole body is read into one string, which is also passed to
                // matchIsBeKickOut as a JSON object.
                String responseData = response.body().string();
                HttpNetWork.getInstance().matchIsBeKickOut(JsonUtil.getJsonObject(responseData));

                // 使用MimeTypeFromExtension()方法通过获取url中的文件扩展名去得到 mimeType
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));

                // 创建空的响应头map 并给map赋值
                Map<String, String> responseHeader = new HashMap<String, String>();
                // The response is built locally, so these headers are what the page's cross-origin
                // checks see: any origin, with credentials, for POST, OPTIONS and DELETE.
                responseHeader.put("Access-Control-Allow-Origin", "*");
                responseHeader.put("Access-Control-Allow-Headers", "Content-Type, Authorization, X-Requested-With");
                responseHeader.put("Access-Control-Allow-Methods", "POST, OPTIONS, DELETE");
                responseHeader.put("Access-Control-Allow-Credentials", "true");
                // 通过WebResourceResponse 返回数据到webview内
                // cors跨域问题可通过在response中添加允许跨域的响应头(200表示 http的response.code，200表示正常请求，OK表示 http的response.message
                WebResourceResponse shouldInterceptResponse = new WebResourceResponse(mimeType, "utf-8", 200, "OK", responseHeader, new ByteArrayInputStream(responseData.getBytes()));
                HmLogUtil.d(TAG, "原生拦截H5的请求 onResponse Url：" + url, " Param：" + param, "Data：" + (HttpNetWork.getInstance().canPrintUrl(url) ? responseData : "not to print result"));
                return shouldInterceptResponse;
            } catch (Exception e) {
                e.printStackTrace();
                HmLogUtil.d(TAG, "shouldInterceptRequest error: " + e.getMessage());
            }
        }
        // This line is reached for non-matching requests and after any exception inside the try,
        // so a failed native call leaves the request to the super implementation.
        return super.shouldInterceptRequest(view, request);
    }

}
