/*
 * Shows a "device not found" screen with a retry button. Retry returns result -1
 * (Activity.RESULT_OK) to the caller and closes the screen. When the FIND_TYPE extra is
 * "singleBle", the error code text is cleared and a single-BLE tip is shown instead of the
 * layout's default hint.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;

public class DeviceNotFoundActivity extends BaseActivity {

    /**
     * Intent extra key. Only the value "singleBle" changes what is shown.
     */
    public static final String FIND_TYPE = "FIND_TYPE";

    @BindView(R.id.retry)
    TextView mRetry;
    @BindView(R.id.tv_err_code)
    TextView mTvErrCode;
    @BindView(R.id.tv_err_hint)
    TextView mTvErrHint;

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle("重置设备");
        mRetry.setOnClickListener(v -> {
            setResult(-1);
            finish();
        });

        String findType = getIntent().getStringExtra(FIND_TYPE);
        // Any other value, or no extra at all, keeps the layout's default texts.
        if(!TextUtils.isEmpty(findType) && "singleBle".equals(findType)) {
            mTvErrCode.setText("");
            mTvErrHint.setText(getString(R.string.single_ble_not_found_tips));
        }
        loadingComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_not_found;
    }
}
