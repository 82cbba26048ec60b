/*
 * Tells the user the device is already bound and offers two ways forward: a tappable end of the
 * sentence that opens DeviceShareGuideActivity, and a rebind button that starts
 * ConnectFamilyWifiActivity. isClickedNext records whether rebind was tapped, so backing out
 * clears the device info tag only when rebind was not chosen.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.router.Router;

public class ShowBindedActivity extends BaseActivity {

    @BindView(R.id.tv_rebind)
    TextView mTvRebind;
    @BindView(R.id.tv_tip)
    TextView mTvTip;

    private boolean isClickedNext;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isClickedNext)
            InNetStatUtil.get().clearDevInfoTag();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        SpannableString sp = new SpannableString("如果您的家人已绑定该设备，您可以通过家庭共享获得设备控制权限，如何进行家庭共享？");
        // The span runs from index 31 to 40, the end of the 40-character text. It covers only the
        // closing question, so only that part is colored and tappable.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                //设置文本的颜色
                paint.setColor(getResources().getColor(R.color.c_0099ff));
                //设置下划线
                paint.setUnderlineText(false);
                //清除阴影
                paint.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                Router.newIntent(ShowBindedActivity.this).to(DeviceShareGuideActivity.class).launch();
            }
        }, 31, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvTip.setText(sp);
        // A transparent highlight keeps a tapped span from flashing a background color.
        mTvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
        loadingComplete();
    }

    @OnClick({R.id.tv_rebind})
    public void onViewClicked(View view) {
        if (R.id.tv_rebind == view.getId()) {
            Router.newIntent(this).to(ConnectFamilyWifiActivity.class).launch();
            // Set after launching, so a later back press keeps the device info tag.
            isClickedNext = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_binded;
    }
}
