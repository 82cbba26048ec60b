/*
 * Guides the user through joining the device's Wi-Fi hotspot by hand during binding, then moves on
 * to BindActivity once the phone's current SSID matches the device. initData reads the stored
 * DeviceInfo, flags it as a manual connection, writes it back and fills in the hints. For bind
 * version 2 it also shows a password and an encryption icon. Tapping Next copies the password when
 * needed and opens system Wi-Fi settings, and isClickNext makes the following onResume poll the
 * SSID every second. A match from either path cancels the timer, launches BindActivity and
 * finishes this screen.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.view.ConnectWifiTipsPopupWindow;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.pelmevia.device.DeviceInfo;

import java.util.Locale;

public class ManualConnectAPActivity extends BaseActivity {
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.tv_connect_hint)
    TextView mTvConnectHint;
    @BindView(R.id.tv_sn)
    TextView mTvSn;
    @BindView(R.id.bt_next)
    TextView mBtNext;
    @BindView(R.id.tv_sn1)
    TextView mTvSn1;
    @BindView(R.id.iv_help)
    ImageView mIvHelp;
    @BindView(R.id.tv_pwd)
    TextView mTvPwd;
    @BindView(R.id.tv_tips)
    TextView mTvTips;
    @BindView(R.id.iv_pwd)
    ImageView mIvPwd;
    @BindView(R.id.ll_dev_pwd)
    LinearLayout mLlDevPwd;
    @BindView(R.id.tv_unknown_pwd_hint)
    TextView mTvUnknownPwdHint;
    @BindView(R.id.tv_not_find)
    TextView mTvNotFind;
    @BindView(R.id.tv_confirm_conn_wifi)
    TextView mTvConfirmConnWiFi;
    @BindView(R.id.ll_has_connect_wifi)
    LinearLayout mHasConnectWifi;

    private DeviceInfo mDeviceInfo;
    /**
     * Set by the Next button and consumed by the next onResume, so polling starts only after the
     * user returns from Wi-Fi settings or the tips popup.
     */
    private boolean isClickNext;
    /**
     * One more than the parsed is_new_network value: "0" gives 1 and "1" gives 2. Only 2 turns on
     * the password views and the copy-on-Next step.
     */
    private int mBindVersion;

    /**
     * Drives the one-second SSID polling. It is cancelled before each new poll, on navigation and
     * in onDestroy, so no tick can fire after the screen has moved on.
     */
    private final TimerUtil mTimer = new TimerUtil();

    @Override
    public void initData(Bundle savedInstanceState) {
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        // If is_new_network is not a decimal integer, parseInt throws here, before any view is
        // filled.
        mBindVersion = Integer.parseInt(mDeviceInfo.getIs_new_network()) + 1;
        mDeviceInfo.setManualConnect(true); //标记为手动连接wifi进入到绑定流程中
        // Persisted at once so other screens reading SharedPref see the flag even if this screen
        // never reaches BindActivity.
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
        mTvTip.setText(String.format(Locale.getDefault(), "请连接%sWi-Fi", mDeviceInfo.getDy_big_name()));
        mTvConnectHint.setText(String.format(Locale.getDefault(), "用手机连上%s发出的Wi-Fi", mDeviceInfo.getDy_big_name()));

        mBtNext.setText(String.format(Locale.getDefault(), "去连接%sWi-Fi", mDeviceInfo.getDy_big_name()));
        mTvSn1.setText(mDeviceInfo.getSn());
        mTvSn.setText("“" + mDeviceInfo.getSn() + "”");
        // The extra tip shows only for an SN starting with "***". That is the same case in which
        // matchConnectSSID accepts a 24-character SSID and replaces the SN with it.
        mTvTips.setVisibility(mDeviceInfo.getSn().startsWith("***") ? View.VISIBLE : View.GONE);

        // OR-ing in UNDERLINE_TEXT_FLAG adds an underline while keeping the flags already set on
        // the paint.
        mTvConfirmConnWiFi.getPaint().setFlags(mTvConfirmConnWiFi.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvConfirmConnWiFi.getPaint().setAntiAlias(true);
        if (mBindVersion == 2) {
            mTvPwd.setText(Html.fromHtml("Wi-Fi密码 “<font color='#007AFF'><big>4000000000</big></font>”"));
            String encryptionType = WifiGlobalManager.getInstance()
                    .getSSIDEncryptionType(mDeviceInfo.getSn(), "NO_FIND_HOT");
            // WEP and WPA get the locked icon. NO_FIND_HOT, which is also the default passed in,
            // gets the unknown icon plus its hint. Any other value leaves these views as the
            // layout set them.
            switch (encryptionType) {
                case "WIFI_WEP":
                case "WIFI_WPA":
                    mIvPwd.setImageDrawable(getResources().getDrawable(R.drawable.wifi_has_pwd));
                    mLlDevPwd.setVisibility(View.VISIBLE);
                    break;
                case "NO_FIND_HOT":
                    mIvPwd.setImageDrawable(getResources().getDrawable(R.drawable.wifi_unknown_pwd));
                    mLlDevPwd.setVisibility(View.VISIBLE);
                    mTvUnknownPwdHint.setVisibility(View.VISIBLE);
                    break;
            }
        }

        loadingComplete();
        // Records the step tagged with the bind version, for example "FindDevice_2". The timeout
        // error below reuses the same tag.
        InNetStatUtil.get().setStepRouterInfo("FindDevice_" + mBindVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a phone that is already on the hotspot skips ahead at once
        // with result 1.
        if (matchConnectSSID()) {
            gotoBindActivity(1);
        } else {
            if (isClickNext) {
                // Reset before polling so each tap of Next starts at most one poll. cancel drops
                // any poll left over from an earlier return.
                isClickNext = false;
                mTimer.cancel();
                mTimer.interval(1000, count -> {
                    // Each tick rechecks the SSID, because the phone may join the hotspot a few
                    // seconds after returning. At count 3 with no match, the not-found link and
                    // the manual-confirm row appear and a timeout error is logged.
                    if (matchConnectSSID()) {
                        gotoBindActivity(1);
                    } else if (count == 3) {
                        // 连接超时显示
                        mTvNotFind.setVisibility(View.VISIBLE);
                        mHasConnectWifi.setVisibility(View.VISIBLE);
                        InNetStatUtil.get().setErrorInfoType("AP", "FindDevice_" + mBindVersion, "2");
                    }
                });
            }
        }
    }

    private boolean matchConnectSSID() {
        if (mDeviceInfo == null) {
            return false;
        }
        String ssid = WifiGlobalManager.getInstance().getSSID();
        // A 24-character SSID matches when its characters at indexes 3 to 9 equal the material
        // code. For example, code "ABCDEFG" accepts "xxxABCDEFG" followed by 14 more characters.
        if (mDeviceInfo.getSn().startsWith("***")
                && ssid.length() == 24
                && ssid.substring(3, 10).equals(mDeviceInfo.getMaterialCode())) {
            // The real SSID replaces the placeholder SN and is persisted, so later checks and
            // later steps use the full name.
            mDeviceInfo.setSn(ssid);
            SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
            return true;
        } else {
            // In every other case only an exact, case-sensitive match of SSID and SN counts.
            return ssid.equals(mDeviceInfo.getSn());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manual_connect_a_p;
    }


    /**
     * result goes to setFindDeviceResult: 1 when the SSID matched, 0 when the user confirmed the
     * connection by hand.
     */
    private void gotoBindActivity(int result) {
        // Cancelled first so a pending tick cannot launch BindActivity a second time.
        mTimer.cancel();
        Router.newIntent(this).to(BindActivity.class).launch();
        finish();
        InNetStatUtil.get().mInNetBase.setFindDeviceResult(result);
    }

    @OnClick({R.id.btn_copy, R.id.bt_next, R.id.tv_not_find, R.id.iv_help, R.id.tv_confirm_conn_wifi})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_not_find:
                Router.newIntent(this).to(DeviceResetActivity.class).launch();
                break;
            case R.id.btn_copy:
                copyPassword();
                break;
            case R.id.iv_help:
                Router.newIntent(this).to(ConnectAPHelpActivity.class).launch();
                break;
            case R.id.tv_confirm_conn_wifi:
                gotoBindActivity(0);
                break;
            case R.id.bt_next:
                // Only bind version 2 shows a hotspot password, so only then is it copied before
                // the user leaves for settings.
                if (mBindVersion == 2) {
                    copyPassword();
                }
                judgeShowTip();
                isClickNext = true;
                break;
        }
    }


    private void copyPassword() {
        //复制密码
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //创建ClipData对象
        ClipData clip = ClipData.newPlainText("password", getString(R.string.frig_support_numb));
        //添加ClipData对象到剪切板中
        clipboard.setPrimaryClip(clip);
        showToast("密码已复制");
    }

    /**
     * When the SP_KEY_CONNECT_WIFI_TIPS preference is true, Wi-Fi settings open directly.
     * Otherwise the tips popup opens them from its callback.
     */
    private void judgeShowTip() {
        if (SpUtil.getInstance(this).getBoolean("SP_KEY_CONNECT_WIFI_TIPS", false)) {
            Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiIntent);
        } else {
            ConnectWifiTipsPopupWindow popupWindow = new ConnectWifiTipsPopupWindow(this, () -> {
                Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
            });
            popupWindow.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no tick touches views or launches screens after destruction.
        mTimer.cancel();
    }
}
