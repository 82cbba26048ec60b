/*
 * Shows an offline notice for an Xdl device, and its single button returns to the home screen
 * through ActivityUtils.backHome; initData only marks loading complete.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;

public class XdlOfflineActivity extends BaseActivity {

    @OnClick({R.id.bt_back_home})
    public void clickView(View view) {
        // bt_back_home is the only id routed here, so the switch has one case.
        switch (view.getId()) {
            case R.id.bt_back_home:
                ActivityUtils.backHome();
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xdl_offline;
    }
}
