package com.syvovio.superapp.binddevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;

/**
 * 手动输入序列号，结果以 20008 回传给上一页
 */
public class ManualInputSnActivity extends BaseActivity {

    public static final int RESULT_INPUT_SN = 20008;

    private EditText mEtSn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_input_sn;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mEtSn = findViewById(R.id.et_sn);
        findViewById(R.id.bt_confirm).setOnClickListener(v -> onConfirm());
        loadingComplete();
    }

    private void onConfirm() {
        String sn = mEtSn.getText().toString().trim();
        if (TextUtils.isEmpty(sn)) {
            showToast(getString(R.string.bindact_input_sn_empty));
            return;
        }
        Intent data = new Intent();
        data.putExtra("SN", sn);
        // 与扫码结果相同，按条码解析
        data.putExtra("ADD_TYPE", 2);
        setResult(RESULT_INPUT_SN, data);
        finish();
    }
}
