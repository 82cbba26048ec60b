/*
 * Shows a guide screen whose one action, tapping tv_add_scan, opens the QR scanning page through
 * RouterUtils; initData marks loading complete before wiring that click.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.RouterUtils;

public class XdlAddGuideActivity extends BaseActivity {
    @Override
    public void initData(Bundle savedInstanceState) {
        loadingComplete();
        findViewById(R.id.tv_add_scan).setOnClickListener(v -> RouterUtils.getIns().toScanQrPage(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xdl_add_guide;
    }
}
