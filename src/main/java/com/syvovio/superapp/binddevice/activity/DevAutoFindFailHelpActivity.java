/*
 * Offers two fallbacks when auto discovery fails. The scan button opens the QR scanner and closes
 * this page, while the serial button opens ManualInputSnActivity for a result. A serial returned
 * with RESULT_INPUT_SN is passed unchanged, with the same result code, to whichever page started
 * this one, and this page then closes.
 */
package com.syvovio.superapp.binddevice.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.utility.router.Router;

/**
 * 自动发现找不到设备的帮助页，可改为扫码或手动输入序列号添加
 */
public class DevAutoFindFailHelpActivity extends BaseActivity {

    private static final int REQUEST_INPUT_SN = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_auto_find_fail_help;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.tv_scan_add).setOnClickListener(v -> {
            RouterUtils.getIns().toScanQrPage(this);
            finish();
        });
        findViewById(R.id.tv_input_sn).setOnClickListener(v -> Router.newIntent(this)
                .to(ManualInputSnActivity.class)
                .requestCode(REQUEST_INPUT_SN)
                .launch());
        loadingComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 序列号交给添加设备页处理
        if (requestCode == REQUEST_INPUT_SN && resultCode == ManualInputSnActivity.RESULT_INPUT_SN && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
