/*
 * Shows the stored device's diagram image and offers two actions: one opens the share guide
 * screen, the other opens the device reset screen and closes this one. initData reads the device
 * info from SharedPref and loads its diagram URL into the icon with Glide, but only when the URL
 * is non-empty. It then calls loadingComplete whether or not an image was loaded.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceShareGuideActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.pelmevia.device.DeviceInfo;

public class XdlOtherBondActivity extends BaseActivity {

    @BindView(R.id.iv_dev_icon)
    ImageView iv_dev_icon;
    private DeviceInfo mDeviceInfo;
    /**
     * Both text views share this handler, and the clicked view's id picks the action.
     */
    @OnClick({R.id.tv_view_share, R.id.tv_add_again})
    public void clickView(View view){
        switch (view.getId()) {
            case R.id.tv_view_share:
                Router.newIntent(this).to(DeviceShareGuideActivity.class).launch();
                break;
            case R.id.tv_add_again:
                Router.newIntent(this).
                        to(XdlDeviceResetActivity.class).
                        launch();
                // Finishing removes this screen from the back stack, so backing out of the reset
                // screen does not return here; the share path leaves it in place.
                finish();
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        String dicPicUrl = mDeviceInfo.getDiagram_url();
        if (!TextUtils.isEmpty(dicPicUrl)) {
            Glide.with(this).load(dicPicUrl).into(iv_dev_icon);
        }
        loadingComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xdl_other_bond;
    }

}
