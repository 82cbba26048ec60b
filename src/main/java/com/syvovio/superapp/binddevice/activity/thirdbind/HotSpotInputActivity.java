/*
 * Collects a phone hotspot name and password for a device being bound, keeps a history of entered
 * hotspots in shared preferences, then starts either the hotspot (AP) connection or the Bluetooth
 * bind screen, as the stored device info decides. bindEvent registers a receiver that tracks Wi-Fi
 * and Bluetooth on/off state in two flags. When the radio the device needs is off, a dialog
 * fragment offers to switch it on, and a three-tick countdown polls those flags to close the
 * dialog. The saved list is read at start to prefill the last entry and again on password focus to
 * recall the password for the typed name.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.SoftKeyBoardListener;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.InNetStatUtil;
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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotSpotInputActivity extends BaseActivity {
    private static final String TAG = "HotSpotInputActivity";
    @BindView(R.id.cb_show_passwod)
    CheckBox mCbShowPasswod;
    @BindView(R.id.ll_show_password)
    LinearLayout mLlShowPassword;
    @BindView(R.id.cb_password)
    CheckBox mCbPassword;
    @BindView(R.id.et_hotspot_name)
    EditText mEtHotspotName;
    @BindView(R.id.et_hotspot_pwd)
    EditText mEtHotspotPwd;
    @BindView(R.id.iv_5g)
    ImageView mIv5g;
    @BindView(R.id.tv_connect_hint)
    TextView mTvConnectHint;
    @BindView(R.id.view_area)
    View mViewArea;
    /**
     * Created with the activity so the same instance is registered in bindEvent and unregistered
     * in onDestroy.
     */
    private final WifiAndBlueStateReceiver mReceiver = new WifiAndBlueStateReceiver();
    private DeviceInfo mDeviceInfo;
    /**
     * Written only by mReceiver; both flags start false until a broadcast arrives and are read by
     * the checkStateDelay countdown.
     */
    private boolean mWifiOpenState;
    private boolean mBlueToothOpenState;
    private Observable<Long> mInterval;
    /**
     * Holds the running countdown so dismissDialog can stop it once the radio is on; each
     * checkStateDelay call replaces it.
     */
    private Disposable mSubscribe;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_spot_input;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The list is a JSON array in insertion order, and savePassWord moves the most recently
        // used hotspot to the end, so the last element is the one prefilled here.
        String listStr = SharedPref.getInstance().getString("HOT_SPOT_LIST");
        if (!TextUtils.isEmpty(listStr)) {
            List<WifiPwdSaveInfo> wifiPwdSaveInfos = JSON.parseArray(listStr, WifiPwdSaveInfo.class);
            WifiPwdSaveInfo wifiPwdSaveInfo = wifiPwdSaveInfos.get(wifiPwdSaveInfos.size() - 1);
            mEtHotspotName.setText(wifiPwdSaveInfo.getName());
            mEtHotspotPwd.setText(wifiPwdSaveInfo.getPassword());
        }
        loadingComplete();
    }

    @Override
    public void bindEvent() {
        // Registered here and released in onDestroy, so the flags follow radio changes for the
        // whole life of the screen.
        registerBluetoothStatusReceiver();
        // Hiding the 5G image and the spacer view while the keyboard is up leaves room for the
        // input fields; both come back when it closes.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mIv5g.setVisibility(View.GONE);
                mViewArea.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                mIv5g.setVisibility(View.VISIBLE);
                mViewArea.setVisibility(View.VISIBLE);
            }
        });
        // The password starts in plain visible form; a click on the show-password row switches it
        // between visible and masked.
        mEtHotspotPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mEtHotspotPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Scans every character on each edit; when any one falls in the pattern's range,
                // the last character is cut off and the cursor moved to the end. Because setText
                // fires this watcher again, the cut repeats until no character in the text
                // matches, so typing such a character after "abc" leaves "abc".
                char[] chars = s.toString().toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    String str = String.valueOf(chars[i]);
                    Pattern compile = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher matcher = compile.matcher(str);
                    if (matcher.matches()) {
                        mEtHotspotPwd.setText(mEtHotspotPwd.getText().toString().substring(0, mEtHotspotPwd.getText().toString().length() - 1));
                        mEtHotspotPwd.setSelection(mEtHotspotPwd.getText().toString().length());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gaining focus recalls the password saved for the name currently typed and replaces what
        // is in the field; with no saved match the field is left as it is.
        mEtHotspotPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSavedPwd();
                }
            }
        });
        // Flips the checkbox first, then picks the transformation from its new state; the
        // selection is reset to the end so the cursor stays after the last character.
        mLlShowPassword.setOnClickListener(v -> {
            mCbShowPasswod.setChecked(!mCbShowPasswod.isChecked());
            mEtHotspotPwd.setTransformationMethod(mCbShowPasswod.isChecked() ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
            mEtHotspotPwd.setSelection(mEtHotspotPwd.getText().toString().length());
        });
        setInitView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindEvent so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * set view
     */
    private void setInitView() {
        // mDeviceInfo is set here and later read by connectDevice to choose between the hotspot
        // and Bluetooth paths.
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        mTvConnectHint.setText(String.format(Locale.getDefault(), "请输入热点信息，让%s联网", mDeviceInfo.getDy_big_name()));
        // get support wifi
        WifiGlobalManager.getInstance().startScan();
        loadingComplete();
    }

    /**
     * Walks the saved list in stored order and takes the first entry whose name equals the typed
     * name exactly, case included; savePassWord keeps at most one entry per name.
     */
    private void showSavedPwd() {
        String listStr = SharedPref.getInstance().getString("HOT_SPOT_LIST");
        if (!TextUtils.isEmpty(listStr)) {
            List<WifiPwdSaveInfo> wifiPwdSaveInfos = JSON.parseArray(listStr, WifiPwdSaveInfo.class);
            for (WifiPwdSaveInfo wifiPwdSaveInfo : wifiPwdSaveInfos) {
                if (mEtHotspotName.getText().toString().equals(wifiPwdSaveInfo.getName())) {
                    mEtHotspotPwd.setText(wifiPwdSaveInfo.getPassword());
                    break;
                }
            }
        }
    }

    @OnClick(R.id.bt_next)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.bt_next) {
            goToNext();
        }
    }

    /**
     * An empty name stops here with a toast, but an empty password is allowed. History and router
     * info are saved before connectDevice, so they are stored even when the connection then waits
     * for a radio to be switched on.
     */
    private void goToNext() {
        if (TextUtils.isEmpty(mEtHotspotName.getText().toString())) {
            showToast("请输入手机热点名称");
            return;
        }
        //保存热点信息到本地，方便下次快速连接
        savePassWord();
        //保存热点信息到SP
        saveHotSpotInfo();
        connectDevice();
    }

    /**
     * Only sets flags and logs, except that Bluetooth reaching STATE_ON also starts a BLE scan.
     * The transitional states ENABLING and TURNING_ON already count as open, and Wi-Fi UNKNOWN
     * counts as closed.
     */
    private class WifiAndBlueStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            HmLogUtil.d(TAG, "onReceive: WIFI_STATE_DISABLED");
                            mWifiOpenState = false;
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            HmLogUtil.d(TAG, "onReceive: WIFI_STATE_DISABLING");
                            mWifiOpenState = false;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            HmLogUtil.d(TAG, "onReceive: WIFI_STATE_ENABLING");
                            mWifiOpenState = true;
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            HmLogUtil.d(TAG, "onReceive: WIFI_STATE_ENABLED");
                            mWifiOpenState = true;
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            HmLogUtil.d(TAG, "onReceive: WIFI_STATE_UNKNOWN");
                            mWifiOpenState = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // ERROR as the default sends a missing extra to the default branch, leaving
                    // the flag unchanged.
                    int blueToothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (blueToothStatus) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            HmLogUtil.d(TAG, "onReceive: STATE_TURNING_ON");
                            mBlueToothOpenState = true;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            HmLogUtil.d(TAG, "onReceive: STATE_ON");
                            BleManagerUtils.getInstance().startScan();
                            mBlueToothOpenState = true;
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            HmLogUtil.d(TAG, "onReceive: STATE_TURNING_OFF");
                            mBlueToothOpenState = false;
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            HmLogUtil.d(TAG, "onReceive: STATE_OFF");
                            mBlueToothOpenState = false;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * open wifi
     */
    private void openWifi(OpenBluetoothWifiFragment fragment) {
        // fall back to the system Wi-Fi settings if it cannot be switched on directly
        boolean openWifi = WifiGlobalManager.getInstance().openWifi();
        // Only a successful request starts the countdown poll; the settings path closes the tip
        // dialog without waiting for the state to change.
        if (!openWifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            fragment.dismiss();
        } else {
            checkStateDelay("TYPE_WIFI", fragment);
        }
    }

    /**
     * dismiss dialog
     *
     * @param fragment
     */
    private void dismissDialog(OpenBluetoothWifiFragment fragment) {
        // Disposing stops the remaining ticks, so doOnComplete does not run and the loading dialog
        // has to be closed here.
        mSubscribe.dispose();
        fragment.dismiss();
        dissmissLoadingDialog();
    }

    /**
     * 延迟检测wifi或蓝牙是否打开
     */
    private void checkStateDelay(String type, OpenBluetoothWifiFragment fragment) {
        // Emits once a second; take(3) limits the check to three ticks, and the map turns ticks 0,
        // 1, 2 into 3, 2, 1, a value the subscriber does not read.
        mInterval = Observable.interval(1, TimeUnit.SECONDS);
        mSubscribe = mInterval.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).take(3)
                .map(aLong -> 3 - aLong)
                .doOnSubscribe(disposable ->
                        showLoadingDialog(type.equals("TYPE_WIFI") ? "Wi-Fi状态检测中..."
                                : "蓝牙状态检测中..."))
                .doOnComplete(this::dissmissLoadingDialog)
                .subscribe(aLong -> {
                    // Each tick reads the flag set by mReceiver; once it is true the tip fragment
                    // is closed and the countdown disposed. If the flag stays false through all
                    // three ticks, doOnComplete only hides the loading dialog and the tip fragment
                    // stays open.
                    if (type.equals("TYPE_WIFI")) {
                        if (mWifiOpenState) {
                            dismissDialog(fragment);
                        }
                    } else if (type.equals("TYPE_BLUETOOTH")) {
                        if (mBlueToothOpenState) {
                            dismissDialog(fragment);
                        }
                    }
                }, throwable -> HmLogUtil.d(TAG, "checkStateDelay: 连接设备的AP热点出现异常：" + throwable.getMessage()));
    }

    /**
     * show open tip
     *
     * @param type wifi or blue
     */
    private void showOpenTip(String type) {
        // The type is passed in the fragment arguments under TYPE and also captured by the
        // callback, which decides what a confirm does; cancel only closes the fragment.
        OpenBluetoothWifiFragment fragment = new OpenBluetoothWifiFragment();
        Bundle bundle = new Bundle();
        fragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                switch (type) {
                    case "TYPE_WIFI":
                        openWifi(fragment);
                        break;
                    case "TYPE_BLUETOOTH":
                        // Asks for Bluetooth to be switched on, then polls mBlueToothOpenState,
                        // which mReceiver sets as soon as the adapter reports TURNING_ON or ON.
                        BleManagerUtils.getInstance().enableBle();
                        checkStateDelay("TYPE_BLUETOOTH", fragment);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancle() {
                fragment.dismiss();
            }
        });
        bundle.putString("TYPE", type);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "show");
    }

    private void registerBluetoothStatusReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
    }

    /**
     * connect device
     */
    private void connectDevice() {
        // Hotspot (AP) devices need Wi-Fi, all others need Bluetooth. If that radio is off, the
        // tip dialog is shown and this returns, so the user has to press next again once the radio
        // is on.
        if (mDeviceInfo.isUseApConnect()) {//wifi
            if (!WifiGlobalManager.getInstance().isEnable()) {
                showOpenTip("TYPE_WIFI");
                return;
            }
        } else {//蓝牙
            if (!BleManager.getInstance().isBlueEnable()) {
                showOpenTip("TYPE_BLUETOOTH");
                return;
            }
        }
        if (mDeviceInfo.isUseApConnect()) {//使用热点连接
            // Marks the progress step before handing the device serial, its new-network flag and
            // this activity to connectDevHot.
            InNetStatUtil.get().setStepRouterInfo("FindDevice_3");
            WifiGlobalManager.getInstance().connectDevHot(mDeviceInfo.getSn(), mDeviceInfo.getIs_new_network(), this, mStartTime);
        } else {
            // The Bluetooth path opens BindActivity and closes this screen.
            Router.newIntent(this).to(BindActivity.class).launch();
            finish();
        }
    }

    /**
     * save hot spot info
     */
    private void saveHotSpotInfo() {
        // Records that hotspot mode was chosen and passes the typed name and password on as the
        // router info, with a fixed address string.
        SharedPref.getInstance().putBoolean("THIRD_BIND_SELECT_USE_HOTSPOT", true);
        InNetStatUtil.get().setWifiRouterInfo(mEtHotspotName.getText().toString(), mEtHotspotPwd.getText().toString(),
                "00:00:00:00:00:00");
    }

    /**
     * save pass word
     */
    private void savePassWord() {

        //保存热点密码
        List<WifiPwdSaveInfo> wifiPwdSaveInfos;

        // Any entry with the same name is removed and the new one appended, so each name appears
        // once and the latest sits last, where initData reads it. The loop breaks right after
        // remove, so iteration does not go on over the changed list.
        String listStr = SharedPref.getInstance().getString("HOT_SPOT_LIST");
        if (!TextUtils.isEmpty(listStr)) {
            wifiPwdSaveInfos = JSON.parseArray(listStr, WifiPwdSaveInfo.class);
            for (WifiPwdSaveInfo wifiPwdSaveInfo : wifiPwdSaveInfos) {
                if (mEtHotspotName.getText().toString().equals(wifiPwdSaveInfo.getName())) {
                    wifiPwdSaveInfos.remove(wifiPwdSaveInfo);
                    break;
                }
            }
        } else {
            wifiPwdSaveInfos = new ArrayList<>();
        }
        // With the cb_password box unchecked the entry is stored with an empty password, and
        // showSavedPwd will later fill the field with that empty value.
        String pwd = mCbPassword.isChecked() ? mEtHotspotPwd.getText().toString() : "";
        wifiPwdSaveInfos.add(new WifiPwdSaveInfo(mEtHotspotName.getText().toString(), pwd));
        SharedPref.getInstance().putString("HOT_SPOT_LIST", JSON.toJSONString(wifiPwdSaveInfos));
    }
}
