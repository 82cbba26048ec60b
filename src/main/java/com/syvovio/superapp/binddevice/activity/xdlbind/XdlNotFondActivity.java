/*
 * Offers help when an Xdl device is not found. One button asks for the CALL_PHONE permission and
 * places a call only when it is granted. The other copies the number shown in tv_number to the
 * clipboard and shows a toast. initData only marks loading complete.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;

public class XdlNotFondActivity extends BaseActivity {

    @OnClick({R.id.bt_call_phone, R.id.iv_copy_number})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.bt_call_phone:
                // ACTION_CALL dials directly, so the permission must be granted first; if it is
                // denied, nothing happens.
                PermissionUtil.requestPermission(this, Manifest.permission.CALL_PHONE, true, (granted, permision) -> {
                    if (granted) {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567")));
                    }
                });
                break;
            case R.id.iv_copy_number:
                TextView tv_number = findViewById(R.id.tv_number);
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown in tv_number, not the number dialed above, under
                // the label "label".
                ClipData clipData = ClipData.newPlainText("label", tv_number.getText().toString());
                cm.setPrimaryClip(clipData);
                ToastUtils.show("复制成功");
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        loadingComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xdl_not_fond;
    }
}
