/*
 * Lets the user pick the home Wi-Fi network and password for a device being bound, then starts
 * network setup by the device's hotspot (AP) or by Bluetooth. On entry it either replays the last
 * Wi-Fi choice after a retry or checks location permission and shows the phone's current network.
 * showStateTip makes sure GPS and the radio the device needs (Wi-Fi or Bluetooth) are on, showing
 * a tip dialog if not. A broadcast receiver and a one-second polling loop both keep mWifiOpenState
 * and mBlueToothOpenState current and close the matching tip dialog. On Next, the choice is saved,
 * setReallyBindType picks AP or BLE, and goToNextStep sends the flow to the matching screen.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.WifiListFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.WifiInfoItem;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.view.Wifi5GConfirmDialog;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.KeyBorderUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * @Desc 输入家庭wifi密码
 */
public class ConnectFamilyWifiActivity extends BaseActivity {
    private static final String TAG = "ConnectFamilyWifiActivity";
    /**
     * Used as the request code for both the Wi-Fi settings and the location settings screens;
     * onActivityResult ignores it and re-runs showStateTip for any result.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 0x22b8;

    @BindView(R.id.cl_content)
    ConstraintLayout mContentView;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.cl_wifi_info)
    ConstraintLayout mClWifiInfo;
    @BindView(R.id.ll_savepwd)
    LinearLayout mLlSavepwd;
    @BindView(R.id.ll_no_conn_wifi)
    LinearLayout mLlNoConnWifi;
    @BindView(R.id.tv_connect_hint)
    TextView mTvConnectHint;
    @BindView(R.id.tv_wifiname)
    TextView mTvWifiname;
    @BindView(R.id.cb_password)
    CheckBox mCbPassword;
    @BindView(R.id.ll_show_password)
    LinearLayout mLlShowPassword;
    @BindView(R.id.tv_has_blank)
    TextView mTvHasBlank;
    @BindView(R.id.cb_show_passwod)
    CheckBox mCbShowPasswod;
    @BindView(R.id.tv_low_sign)
    TextView mTvLowSign;
    @BindView(R.id.tv_wifi_5g)
    TextView mTv5GWifi;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.bt_next)
    TextView mTvNext;
    @BindView(R.id.ll_pwd)
    LinearLayout mLlPwd;
    @BindView(R.id.tv_nopwd)
    TextView mTvNopwd;
    @BindView(R.id.iv_wifi)
    ImageView mIvWifi;

    /**
     * Registered in bindEvent and unregistered in onDestroy, so each activity instance owns
     * exactly one registration.
     */
    private WifiAndBlueStateReceiver mReceiver = new WifiAndBlueStateReceiver();
    /**
     * Cached radio states, set in bindEvent and updated by the receiver; the state-tip checks
     * treat a radio as on if either this flag or the live manager query says so.
     */
    private boolean mWifiOpenState = false;
    private boolean mBlueToothOpenState = false;
    private int mDeviceBindType;
    private DeviceInfo mDeviceInfo;
    /**
     * Set to true when the chosen network has no encryption, and then the password area is hidden.
     */
    private boolean mIsOpenWifi; //是否开放wifi
    /**
     * Holds the running checkStateDelay poll so reCheck can stop it as soon as the radio is seen
     * on.
     */
    private Disposable mSubscribe;
    /**
     * Router MAC of the chosen network; it is passed to InNetStatUtil with the SSID and password,
     * and stays null if no network was ever chosen or detected.
     */
    private String mSelectRouterMac;
    /**
     * The tip dialog shown last; it is shown with the type string as its tag, so the receiver can
     * close it only when the tag matches.
     */
    private OpenBluetoothWifiFragment mShowBleOrWifiFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_family_wifi;
    }

    @Override
    public void initData(Bundle mSavedInstanceState) {
        // 是否使用新Wi-Fi重试后自动跳转配网页面
        if (WifiGlobalManager.getInstance().isRetryWithNewWifi()) {
            WifiGlobalManager.getInstance().setRetryWithNewWifi(false);
            if (mTvWifiname != null) {
                // The 500 ms delay and the finishing/destroyed check keep the auto-advance from
                // touching views of an activity that is already going away.
                mTvWifiname.postDelayed(() -> {
                    try {
                        if (isFinishing() || isDestroyed()) return;

                        String lastSsid = InNetStatUtil.get().mWifiInfo.getSsid();
                        String lastPwd = InNetStatUtil.get().mWifiInfo.getPwd();
                        mSelectRouterMac = InNetStatUtil.get().mWifiInfo.getMac();
                        // Read before onNextClick because saveSelectWifiInfo resets this flag to
                        // false; it is written back afterwards so the retry keeps the earlier
                        // hotspot choice.
                        boolean useHotSpot = SharedPref.getInstance().getBoolean("THIRD_BIND_SELECT_USE_HOTSPOT");
                        mTvWifiname.setText(lastSsid);
                        mEtPassword.setText(lastPwd);
                        onNextClick();
                        // 重试时保留上次选择的热点
                        SharedPref.getInstance().putBoolean("THIRD_BIND_SELECT_USE_HOTSPOT", useHotSpot);
                    } catch (Exception e) {
                        HmLogUtil.e(TAG, e, "重试后自动跳转配网界面失败");
                    }

                }, 500);
            }
        } else {
            // 检测GPS权限，不自动弹WiFi列表
            checkGpsPermission(true);
        }
        showStateTip();
        setBackCallBack(v -> onBackClick());
    }

    private void onBackClick() {
        // Records the page with its start time for the statistics helper, then goes back to the
        // add-device page for the device's bind type, or 0 when no device info is loaded.
        InNetStatUtil.get().setPageRouterInfo("InputWifi_3", mStartTime);
        ActivityUtils.goBackAddPage(mDeviceInfo == null ? 0 : mDeviceInfo.getBindType());
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * 检测GPS权限
     */
    private void checkGpsPermission(boolean justShowName) {
        // 检查定位权限
        PermissionUtil.requestPermission(ConnectFamilyWifiActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, (granted, shouldShowRationale) -> {
            HmLogUtil.d(TAG, "checkGpsPermission 检查定位权限 granted:" + granted + ", shouldShowRationale:" + shouldShowRationale);
            if (granted) {
                if (justShowName) {
                    showWifiName();
                } else {
                    // 加载wifi列表
                    showWiFiListDialog();
                }
            } else {
                // On denial a permission tip is shown whose confirm opens the app settings page
                // and whose cancel closes this screen.
                ArrayList<String> hintText = new ArrayList<>();
                hintText.add("申请示例家园“定位”权限");
                hintText.add("请开启示例家园“定位”权限，用于发现附近设备、获取Wi-Fi列表等功能");
                OpenBluetoothWifiFragment permissionFragment = new OpenBluetoothWifiFragment();
                Bundle bundle = new Bundle();
                permissionFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
                    @Override
                    public void onClick() {
                        permissionFragment.dismiss();
                        Kits.Permission.openAppPermissionSetting(ConnectFamilyWifiActivity.this);
                    }

                    @Override
                    public void onCancle() {
                        finish();
                    }
                });


                bundle.putString("TYPE", "TYPE_PERMISSION");
                bundle.putStringArrayList("HINT_TEXT", hintText);
                permissionFragment.setArguments(bundle);

                permissionFragment.show(getSupportFragmentManager(), "show");
            }
        });
    }

    @Override
    public void bindEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);
        // Radio states are read once here; after this only the receiver and checkStateDelay change
        // them.
        mWifiOpenState = WifiGlobalManager.getInstance().isEnable();
        mBlueToothOpenState = BleManager.getInstance().isBlueEnable();
        //wifi密码框输入效果
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mLlShowPassword.setOnClickListener(view -> {
            mCbShowPasswod.setChecked(!mCbShowPasswod.isChecked());
            mEtPassword.setTransformationMethod(mCbShowPasswod.isChecked() ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()); // 第二个方法用于隐藏 password
            // Resetting the selection keeps the cursor at the end, because changing the
            // transformation method moves it.
            mEtPassword.setSelection(mEtPassword.getText().toString().length());
        });
        //wifi密码输入框实时监听输入
        mEtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns while the password holds any space character; the text itself is not
                // changed.
                mTvHasBlank.setVisibility(s.toString().contains(" ") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        setInitView();
        changeViewVisibility();
        // When the keyboard opens, bottom padding equal to its height and a scroll after 100 ms
        // keep the input fields above it; closing the keyboard removes the padding.
        KeyBorderUtil.setKeyBorderChangeListener((isShow, height) -> {
            if (isShow) {
                mContentView.setPadding(0, 0, 0, height);
                mContentView.postDelayed(() -> mScrollView.smoothScrollTo(0, height, 300), 100);
            } else {
                mContentView.setPadding(0, 0, 0, 0);
            }
        });
    }

    private void changeViewVisibility() {
        // Wi-Fi on shows the network card and Next button; Wi-Fi off shows only the prompt to
        // connect to Wi-Fi.
        mClWifiInfo.setVisibility(mWifiOpenState ? View.VISIBLE : View.GONE);
        mTvNext.setVisibility(mWifiOpenState ? View.VISIBLE : View.GONE);
        mLlNoConnWifi.setVisibility(mWifiOpenState ? View.GONE : View.VISIBLE);
    }

    private void setInitView() {
        // The device info comes from shared preferences, so an earlier screen must have stored it
        // there before this one opens.
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        mTvConnectHint.setText(String.format(Locale.getDefault(), "请选择家庭Wi-Fi，让%s联网", mDeviceInfo.getDy_big_name()));
        // The configuration sequence must be a numeric string; parseInt throws
        // NumberFormatException otherwise. 1 means Wi-Fi, 2 means either radio, 3 means Bluetooth
        // only.
        mDeviceBindType = Integer.parseInt(mDeviceInfo.getConfigNetworkSeq());
        loadingComplete();
    }

    private void showWifiName() {
        WifiGlobalManager.getInstance().startTimerScan();
        String ssid = WifiGlobalManager.getInstance().getSSID();
        WifiInfo mWifiInfo = WifiGlobalManager.getInstance().getWifiManager().getConnectionInfo();
        if (mWifiInfo != null) {
            // If the phone is joined to the device's own hotspot (SSID equals the device serial
            // number) or to a 5 GHz network, that network can't be used, so the fields are
            // cleared, the list opens and error code "1" is recorded.
            if (ssid.equals(mDeviceInfo.getSn()) || WifiGlobalManager.getInstance().isWifi5G()) {
                mTvWifiname.setText("");
                mEtPassword.setText("");
                showWiFiListDialog();
                InNetStatUtil.get().setErrorInfo("InputWifi_3", "1");
                return;
            }

            if (!TextUtils.isEmpty(ssid) && !ssid.equals(mDeviceInfo.getSn())) {
                // Only a usable 2.4 GHz network gets here, so its 2.4 GHz router MAC is looked up
                // from the scan results by SSID.
                mSelectRouterMac = WifiGlobalManager.getInstance().get24gMac(ssid);
                mTvWifiname.setText(ssid);
                if (WifiGlobalManager.getInstance().isCurWifiOpen()) {
                    //开放wifi
                    hidePwdArea(true);
                    mIsOpenWifi = true;
                }
                showSavedPwd();
                // An offline network is still kept as the choice; only error code "2" is recorded
                // for statistics.
                if (!WifiGlobalManager.getInstance().isNetworkOnline()) {
                    InNetStatUtil.get().setErrorInfo("InputWifi_3", "2");
                }
            }
        }
    }

    private void hidePwdArea(boolean open) {
        // open=true shows the no-password label and hides both the password field and the
        // save-password row; false does the reverse.
        mTvNopwd.setVisibility(open ? View.VISIBLE : View.GONE);
        mLlPwd.setVisibility(open ? View.GONE : View.VISIBLE);
        mLlSavepwd.setVisibility(open ? View.GONE : View.VISIBLE);
    }

    /**
     * 展示已保存的密码
     */
    private void showSavedPwd() {
        // Looks up a saved password by the SSID now shown, so mTvWifiname must be set before this
        // call; a missing entry gives an empty field.
        String pwd = WifiGlobalManager.getInstance().getSavedWifiPwd(mTvWifiname.getText().toString(), null);
        if (pwd == null) {
            pwd = "";
        }

        mEtPassword.setText(pwd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after returning from any settings screen, since the user may have turned GPS or a
        // radio on or off there.
        showStateTip();
    }

    /**
     * 展示当前配网所需要的状态(配置gps wifi 蓝牙)
     *
     */
    private void showStateTip() {
        // 判断gps开关是否打开
        if (showGpsStateTip())
            return;

        if (mDeviceBindType == 1) {
            // 1:wifi
            showWifiStateTip();
        } else if (mDeviceBindType == 3) {
            // 3 ： ble  ，3级设备没有蓝牙就配置不了
            showBleStateTip();
        } else {
            // 2级设备，有些能用蓝牙，有些用不了，需要根据验证结果来确定
            if (Objects.equals("FIND_AUTO_WIFI", mDeviceInfo.getFindWay())) {
                showWifiStateTip();
            } else {
                showBleStateTip();
            }
        }
    }

    private boolean showBleStateTip() {
        // Returns true only when both the live query and the cached flag say off, in which case a
        // dialog was shown and callers must stop their current flow.
        if (!BleManager.getInstance().isBlueEnable() && !mBlueToothOpenState) {
            showOpenTipFragment("TYPE_BLUETOOTH", true);
            return true;
        }
        return false;
    }


    private boolean showWifiStateTip() {
        if (!WifiGlobalManager.getInstance().isEnable() && !mWifiOpenState) {
            showOpenTipFragment("TYPE_WIFI", true);
            return true;
        }
        return false;
    }

    /**
     * 展示当前是否GPS 打开，若gps没有打开，则直接弹出gps弹窗
     */
    private boolean showGpsStateTip() {
        if (!PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication())) {
            showOpenTipFragment("TYPE_GPS", true);
            return true;
        }
        return false;
    }

    /**
     * 展示蓝牙、wifi、gps提示弹窗
     *
     * @param type          蓝牙、wifi、gps
     * @param resetBleScan  状态恢复后是否重新检测
     */
    private void showOpenTipFragment(String type, boolean resetBleScan) {
        // A new fragment is made each call and replaces the tracked one, so only the most recent
        // tip can be closed by dismissBleOrWifiFragment.
        mShowBleOrWifiFragment = new OpenBluetoothWifiFragment();
        Bundle bundle = new Bundle();

        mShowBleOrWifiFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                switch (type) {
                    case "TYPE_WIFI":
                        // If the app can turn Wi-Fi on itself, the dialog stays up while
                        // checkStateDelay polls; otherwise the system Wi-Fi settings open and the
                        // dialog closes.
                        if (WifiGlobalManager.getInstance().openWifi()) {
                            checkStateDelay(type, resetBleScan);
                        } else {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_OPEN_GPS);
                            mShowBleOrWifiFragment.dismiss();
                        }
                        break;
                    case "TYPE_BLUETOOTH":
                        // Enabling Bluetooth is followed by up to ten one-second checks, because
                        // the adapter can take a while to report on.
                        BleManagerUtils.getInstance().enableBle();
                        checkStateDelay(type, resetBleScan);
                        break;
                    case "TYPE_GPS":
                        // GPS can't be turned on from the app, so the location settings open and
                        // showStateTip runs again in onActivityResult.
                        mShowBleOrWifiFragment.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                        break;
                }
            }

            @Override
            public void onCancle() {
                // 2级设备非蓝牙自动发现时，取消蓝牙弹窗后重新检测状态，不退出配网界面
                if (2 == mDeviceBindType && type.equals("TYPE_BLUETOOTH")
                        && !"FIND_AUTO_BLE".equals(mDeviceInfo.getFindWay())) {
                    showStateTip();
                } else {
                    onBackClick();
                }
            }

        });


        bundle.putString("TYPE", type);
        // Type-3 devices can only be set up over Bluetooth, so the dialog is told the radio is
        // required.
        bundle.putBoolean("TYPE_BLUETOOTH_FORCE", mDeviceBindType == 3);
        mShowBleOrWifiFragment.setArguments(bundle);

        // The type string is the fragment tag that dismissBleOrWifiFragment(String) compares
        // against.
        mShowBleOrWifiFragment.show(getSupportFragmentManager(), type);
    }

    @OnClick({R.id.tv_conn_wifi,
            R.id.tv_switch_wifi,
            R.id.bt_next,
            R.id.tv_use_hotspot,
            R.id.tv_5G_help})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.tv_conn_wifi:
                PhoneDeviceUtil.openWifi(this);
                break;
            case R.id.tv_switch_wifi:
                HmLogUtil.d(TAG, "点击WiFi列表");
                // The list needs scan results, so it is blocked with a toast while the Wi-Fi
                // switch is off.
                if (!PhoneDeviceUtil.isWifiSwitchOpen(this)) {
                    ToastUtils.show("请先打开WiFi开关");
                    return;
                }
                // 权限判断
                checkGpsPermission(false);
                break;
            case R.id.bt_next://点击下一步
                onNextClick();
                break;
            case R.id.tv_use_hotspot:
                toHotSpotActivity();
                break;
            case R.id.tv_5G_help:
                // 2.4G/5G网络帮助页面
                InNetStatUtil.get().setPageRouterInfo("InputWifi_3", mStartTime);
                Router.newIntent(this)
                        .to(CommonTipActivity.class)
                        .launch();
                break;
        }
    }

    /**
     * 跳到热点页面
     */
    private void toHotSpotActivity() {
        // The AP/BLE choice is stored before leaving so the hotspot screen reads the updated
        // device info.
        setReallyBindType();

        // 统计信息
        InNetStatUtil.get().setPageRouterInfo("InputWifi_3", mStartTime);
        Router.newIntent(this).to(HotSpotInputActivity.class).launch();
    }

    /**
     * Wi-Fi列表弹窗
     */
    private void showWiFiListDialog() {
        if (!PhoneDeviceUtil.isWifiSwitchOpen(this)) {
            HmLogUtil.d(TAG, "showWiFiListDialog 请先打开WiFi开关");
            return;
        }

        // The device serial number is passed so the list can tell the device's own hotspot apart
        // from home networks.
        WifiListFragment wifiListFragment = new WifiListFragment(mDeviceInfo.getSn());
        wifiListFragment.setCallBack(new WifiListFragment.CallBack() {

            @Override
            public void onItemClick(WifiInfoItem item) {
                // A 5 GHz pick goes through a confirmation dialog first; a 2.4 GHz pick is applied
                // right away.
                if (item.is5G()) {
                    show5GConfirmDialog(item);
                } else {
                    // Signal levels below 3 show the weak-signal hint; for example a level of 2
                    // shows it and a level of 3 hides it.
                    if (item.getWifiSign() < 3) {
                        mTvLowSign.setVisibility(View.VISIBLE);
                        mTv5GWifi.setVisibility(View.GONE);
                    } else {
                        mTvLowSign.setVisibility(View.GONE);
                        mTv5GWifi.setVisibility(View.GONE);
                    }
                    mTvWifiname.setHint("");
                    mTvWifiname.setText(item.getName());

                    mSelectRouterMac = item.getMac();
                    // An unencrypted network counts as open, so the password field is cleared
                    // rather than filled from the saved passwords.
                    mIsOpenWifi = !item.isEncryption();

                    hidePwdArea(mIsOpenWifi);
                    if (mIsOpenWifi) {//不需要密码
                        mEtPassword.setText("");
                    } else {//需要密码
                        showSavedPwd();
                    }
                }
            }

            @Override
            public void onHotSpotClcik() {
                //展示热点连接页面
                toHotSpotActivity();
            }
        });

        HmLogUtil.d(TAG, "showWiFiListDialog");
        wifiListFragment.show(getSupportFragmentManager(), "show");
    }

    /**
     * 2.4G和5G wifi选择确认弹窗
     *
     * @param wifiRouterInfo info
     */
    private void show5GConfirmDialog(WifiInfoItem wifiRouterInfo) {
        Wifi5GConfirmDialog wifi5GConfirmDialog = new Wifi5GConfirmDialog(this);
        wifi5GConfirmDialog.setBtnOnClickListener(isYes -> {
            if (isYes) {
                mTvWifiname.setHint("");
                mTvWifiname.setText(wifiRouterInfo.getName());
                mSelectRouterMac = wifiRouterInfo.getMac();
                mIsOpenWifi = !wifiRouterInfo.isEncryption();
                hidePwdArea(mIsOpenWifi);
                if (mIsOpenWifi) {
                    //不需要密码
                    mEtPassword.setText("");
                } else {
                    //需要密码
                    showSavedPwd();
                }

                // After the user confirms the 5 GHz choice, the 5G warning stays on screen instead
                // of the weak-signal hint.
                mTv5GWifi.setVisibility(View.VISIBLE);
                mTvLowSign.setVisibility(View.GONE);
            }
        });
        wifi5GConfirmDialog.show();
    }

    /**
     * 设置开始配网的类型
     */
    private void setReallyBindType() {
        // Each bind type maps to a transport: 1 uses AP, 3 uses BLE, and 2 uses AP only when
        // BleManagerUtils has no Bluetooth signal for this serial number.
        switch (mDeviceBindType) {
            case 1:
                // 根据实际普通设备配网方式设置
                mDeviceInfo.setUseApConnect(true);
                break;
            case 2:
                mDeviceInfo.setUseApConnect(BleManagerUtils.getInstance().isNoBleRssi(mDeviceInfo.getSn()));
                break;
            case 3:
                mDeviceInfo.setUseApConnect(false);
                break;
        }

        // 配对类型为1时强制使用AP配网
        if (mDeviceInfo.getNetPairType() == 1) {
            mDeviceInfo.setUseApConnect(true);
        }

        // The choice is persisted because the next screens read the device info from shared
        // preferences, not from this field.
        SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
    }

    private long lastClickTime = 0; // 记录上次点击的时间

    private void onNextClick() {
        long currentTimeMillis = System.currentTimeMillis();
        // Clicks less than 1000 ms after the last accepted one are ignored. Example: an accepted
        // click at 5000 ms makes one at 5600 ms show a toast; lastClickTime stays at 5000, so one
        // at 6100 ms goes through.
        if (currentTimeMillis - lastClickTime < 1000) {
            showToast("操作太快啦");
            return;
        }
        lastClickTime = currentTimeMillis;

        if (TextUtils.isEmpty(mTvWifiname.getText().toString())) {
            showToast(String.format(Locale.getDefault(), "请选择%s要连接的Wi-Fi", mDeviceInfo.getDy_big_name()));
            return;
        }

        // 点击下一步就表示输入密码完成，此时设置标志位表示不是热点的
        InNetStatUtil.get().mInNetBase.setWifiChannel(false);

        ContentValues values = new ContentValues();
        // Saves the save-password checkbox state and the SSID/password pair together in one write.
        values.put("sp_key_save_wifi_pwd", mCbPassword.isChecked());
        values.put("sp_key_wifi_ssid", mTvWifiname.getText().toString());
        values.put("sp_key_wifi_pwd", mEtPassword.getText().toString());
        SpUtil.getInstance(this).putValues(values);

        //保存选择wifi的信息
        saveSelectWifiInfo();
        goToNextStep();
    }

    /**
     * 保存用户选择的wifi密码信息
     */
    private void saveSelectWifiInfo() {
        String ssid = mTvWifiname.getText().toString();
        // Choosing Next means a home network was used, so the hotspot flag is reset; the retry
        // path in initData restores it afterwards.
        SharedPref.getInstance().putBoolean("THIRD_BIND_SELECT_USE_HOTSPOT", false); // 清空选择热点标志位
        InNetStatUtil.get().setWifiRouterInfo(ssid, mEtPassword.getText().toString(), mSelectRouterMac);
    }

    private void goToNextStep() {
        // The transport is decided before the radio check, because AP setup needs Wi-Fi on and BLE
        // setup needs Bluetooth on.
        setReallyBindType();

        HmLogUtil.d(TAG, "goToNextStep isUseApConnect:" + mDeviceInfo.isUseApConnect());
        if (mDeviceInfo.isUseApConnect()) {//选ap
            // 1代表wifi,弹出wifi开关弹窗
            if (showWifiStateTip())
                return;
        } else {// 选ble
            //2代表ble，弹出ble开关弹窗
            if (showBleStateTip())
                return;
        }

        if (mDeviceInfo.isUseApConnect()) {
            InNetStatUtil.get().setStepRouterInfo("FindDevice_3");
            // When this platform check is true, the device hotspot isn't joined automatically; the
            // manual AP screen opens and setup is recorded as not finding the device.
            if (AppUtil.isRealHarmonyOS()) {
                Router.newIntent(this)
                        .to(ManualConnectAPActivity.class)
                        .launch();
                // The statistics step number is is_new_network plus one; for example "2" gives
                // "InputWifi_3" and "FindDevice_3". A non-numeric value throws
                // NumberFormatException.
                int type = Integer.parseInt(mDeviceInfo.getIs_new_network());
                InNetStatUtil.get().setPageRouterInfo("InputWifi_" + (type + 1), mStartTime);
                InNetStatUtil.get().setErrorInfoType("AP","FindDevice_" + (type + 1), "1");
                InNetStatUtil.get().mInNetBase.setFindDeviceResult(0);
                // The toast is delayed 500 ms so it appears after the manual-connect screen has
                // opened.
                myHandler.postDelayed(() -> ToastUtils.show("该手机暂不支持自动连接设备热点，请根据提示进行操作"), 500);
            } else {
                // 核心——开始配网：连接AP
                WifiGlobalManager.getInstance().connectDevHot(mDeviceInfo.getSn(), mDeviceInfo.getIs_new_network(), this, mStartTime);
            }
        } else {//选ble
            // 统计内容
            InNetStatUtil.get().setPageRouterInfo("InputWifi_3", mStartTime);
            Router.newIntent(this)
                    .to(BindActivity.class)
                    .launch();
            // The BLE path closes this screen; the AP path leaves it open for
            // WifiGlobalManager.connectDevHot to drive.
            finish();
        }
    }

    /**
     * 延时检测Wi-Fi，可能会有系统A->Wi-Fi->系统B 这样会频繁的切换状态，这样可为状态值稳定加个buff
     *
     */
    private void checkStateDelay(final String type, boolean resetBTScan) {
        // Bluetooth gets 10 one-second checks and Wi-Fi 3; the first check runs one second after
        // subscribing.
        int sendCount = type.equals("TYPE_BLUETOOTH") ? 10 : 3;//发送次数---10 :3
        mSubscribe = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .take(sendCount)
                .map(aLong -> sendCount - aLong)
                .doOnSubscribe(disposable -> {
                    showLoadingDialog(type.equals("TYPE_WIFI") ? "Wi-Fi状态检测中..." : "蓝牙状态检测中...");
                })
                .doOnComplete(this::dissmissLoadingDialog).subscribe(aLong -> {
                    if (type.equals("TYPE_WIFI")) {
                        // The cached flag is checked too, so a state already reported by the
                        // receiver ends the polling at the next tick.
                        if (mWifiOpenState || WifiGlobalManager.getInstance().isEnable()) {
                            reCheck(resetBTScan);
                        }
                    } else if (type.equals("TYPE_BLUETOOTH")) {
                        if (mBlueToothOpenState || BleManager.getInstance().isBlueEnable()) {
                            reCheck(resetBTScan);
                        }
                    }
                }, throwable -> HmLogUtil.d(TAG, "checkStateDelay: 连接设备的AP热点出现异常: " + throwable.getMessage()));

    }

    /**
     * 重新检测
     */
    private void reCheck(boolean resetBTScan) {
        // Stops further ticks, so reCheck and showStateTip run at most once per successful poll.
        mSubscribe.dispose();
        dismissBleOrWifiFragment();
        dissmissLoadingDialog();
        if (resetBTScan) {
            showStateTip();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindEvent; the keyboard listener is removed here as well.
        unregisterReceiver(mReceiver);
        KeyBorderUtil.removeKeyBorderChangeListener(this);
        super.onDestroy();
    }

    private class WifiAndBlueStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so that case
                // falls into the off branch.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        // Wi-Fi still turning on already shows the network card, but the tip
                        // dialog waits until it is fully enabled.
                        mWifiOpenState = true;
                        changeViewVisibility();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED://wifi打开
                        // A fresh scan starts once Wi-Fi is fully on, so the network list and the
                        // 2.4 GHz MAC lookup have current data.
                        WifiGlobalManager.getInstance().startScan();//扫描wifi
                        dismissBleOrWifiFragment("TYPE_WIFI");
                        mWifiOpenState = true;
                        changeViewVisibility();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_DISABLING:
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        mWifiOpenState = false;//wifi关闭
                        changeViewVisibility();
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to Integer.MIN_VALUE, which matches no case and leaves
                // the flag as it was; Bluetooth changes don't alter the Wi-Fi views.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        mBlueToothOpenState = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // Turning on already counts as on here, unlike Wi-Fi, and closes the
                        // Bluetooth tip at once.
                        dismissBleOrWifiFragment("TYPE_BLUETOOTH");
                        mBlueToothOpenState = true;
                        break;
                }
            }
        }
    }

    /**
     * 关闭指定类型的提示弹窗
     */
    private void dismissBleOrWifiFragment(String type) {
        // Closes only when the tracked dialog has this type as its tag, so a Wi-Fi broadcast never
        // closes a GPS or Bluetooth tip.
        if (mShowBleOrWifiFragment != null && type.equals(mShowBleOrWifiFragment.getTag())) {
            dismissBleOrWifiFragment();
        }
    }

    private void dismissBleOrWifiFragment() {
        // Skipped while finishing or destroyed, and only a dialog that is actually showing is
        // dismissed, since the broadcast or poll can arrive at any time.
        if (!isFinishing() && !isDestroyed()) {
            if (mShowBleOrWifiFragment != null && mShowBleOrWifiFragment.getDialog() != null && mShowBleOrWifiFragment.getDialog().isShowing()) {
                mShowBleOrWifiFragment.dismiss();
            }
        }
    }
}
