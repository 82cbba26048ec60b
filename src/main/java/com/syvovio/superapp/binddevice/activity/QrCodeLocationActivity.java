package com.syvovio.superapp.binddevice.activity;

import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

/**
 * 二维码位置说明，看过后首页扫一扫不再先打开本页
 */
public class QrCodeLocationActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code_location;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.bt_known).setOnClickListener(v -> {
            SharedPref.getInstance().putBoolean(Constant.IS_CHECK_READ_QRCODE, true);
            finish();
        });
        loadingComplete();
    }
}
