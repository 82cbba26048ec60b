/*
 * Shows a URL in a Cordova web view with caching turned off, started through openUrl with the
 * title, url and showTitleBar extras. The page's own title fills the bar only when no title extra
 * was given. Microphone requests from the page are granted only after the runtime RECORD_AUDIO
 * permission is granted, and all other requests are denied. Web messages are mapped by action name
 * to WebInvokeNative.ACTION and handled by WebNativeUtility.commAction, and back walks the web
 * history before closing.
 */
package com.syvovio.superapp.main;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.utility.router.Router;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    /**
     * Short form: no title, and the title bar stays hidden.
     */
    public static void openUrl(Activity activity, String url) {
        openUrl(activity, null, url, false);
    }

    public static void openUrl(Activity activity, String title, String url, boolean showTitleBar) {

        Router.newIntent(activity)
                .to(WebViewActivity.class)
                .putString("title", title)
                .putString("url", url)
                .putBoolean("showTitleBar", showTitleBar)
                .launch();

    }


    protected HmCordovaWebView mCordovaWebView;
    String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
    }

    protected void initView() {
        ConstraintLayout root = findViewById(R.id.home_root);
        TextView tvTitle = findViewById(R.id.tv_title);
        RelativeLayout rlTitleBar = findViewById(R.id.rl_title_bar);
        findViewById(org.apache.cordova.R.id.ib_back).setOnClickListener(v -> onBackPressed());
        mCordovaWebView = findViewById(R.id.hm_webview);
        WebSettings settings = mCordovaWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A non-empty title extra always wins; the page title is used only when the extra
                // is missing or empty.
                if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    tvTitle.setText(title);
                }
            }
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
                // A request that includes audio capture is answered with audio only, even if other
                // resources were also asked for; a request without audio is denied at once.
                String[] strings = request.getResources();
                for (String string : strings) {
                    if ((PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(string))) {
                        handleAudioPermissionRequest(request);
                        return;
                    }
                }
                request.deny();
            }
        });
        // The root fits system windows only when the title bar is shown.
        if(getIntent().getBooleanExtra("showTitleBar", false)){
            root.setFitsSystemWindows(true);
            rlTitleBar.setVisibility(View.VISIBLE);
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        String url = getIntent().getStringExtra("url");
        // With a missing or empty url a toast is shown, nothing loads, and mUrl stays null.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("url is null");
        } else {
            mUrl = url;
            mCordovaWebView.loadUrl(url);
        }
    }

    private void handleAudioPermissionRequest(PermissionRequest request) {
        // The web request is answered asynchronously from the permission result; a refusal,
        // including a permanent one, denies it.
        PermissionUtil.requestPermission(this, Manifest.permission.RECORD_AUDIO, true, (granted, permanentlyDenied) -> {
            if (granted) {
                request.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
            } else {
                request.deny();
            }
        });
    }


    @Override
    public void onJsonFromWeb(JSONArray jsonArray, CallbackContext callbackContext, ToNativeBridge toNativeBridge) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject actionObj = WebNativeUtility.getJson(jsonArray, i);
            String action = actionObj.optString("action");
            // A missing action gives "" from optString, and valueOf throws
            // IllegalArgumentException for that or any unknown name.
            WebInvokeNative.ACTION action1 = WebInvokeNative.ACTION.valueOf(action);
            WebNativeUtility.commAction(action1, actionObj, callbackContext, this);

        }
    }
    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history and closes the activity only when there
        // is none.
        if (!mCordovaWebView.canGoBack()) {
            super.onBackPressed();
        } else {
            mCordovaWebView.backHistory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCordovaWebView.handleDestroy();
    }
}
