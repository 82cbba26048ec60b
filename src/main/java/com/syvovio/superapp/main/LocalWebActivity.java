/*
 * Hosts a Cordova web view that shows either a remote page or a UI package page, chosen by the
 * "data" intent extra: a JSON array whose first item is a key and whose second is a URL or file
 * path. For package pages it first shows any cached or bundled copy. It then asks the server for
 * the package's current MD5 and URL, and loads a downloaded or asset copy only if nothing was
 * shown yet; isLoadLocalUI gates all of these later loads. Once the page reports init, web
 * messages go to MainBusiness, and the callback of a page-forwarding action is answered on every
 * resume.
 */
package com.syvovio.superapp.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.hm.cordova.plugin.ToNativeBridge;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.utils.MatchDeviceUtil;
import com.syvovio.superapp.devcontrol.deviceBusiness.AnotherBusinessToWeb;
import com.syvovio.superapp.uimanager.WebUiManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWebActivity extends BaseActivity {
    private HmCordovaWebView mHmCordovaWebView;
    boolean initComplete = false;
    private String mType;
    private AnotherBusinessToWeb mBusinessToWeb;
    /**
     * Holds the second element of the data array, kept so onBackPressed can recognise the health
     * record page.
     */
    private String LocalPageUrl = "";
    MatchDeviceUtil bindDevice;
    boolean isInit = false;
    private String mAction;
    private String mFileName;
    /**
     * Set true once loadCacheUi has loaded a page; every server and download callback checks it,
     * so a later copy never replaces the page already shown.
     */
    private boolean isLoadLocalUI = false;
    MainBusiness business;
    /**
     * Callback of the latest ACTIVITY_PAGE_FORWARDING action from the page, answered with success
     * in onResume.
     */
    CallbackContext resumeCallback;
    RelativeLayout titleLayout;
    TextView titletxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCreat();
    }
    /**
     * Called only from onWebInit, so the bridge object is built once the page has signalled it is
     * ready, and it receives the launching intent at that point.
     */
    private void doNativeToWeb(){
        mBusinessToWeb = new AnotherBusinessToWeb(mHmCordovaWebView, this);
        mBusinessToWeb.handleIntent(getIntent());
    }

    /**
     * The layout must be set before the views are looked up, and the listener is registered before
     * init() starts the first load, so onPageEnd can close the loading indicator shown at the end
     * of this method.
     */
    void initCreat(){
        setContentView(R.layout.activity_cordova_web);
        mHmCordovaWebView = findViewById(R.id.webView);
        titleLayout = findViewById(R.id.rl_add_dev_title_bar);
        titletxt = findViewById(R.id.tv_title);
        findViewById(org.apache.cordova.R.id.ib_back).setOnClickListener(v -> finish());
        mHmCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onPageStart(WebView view, String url) {
                super.onPageStart(view, url);
                view.setVisibility(View.VISIBLE);}
            @Override
            public void onPageEnd(WebView view, String url) {
                super.onPageEnd(view, url);
                view.setVisibility(View.VISIBLE);
                closeLoading();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment links with this scheme are never loaded inside the web view: returning
                // true consumes them, whether they go to an external ACTION_VIEW activity or only
                // produce the not-installed toast.
                if (url.startsWith("weixin://wap/pay?")) {
                    if (!isWeChatAppInstalled()) {
                        Toast.makeText(LocalWebActivity.this, "您还未安装微信，请先安装应用", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        try {
            init();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
    }

    /**
     * Scans every installed package, comparing names case-insensitively, and stops at the first
     * match; a null or empty list gives false.
     */
    public boolean isWeChatAppInstalled() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> infoList = pm.getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String pn = infoList.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    void init() throws JSONException{
        bindDevice = new MatchDeviceUtil(this);
        business = new MainBusiness(this,bindDevice);
        JSONArray json = new JSONArray(getIntent().getStringExtra("data"));
        // The title bar is shown only when titleshow is true; otherwise it is hidden and its text
        // cleared.
        boolean titleshow = getIntent().getBooleanExtra("titleshow",false);
        if (titleshow){
            titleLayout.setVisibility(View.VISIBLE);
            String title = getIntent().getStringExtra("title");
            titletxt.setText(title);
        }else {
            titleLayout.setVisibility(View.GONE);
            titletxt.setText("");
        }
        LocalPageUrl = json.getString(1);
        if (json.getString(0).equals("MEILINGSHOP") || json.getString(0).equals("PRIVACYPOLICY") || json.getString(0).equals("OPENDOC")){
            loadWebUrl(json.getString(1));
        }else{
            mAction = "uipackage/manager/get/uipackagecom";
            mFileName = json.getString(1);
            // The leading slash is dropped so the same name works as an asset path and as a suffix
            // after the package directory.
            if (mFileName.startsWith("/"))
                mFileName = mFileName.substring(1);
            mType = json.getString(0);
            initWebView();
        }
    }
    /**
     * The local copy is shown before the network check. When the network is OFF the activity
     * closes after 100 ms, but the server request below is still issued.
     */
    public void initWebView() {
        loadCacheUi(mType, mFileName);
        if (NetworkStatus.OFF == NetworkStatusManager.getInstance().getNetworkStatus()) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
        requstDeviceUiInfo();
    }
    /**
     * Asks the server for the package keyed by mType. On code "1000" it builds a UIPkgeInfo from
     * the returned MD5 and URL and passes it to WebUiManager.getUi; any other code, or a network
     * error, falls back to the bundled asset unless a page is already shown.
     */
    public void requstDeviceUiInfo() {
        RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
        requestWrapper.setAction(mAction);
        requestWrapper.setParam("key", mType);
        HttpNetWork.getInstance().requestData(
                requestWrapper,
                new RequestListener() {
                    @Override
                    public void onResponse(ResponseWrapper wrapper) {
                        Appservice appservice = wrapper.getAppservice();
                        if (appservice.getCode().equals("1000")) {
                            UIPkgeInfo ui = new UIPkgeInfo();
                            ui.setDevice(mType);
                            ui.setId(appservice.getData().getCode_md5());
                            ui.setUrl(appservice.getData().getUip_url());
                            HmLogUtil.d(TAG, "requstDeviceUiInfo 服务器UI包Md5码:" + mFileName + ":" + ui.getId());
                            WebUiManager.getInstance().getUi(ui, new WebUiManager.OnGetUiLisener() {
                                @Override
                                public void onGetUiLisener(String s) {
                                    // When the package is ready, loadCacheUi reads the cache
                                    // again, which should now hold this package.
                                    if (!isLoadLocalUI)
                                        loadCacheUi(mType, mFileName);

                                }

                                @Override
                                public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int percent) {
                                    // The flag is checked again on the UI thread because a page
                                    // may have been loaded after the callback fired.
                                    if (!isLoadLocalUI)
                                        runOnUiThread(() -> {
                                            if (!isLoadLocalUI && status == WebUiManager.UIPKGSTATUS.DOWNLOADING) {
                                                showLoading(getString(R.string.up_control_ui) + ":" + percent + "%");
                                            }
                                        });
                                }
                            }, mFileName);
                        } else if (!isLoadLocalUI) {
                            loadLocalUrl(mFileName);
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        if (!isLoadLocalUI) {
                            loadLocalUrl(mFileName);
                        }
                    }
                });
    }
    /**
     * Opening the asset only proves it exists; a missing asset shows a failure toast and closes
     * the activity.
     */
    private void loadLocalUrl(String path) {
        if (isLoadLocalUI) return;
        try {
            getAssets().open(path);
            loadWebUrl("file:///android_asset/" + path);
        } catch (IOException e) {
            Toast.makeText(this, R.string.get_data_failure, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Order: the native-to-web bridge is created first, then each action is forwarded to
     * MainBusiness, and the superclass runs last.
     */
    @Override
    public void onWebInit(JSONArray jsonarray, ToNativeBridge bridge, CallbackContext callback) {
        initComplete = true;
        doNativeToWeb();
        for(int i = 0; i < jsonarray.length(); i++){
            JSONObject jsonAction = getJsonAction(jsonarray, i);
            HmLogUtil.d(TAG,"onWebInit",jsonAction.toString());
            business.onWebInit(jsonAction, bridge.getCurrentwebView(),callback);
        }
        super.onWebInit(jsonarray, bridge, callback);
    }

    public void loadCacheUi(String type,String mFileName){
        UIPkgeInfo ui = WebUiManager.getInstance().getCatchUi(type);
        if(ui != null){
            String url;
            String uipath;
            HmLogUtil.d(TAG,"loadCacheUi 加载设备UI包Md5码:" + type + ":" + ui.getId());
            if(!TextUtils.isEmpty(ui.getZipFileString())){
                // unzip file,and load cache code.
                WebUiManager.getInstance().unZipFile(ui);
                uipath = getExternalFilesDir("/UI/")+"/"+ui.getId()+"/"+mFileName;
                url = "file://"+uipath;
                loadWebUrl(url);
                isLoadLocalUI = true;
            }else if(!TextUtils.isEmpty(ui.getId())){
                uipath = getExternalFilesDir("/UI/")+"/"+ui.getId()+"/"+mFileName;
                url = "file://"+uipath;
                loadWebUrl(url);
                isLoadLocalUI = true;
            }else if(!TextUtils.isEmpty(ui.getLoaclPath())){
                loadWebUrl("file://"+ui.getLoaclPath());
                isLoadLocalUI = true;
            }
        }else{
            //没有缓存信息，从assets目录加载
            try {
                getAssets().open(mFileName);
                loadWebUrl("file:///android_asset/"+mFileName);
                isLoadLocalUI = true;
            } catch (IOException e) {
                // Left false so the server response can still supply a page.
                isLoadLocalUI = false;
            }
        }
    }

    /**
     * Every load in this class passes through here, which also makes the view visible.
     */
    public void loadWebUrl(String url){
        mHmCordovaWebView.loadUrl(url);
        mHmCordovaWebView.setVisibility(View.VISIBLE);
    }
    /**
     * An element without "action" only logs the JSONException; it is still forwarded to
     * MainBusiness.
     */
    @Override
    public void onJsonFromWeb(JSONArray jsonarray, CallbackContext callback, ToNativeBridge bridge) {
        HmLogUtil.d(TAG,"onJsonFromWeb ",jsonarray.toString());
        for (int i = 0; i< jsonarray.length(); i++){
            JSONObject jsonObject = getJsonAction(jsonarray,i);
            try {
                String type = jsonObject.getString("action");
                if(type.equals("ACTIVITY_PAGE_FORWARDING")) resumeCallback = callback;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            business.onJsonFromWeb(jsonObject,callback);
        }
    }
    /**
     * If an element is not an object, the array text is rewritten and parsed again. A quote right
     * after "[" or right before "]" is removed and escaped quotes are unescaped, so
     * ["{\"action\":\"X\"}"] becomes [{"action":"X"}]. Returns null if both reads fail. The
     * reparsed array is local, so each call repeats the rewrite.
     */
    private JSONObject getJsonAction(JSONArray jsonarray, int index){
        JSONObject jsonAction = null;
        try {
            jsonAction = jsonarray.getJSONObject(index);
        } catch (JSONException e) {
            // actions may arrive as escaped JSON strings; unescape and reparse the array
            try {
                String messegejsonstring = jsonarray.toString();
                messegejsonstring = messegejsonstring.replace("[\"{", "[{");
                messegejsonstring = messegejsonstring.replace("}\"]", "}]");
                messegejsonstring = messegejsonstring.replace("\\\"","\"");
                jsonarray = new JSONArray(messegejsonstring);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        try {
            jsonAction = jsonarray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonAction;

    }
    /**
     * The result reaches the web view's plugins first, then MainBusiness.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mHmCordovaWebView.onActivityResult(requestCode, resultCode, intent);
        business.onActivityResult(requestCode,resultCode,intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after a forwarding action reports success again to that same callback.
        if(resumeCallback!=null)resumeCallback.success();
    }
    @Override
    public void onDestroy() {
        business.onDestroy();
        if(mHmCordovaWebView!=null) mHmCordovaWebView.handleDestroy();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // From the health record page, back opens a new instance on the HealthyLife page and
        // closes this one; the data and NATIVE_TO_JS_DATA extras carry the same single-quoted
        // array, which org.json accepts. Other pages use the default back behaviour.
        if(LocalPageUrl.contains("www/healthyLifePages/html/Health_record.html")){
            Intent intent = new Intent(this, LocalWebActivity.class);
            intent.putExtra("data", "['HEALTHLIFEPAGES','/www/healthyLifePages/html/HealthyLife.html']");
            intent.putExtra("NATIVE_TO_JS_TYPE", "PAGE_LOCAL_WEB");
            intent.putExtra("NATIVE_TO_JS_DATA", "['HEALTHLIFEPAGES','/www/healthyLifePages/html/HealthyLife.html']");
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
