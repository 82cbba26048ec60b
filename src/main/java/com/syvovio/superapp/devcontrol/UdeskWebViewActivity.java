package com.syvovio.superapp.devcontrol;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.base.util.StaticInnerHandler;
import com.syvovio.base.view.LoadingDialog;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.devcontrol.udesk.ICloseWindow;
import com.syvovio.superapp.devcontrol.udesk.UdeskWebChromeClient;
import com.syvovio.superapp.main.HomePageActivity;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;

import java.io.File;

public class UdeskWebViewActivity extends AppCompatActivity {
    /**
     * The activity is passed to the handler base class; showLoading posts its dialog work through
     * this handler.
     */
    public MyHandler myHandler = new MyHandler(this);
    /**
     * Created first in initViews, and onActivityResult forwards every result to it, so it must
     * exist before any result arrives.
     */
    private UdeskWebChromeClient udeskWebChromeClient;
    private WebView mwebView;
    private RelativeLayout rlTitleBar;
    /**
     * Comes from the "url" extra. When it is empty or missing, setup stops with a toast, the
     * WebView loads nothing and the loading dialog stays open.
     */
    private String url;
    private LoadingDialog mLoadingDialog;
    /**
     * Kept in a field so onDestroy can remove this same instance from the view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //  标题栏自己设置
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udesk_webview);
        // Runs before the views exist. The dialog is posted to the handler, so it appears after
        // onCreate returns.
        showLoading();
        initViews();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Notifies listeners of the shared manager, then resets the window to the real screen
        // width when AppUtil says this device needs it.
        ActivityConfigChangeManager.getInstance().notifyChange();
        if (AppUtil.needNormalScreenWidth(this)) {
            ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(this));
        }
    }

    private void initViews() {
        try {
            // Closing is handed back to the activity, so the chrome client can end this screen by
            // calling closeActivty.
            udeskWebChromeClient = new UdeskWebChromeClient(this, new ICloseWindow() {
                @Override
                public void closeActivty() {
                    UdeskWebViewActivity.this.finish();
                }
            });
            ConstraintLayout rootLayout = findViewById(R.id.home_root);
            TextView tvTitle = findViewById(R.id.tv_title);
            rlTitleBar = findViewById(R.id.rl_title_bar);

            // Routed through onBackPressed, so the title-bar button acts like the system back key.
            findViewById(org.apache.cordova.R.id.ib_back).setOnClickListener(v -> {
                onBackPressed();
            });
            mwebView = findViewById(R.id.webView);
            // Hidden by default. When shown, the root layout also fits system windows, so system
            // bar insets are applied to it.
            boolean showTitleBar = getIntent().getBooleanExtra("showTitleBar", false);
            if (showTitleBar) {
                rootLayout.setFitsSystemWindows(true);
                rlTitleBar.setVisibility(View.VISIBLE);
            }
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            url = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "url is null", Toast.LENGTH_SHORT).show();
                return;
            }
            // Exceptions during setup are only printed, and the activity stays open with whatever
            // was configured before the failure.
            settingWebView(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void settingWebView(String url) {
        mwebView.requestFocusFromTouch();

        mwebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
        mwebView.setScrollbarFadingEnabled(false);

        WebSettings settings = mwebView.getSettings();
        settings.setJavaScriptEnabled(true);                                    //支持js
        settings.setUseWideViewPort(true);                                      //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);                                 // 缩放至屏幕的大小
        settings.setSupportZoom(true);                                          //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true);                                  //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.supportMultipleWindows();                                      //多窗口
        settings.setAllowFileAccess(true);                                      //设置可以访问文件
        settings.setNeedInitialFocus(true);                                     //当webview调用requestFocus时为webview设置节点
        settings.setJavaScriptCanOpenWindowsAutomatically(true);                //支持通过JS打开新窗口
        settings.setDefaultTextEncodingName("UTF-8");                           //设置编码格式
        // Checks use raw API levels: 11 to hide the on-screen zoom buttons and 21 for the mixed
        // content setting.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);//去掉放大缩小按钮
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);

        mwebView.setDownloadListener(new DownloadListener() {
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app
            // matches, startActivity throws ActivityNotFoundException, which is caught and logged.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    UdeskWebViewActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mwebView.setWebChromeClient(udeskWebChromeClient);
        mwebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closing is delayed one second on the main looper. closeLoading clears the field,
                // so later page loads find no dialog and do nothing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                }, 1000);
                Log.d("WebView", "Page finished loading: " + url);
                // Injected after every page load: focusing an input or textarea scrolls it into
                // view, which works with the bottom margin set when the keyboard opens. Only
                // elements present when the page finishes get the listener.
                String jsCode =
                        "document.querySelectorAll('input, textarea').forEach(function(el) {" +
                                " el.addEventListener('focus', function() {" +
                                " this.scrollIntoViewIfNeeded();" +
                                " });" +
                                " });";
                // API 19 added evaluateJavascript; older versions run the same code through a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    mwebView.evaluateJavascript(jsCode, null);  // evaluateJavascript 是异步执行的
                } else {
                    mwebView.loadUrl("javascript:" + jsCode);  // 使用 loadUrl 方法来执行 JavaScript 代码
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 处理页面加载失败的情况
                Log.e("WebView", "Error loading page: " + error.getDescription());
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load. This runs regardless of the mixed
                // content mode set above.
                handler.cancel(); //不接受证书
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Login info is read on each call to build the cid value. Keywords are plain
                // substring checks on the whole URL, tested in order, so a URL with several
                // keywords takes the first matching branch.
                HmLogUtil.d("WebView url = " + url);
                LoginInfo login = LoginInfo.getFromSp(UdeskWebViewActivity.this);
                if (url.contains("anzhuang")) {
                    // Each keyword opens the same route with needBack=true and a different type
                    // value. For example, cid 42 here gives
                    // /selectDevice?type=1&needBack=true&cid=42.
                    goToHomePage("/selectDevice?type=1&needBack=true&cid=" + login.getCid());
                    return true;
                } else if (url.contains("baoxiu")) {
                    goToHomePage("/selectDevice?type=2&needBack=true&cid=" + login.getCid());
                    return true;
                } else if (url.contains("yiji")) {
                    goToHomePage("/selectDevice?type=3&needBack=true&cid=" + login.getCid());
                    return true;
                } else if (url.contains("yjhx")) {
                    return true;
                } else if (url.contains("weixin://")) {
                    openWeixinUrl(UdeskWebViewActivity.this, url);
                } else {
                    mwebView.loadUrl(url);
                }
                return true;
            }
        });
        mwebView.loadUrl(url);
        // Posted with a 100 ms delay so the focus request runs after this setup has returned.
        mwebView.postDelayed(() -> {
            // 强制获取焦点
            mwebView.requestFocus();
        }, 100);
        // 添加键盘弹出监听
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mwebView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mwebView.getRootView().getHeight();
                // The gap between the root view height and the bottom of the visible frame is
                // taken as the keyboard height. With a 2000 px root and a visible bottom at 1200,
                // the gap is 800, which is above the 300 px (15%) threshold, so the layout is
                // adjusted. A 100 px gap counts as hidden.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    // 键盘弹出，调整布局
                    adjustLayout(keypadHeight);
                } else {
                    // 键盘隐藏，恢复布局
                    resetLayout();
                }
            }
        };
        // Fires on every global layout pass of the view tree until onDestroy removes it.
        mwebView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * The bottom margin is the keyboard gap minus the navigation bar height. A 900 px gap and a
     * 120 px bar give 780. When the difference is zero or negative, the whole gap is used.
     */
    private void adjustLayout(int keyboardHeight) {
        int navBarHeight = getNavBarHeight();
        int adjustedHeight = keyboardHeight - navBarHeight;
        // 调整布局，确保输入框不被遮挡
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mwebView.getLayoutParams();
        layoutParams.bottomMargin = adjustedHeight > 0 ? adjustedHeight : keyboardHeight;  // 使用键盘高度调整底部边距
        mwebView.setLayoutParams(layoutParams);
    }

