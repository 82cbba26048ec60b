package com.syvovio.superapp.binddevice.activity;

import android.content.Intent;
import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.utility.router.Router;

/**
 * 找不到二维码的帮助页，可改为手动输入序列号
 */
public class ScanHelpActivity extends BaseActivity {

    private static final int REQUEST_INPUT_SN = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_help;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.tv_input_sn).setOnClickListener(v -> Router.newIntent(this)
                .to(ManualInputSnActivity.class)
                .requestCode(REQUEST_INPUT_SN)
                .launch());
        loadingComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INPUT_SN && resultCode == ManualInputSnActivity.RESULT_INPUT_SN && data != null) {
            // 添加设备页等待结果时带回给它，扫码页打开时直接通过事件总线回传
            if (getCallingActivity() != null) {
                setResult(resultCode, data);
            } else {
                ActivityUtils.setIntentResult(data.getStringExtra("SN"), data.getIntExtra("ADD_TYPE", 2));
            }
            finish();
        }
    }
}
