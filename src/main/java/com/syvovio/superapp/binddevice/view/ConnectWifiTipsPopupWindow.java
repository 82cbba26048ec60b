/*
 * Shows a popup asking the user to connect to Wi-Fi, with a checkbox that its label text also
 * toggles when tapped. The button stores true under SP_KEY_CONNECT_WIFI_TIPS when the box is
 * checked, dismisses the popup, and then calls the OnConfirmListener if one was given.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.utility.SpUtil;

/**
 * desc   : 连接wifi提示弹窗
 */
public class ConnectWifiTipsPopupWindow extends BasePopup {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private CheckBox cbNoMind;
    private final OnConfirmListener mOnConfirmListener;

    public ConnectWifiTipsPopupWindow(Context context, OnConfirmListener listener) {
        super(context);
        mOnConfirmListener = listener;
        initViews(getContentView());
    }

    private void initViews(View view) {
        cbNoMind = view.findViewById(R.id.cb_no_mind);
        View llContent = view.findViewById(R.id.ll_content);
        // Setting even a null click listener makes the view clickable, so taps on the content are
        // consumed there and do not reach views behind it.
        llContent.setOnClickListener(null);

        View tvCheckBoxText = view.findViewById(R.id.tv_checkbox_text);
        tvCheckBoxText.setOnClickListener(v -> cbNoMind.setChecked(!cbNoMind.isChecked()));

        View btn = view.findViewById(R.id.button);
        btn.setOnClickListener(v -> {
            // An unchecked box writes nothing to the preferences.
            if (cbNoMind.isChecked()) {
                ContentValues values = new ContentValues();
                values.put("SP_KEY_CONNECT_WIFI_TIPS", true);
                SpUtil.getInstance(context).putValues(values);
            }
            dismiss();
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm();
            }
        });

    }

    @Override
    public int getLayoutViewId() {
        return R.layout.popup_connect_wifi_tips;
    }

}
