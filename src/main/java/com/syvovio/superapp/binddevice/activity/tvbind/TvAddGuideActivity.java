/*
 * Guide screen for adding a TV: after setting the title and ending the loading state, it wires one
 * button to open TvSupportActivity and another to open the QR-code scan page through RouterUtils.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.utility.router.Router;

public class TvAddGuideActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("添加电视");
        loadingComplete();
        findViewById(R.id.tv_view_support_tv).setOnClickListener(v -> Router.newIntent(this).to(TvSupportActivity.class).launch());
        findViewById(R.id.tv_add_scan).setOnClickListener(v -> RouterUtils.getIns().toScanQrPage(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tv_add_guide;
    }
}
