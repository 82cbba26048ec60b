/*
 * Shows how to reset a device before binding. It loads DeviceInfo from SharedPref, marks it as
 * reset and saves it back. It displays the reset instructions as HTML or as plain text, and shows
 * the reset picture either as an SVGA animation or as a Glide image. The Next button is allowed
 * only while the confirmation checkbox is ticked, and tapping it closes this page and opens the QR
 * scan page. Back, from either the system key or the title bar callback, records the page route
 * with its start time and then finishes.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pelmevia.device.DeviceInfo;
import com.zzhoujay.richtext.RichText;

import java.net.MalformedURLException;
import java.net.URL;

public class XdlDeviceResetActivity extends BaseActivity {
    private static final String TAG = "XdlDeviceResetActivity";

    @BindView(R.id.tv_reset_info)
    TextView mTvResetInfo;//复位设备提示语
    @BindView(R.id.net_img)
    ImageView mNetImg;//动画图片
    @BindView(R.id.iv_device)
    SVGAImageView mIvDevice;//动画
    @BindView(R.id.reset_ui)
    LinearLayout resetUI;
    @BindView(R.id.read_checkbox)
    CheckBox mReadCheckbox;
    @BindView(R.id.bt_next)
    TextView mBtNext;

    private DeviceInfo mDeviceInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen awake while this page is open; the flag is set on the window before the
        // base onCreate runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindUI(@Nullable View rootView) {
        super.bindUI(rootView);
    }

    @Override
    public void bindEvent() {
        super.bindEvent();
        // The tag mirrors the enabled state as "enabled" or "disable"; onViewClicked decides by
        // the tag, not by isEnabled.
        mReadCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mBtNext.setEnabled(true);
                mBtNext.setTag("enabled");
            } else {
                mBtNext.setEnabled(false);
                mBtNext.setTag("disable");
            }

        });
    }

    @OnClick({R.id.bt_next})
    public void onViewClicked() {
        // A "disable" tag shows a prompt to complete the steps and tick the box, and the page
        // stays open.
        if (mBtNext.getTag().equals("disable")) {
            ToastUtils.show("请执行以上步骤并勾选");
            return;
        }
        // This page finishes before the scan page opens, so backing out of the scan page does not
        // return here.
        finish();
        RouterUtils.getIns().toScanQrPage(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.titie).setBackgroundResource(com.syvovio.scankit.R.color.transparent);
        // Sets the device-reset value in InNetStatUtil's shared record to 0 each time this page
        // starts.
        InNetStatUtil.get().mInNetBase.setDeviceReset(0);
        setTitle("重置设备");
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        // setDeviceResetPic reads mDeviceInfo, so it must come after the assignment above.
        setDeviceResetPic();

        HmLogUtil.d(TAG, "initData getNetPairType=" + mDeviceInfo.getNetPairType() +
                ", bindType=" + mDeviceInfo.getBindType());

        //设备复位
        mDeviceInfo.setReset(true);

        //复位提示语
        if (!TextUtils.isEmpty(mDeviceInfo.getResetHtml())) {
            // The HTML text is preferred when non-empty; its RGB colour notation is converted to
            // hex before RichText renders it into the view.
            RichText.fromHtml(Kits.ColorUitl.matchRGB2HexColor(mDeviceInfo.getResetHtml())).into(mTvResetInfo);
        } else {
            mTvResetInfo.setText(mDeviceInfo.getReset_info());
        }
        // Saves the reset flag back so later pages that read DeviceInfo from SharedPref see it.
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
        loadingComplete();
        setBackCallBack(v -> {
            onBackClick();
        });
    }

    /**
     * Records the route "ResetDevice_3" with mStartTime from the base class, then finishes.
     */
    private void onBackClick() {
        InNetStatUtil.get().setPageRouterInfo("ResetDevice_3", mStartTime);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * 设定设备复位的图片或者svga动画
     */
    private void setDeviceResetPic() {
        SVGAParser parser = new SVGAParser(this);
        // The URL suffix chooses the path: ".svga" is decoded into an animation on mIvDevice, and
        // any other URL is loaded by Glide into mNetImg.
        if (mDeviceInfo.getReset_url().endsWith(".svga")) {
            try {
                parser.decodeFromURL(new URL(mDeviceInfo.getReset_url()), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        try {
                            // mIvDevice is null once bindings are cleared, so a result that
                            // arrives later is dropped.
                            if (mIvDevice == null) {
                                return;
                            }
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            mIvDevice.setImageDrawable(drawable);
                            mIvDevice.startAnimation();
                            mIvDevice.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Kits.ExceptionUtil.handleException(e);
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Kits.ExceptionUtil.handleException(e);
            }
        } else {
            Glide.with(this)
                    .load(mDeviceInfo.getReset_url())
                    .placeholder(R.drawable.default_bg)
                    .into(mNetImg);
            mNetImg.setVisibility(View.VISIBLE);

        }

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_xdl_reset;
    }
}