    private void resetLayout() {
        // 恢复布局
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mwebView.getLayoutParams();
        layoutParams.bottomMargin = 0;  // 恢复底部边距
        mwebView.setLayoutParams(layoutParams);
    }

    // 获取导航栏高度
    private int getNavBarHeight() {
        int result = 0;
        Resources resources = getResources();
        // Looks up the platform dimen by name and returns 0 when it is absent, in which case
        // adjustLayout uses the full keyboard gap.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwarded before the superclass call, so the chrome client sees each result first.
        udeskWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // The listener is removed only while the observer is alive, and child views are removed
        // before destroy. Any exception in this teardown is printed and ignored.
        super.onDestroy();
        try {
            if (globalLayoutListener != null && mwebView != null && mwebView.getViewTreeObserver().isAlive()) {
                mwebView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            if (mwebView != null) {
                mwebView.removeAllViews();
                mwebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point for other screens: the three values become the extras that initViews reads.
     */
    public static void openUrl(Activity activity, String title, String url, boolean showTitleBar) {
        Router.newIntent(activity)
                .to(UdeskWebViewActivity.class)
                .putString("title", title)
                .putString("url", url)
                .putBoolean("showTitleBar", showTitleBar)
                .launch();
    }

    private void goToHomePage(String hashPath) {
        String homePageUrl;
        UIPkgeInfo uiPkgeInfo = WebUiManager.getInstance().getCatchUi(SuperApplictacion.HOME_UI_KEY);
        if (uiPkgeInfo != null && !TextUtils.isEmpty(uiPkgeInfo.getLoaclPath())) {
            homePageUrl = "file://" + uiPkgeInfo.getLoaclPath() + "#" + hashPath;
            File file = new File(uiPkgeInfo.getLoaclPath());
            if (!file.exists()) {//如果文件不存在
                HmLogUtil.d("UdeskWebViewActivity", "gotoHomePage file not exist");
                homePageUrl = "file:///android_asset/www/operation/index.html" + "#" + hashPath;
            }
        } else {
            homePageUrl = "file:///android_asset/www/operation/index.html" + "#" + hashPath;
        }
        // Nothing here finishes this activity, so it stays beneath the home page.
        HomePageActivity.openUrl(this, homePageUrl);
    }
    //调起dialog
    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        showLoading(message, -1);
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Otherwise it posts to myHandler,
     * reuses any existing dialog, and sets colour and text even when the dialog is already
     * showing. The shorter overloads pass "加载中..." and -1.
     */
    public void showLoading(String message, int backgroud) {
        if (isFinishing() || isDestroyed()) return;
        this.myHandler.post(() -> {
            if (this.mLoadingDialog == null)
                mLoadingDialog = new LoadingDialog(this);
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
            mLoadingDialog.setBackgroundColor(backgroud);
            mLoadingDialog.setText(message);
        });
    }

    //关闭dialog
    public void closeLoading() {
        // Clears the field after dismissing, so the next showLoading builds a new dialog. With no
        // dialog showing, the call has no effect.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void openWeixinUrl(Context context, String url) {
        if (url != null && url.startsWith("weixin://")) {
            // 检查微信是否安装
            if (!isPackageInstalled(context, "com.tencent.mm")) {
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
                // 可选：直接跳转到应用商店
                openAppInMarket(context, "com.tencent.mm");
                return;
            }

            try {
                // 使用Intent打开
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // 指定微信包名，确保直接打开微信
                intent.setPackage("com.tencent.mm");

                // 设置Intent标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any failure
                // to start, including no matching activity, ends in the toast below.
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "无法打开微信", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "无效的微信链接", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only NameNotFoundException means the package is absent; GET_ACTIVITIES only adds
            // activity info to the result, which is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries a market: URI first and falls back to the store's web page when no app handles it.
     */
    private void openAppInMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // 如果没有应用商店，使用浏览器
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Adds nothing to StaticInnerHandler; it only binds the handler to this activity type.
     */
    public static class MyHandler extends StaticInnerHandler<UdeskWebViewActivity> {
        public MyHandler(UdeskWebViewActivity activity) {
            super(activity);
        }
    }
}
