/*
 * Shows a fixed share-instructions layout under its title, with no data to load.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;

public class DeviceShareGuideActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.shareinstruction);
        // Ends the loading state at once, as nothing is fetched.
        loadingComplete();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_device_share_guide;
    }
}
