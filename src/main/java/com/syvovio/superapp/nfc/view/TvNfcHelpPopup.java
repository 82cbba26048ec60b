/*
 * Bottom-sheet popup that shows TV NFC usage instructions from its layout and closes when the
 * close icon is tapped.
 */
package com.syvovio.superapp.nfc.view;

import android.content.Context;
import android.view.View;

import com.syvovio.superapp.popup.BasePopup;

import org.apache.cordova.R;

/**
 * TV-NFC 使用说明
 */
public class TvNfcHelpPopup extends BasePopup {
    private static final String TAG = "TvNfcHelpPopup";

    @Override
    public int getLayoutViewId() {
        return com.syvovio.smarthome.R.layout.pop_tv_nfc_help;
    }

    public TvNfcHelpPopup(Context context) {
        super(context);
        initView(getContentView());
    }

    public void initView(View contentView) {
        // Passing null still makes the container clickable, so taps inside the sheet are
        // swallowed.
        contentView.findViewById(R.id.ll_container).setOnClickListener(null);
        contentView.findViewById(com.syvovio.smarthome.R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
    }
}
