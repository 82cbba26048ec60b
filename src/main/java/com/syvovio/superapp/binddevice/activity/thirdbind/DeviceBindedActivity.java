/*
 * Shows a screen telling the user a device is already bound, with a hint text and one button.
 * initData loads the saved DeviceInfo into mDeviceinfo, which the click handler and back handling
 * both read later. The part of the hint after its first "。" becomes a link to
 * DeviceShareGuideActivity. For devices whose big code contains "ZKXDL", the button gets the
 * "known" label, and pressing it clears the InNetStatUtil device tag and goes back.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.pelmevia.device.DeviceInfo;

public class DeviceBindedActivity extends BaseActivity {


    @BindView(R.id.resetdevice_btn)
    TextView mResetDeviceBtn;
    @BindView(R.id.reset_hint_textview)
    TextView mResetHintTextView;


    /**
     * Gives the anonymous span below a plain reference to this activity for building the intent
     * and reading display metrics.
     */
    DeviceBindedActivity activity = this;
    DeviceInfo mDeviceinfo;

    @Override
    public void onBackPressed() {
        // The normal back handling runs first. The tag is cleared only when device info was loaded
        // and its bind flag equals "1".
        super.onBackPressed();
        if (mDeviceinfo != null &&"1".equals(mDeviceinfo.getIsbind())) {
            InNetStatUtil.get().clearDevInfoTag();
        }
    }

    @OnClick(R.id.resetdevice_btn)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.resetdevice_btn:
                // Devices whose big code lacks "ZKXDL" get no action here, so the button does
                // nothing for them.
                if (mDeviceinfo.getDy_big_code().contains("ZKXDL")){
                    InNetStatUtil.get().clearDevInfoTag();
                    ActivityUtils.backHome();//退到app首页
                }
                break;
        }
    }




    @Override
    public void initData(Bundle bundle) {
        loadingComplete();
        SpannableString msp = new SpannableString(getString(R.string.devicebinded_hint));
        // The link starts just past the first "。". For "abc。def", "。" is at index 3, so start is
        // 4, end is 7, and the span covers "def". With no "。", indexOf gives -1, start becomes 0,
        // and the whole hint is a link.
        int start = getString(R.string.devicebinded_hint).indexOf("。")+1;
        int end = getString(R.string.devicebinded_hint).length();
        /**
         * 文字点击的监听器
         */
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link text blue, underlined and at 14 sp, so it stands out from the
                // rest of the hint.
                ds.setColor(getResources().getColor(R.color.c_0099ff));
                ds.setUnderlineText(true);
                ds.setTextSize(sp2px(activity,14));
            }
            @Override
            public void onClick(View widget) {
                Router.newIntent(activity)
                        .to(DeviceShareGuideActivity.class)
                        .launch();
            }
        };
        msp.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResetHintTextView.setText(msp);
        // A transparent highlight hides the press flash, and LinkMovementMethod is needed for the
        // span to get clicks at all.
        mResetHintTextView.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        mResetHintTextView.setMovementMethod(LinkMovementMethod
                .getInstance());

        mDeviceinfo = SharedPref.getInstance().getDeviceInfo();
        if (mDeviceinfo.getDy_big_code().contains("ZKXDL")){
            mResetDeviceBtn.setText(R.string.known);
        }
    }
    /**
     * Converts sp to pixels by multiplying by scaledDensity and adding 0.5 before the int cast, so
     * the result is rounded. For 14 sp at scaledDensity 2.0, 28.5 becomes 28.
     */
    private int sp2px(Context context, float spVal)
    {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_binded;
    }



}
