/*
 * Shows a web page in a Cordova-based web view whose address is built from the intent extras, with
 * a back button and a title bar that follows the page title. onCreate binds the views and the
 * title listener, wires the back button, then builds and loads the URL, so setData must run after
 * initView. The add-food flag read in setData also decides how back behaves.
 */
package com.syvovio.superapp.foodspace;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;

public class FoodSpaceActivity extends BaseActivity {

    private ImageButton mBtnBack;
    private HmCordovaWebView mHmCordovaWebView;
    private TextView mTitle;
    private boolean isAddFood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodspace);
        initView();
        setListener();
        setData();
    }

    private void initView() {
        mHmCordovaWebView = findViewById(R.id.webView);
        // With caching off, each load fetches the page from the network.
        mHmCordovaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mBtnBack = findViewById(org.apache.cordova.R.id.ib_back);
        mTitle = findViewById(R.id.tv_title);

        //监听页面标题并显示
        mHmCordovaWebView.onEvent(new HmCordovaWebView.WebViewEventListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The listener is registered before loading, so the page's own title replaces the
                // fixed title that setData sets.
                mTitle.setText(title);
            }
        });

    }
    private void setListener(){
        // Routing the button through onBackPressed gives the button and the system back key the
        // same history logic.
        mBtnBack.setOnClickListener(v -> onBackPressed());
    }

    private void setData(){
        mTitle.setText("食材空间");
        String cid = getIntent().getStringExtra("INTENT_CID");
        String sn = getIntent().getStringExtra("INTENT_DEV_SN");
        String familyId = getIntent().getStringExtra("INTENT_FAMILY_ID");
        String phone = getIntent().getStringExtra("INTENT_PHONE");
        String devModel = getIntent().getStringExtra("INTENT_DEV_MODEL");
        isAddFood = getIntent().getBooleanExtra("INTENT_ADD_FOOD",false);

        // The query follows the #, so the page's script routing reads it, not the server.
        String url = "https://foodspace.example/NfcFoodSpace/#/FoodSpace?cid=" + cid + "&familyId=" + familyId + "&sn=" + sn + "&phone=" + phone + "&devModel=" + devModel;
        if(isAddFood){
            url = url + "&isAddFood=true";
        }


        mHmCordovaWebView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        // In add-food mode back always closes the screen; otherwise it steps back through web
        // history until none is left, then closes.
        if (isAddFood){
            finish();
        }else {
            if (mHmCordovaWebView.canGoBack()) {
                mHmCordovaWebView.backHistory();
            } else {
                finish();
            }
        }
    }

}
