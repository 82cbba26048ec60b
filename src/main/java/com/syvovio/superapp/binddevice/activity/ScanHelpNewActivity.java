package com.syvovio.superapp.binddevice.activity;

import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;

/**
 * 首页扫一扫的帮助页
 */
public class ScanHelpNewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_help_new;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.bt_known).setOnClickListener(v -> finish());
        loadingComplete();
    }
}
