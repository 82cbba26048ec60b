/*
 * Shows power-cycle instructions for a device, then scans over Bluetooth Low Energy for it. It
 * opens the bind screen when a matching serial appears, or the not-found screen when a 90-second
 * countdown runs out. Each resume checks location permission, registers a receiver for Bluetooth
 * and location-provider changes and a scan callback, and starts the countdown; a pause stops the
 * timer and unregisters them. A single dialog-fragment field holds whichever permission, GPS or
 * Bluetooth prompt is showing. The flags mIsFind and mIsGoToBindPage keep late scan results from
 * opening the bind screen twice.
 */
package com.syvovio.superapp.binddevice.activity.singleblebind;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.clj.fastble.BleManager;
import com.hm.logutil.HmLogUtil;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pelmevia.device.DeviceInfo;
import com.zzhoujay.richtext.RichText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BleResetActivity extends BaseActivity {


    /**
     * Views filled in by the generated binding class; they are null after unbind, so delayed
     * callbacks check them before use.
     */
    @BindView(R.id.tv_hint)
    TextView mTvHint;
    @BindView(R.id.tv_reset_info)
    TextView mTvResetInfo;
    @BindView(R.id.net_img)
    ImageView mNetImg;
    @BindView(R.id.iv_device)
    SVGAImageView mIvDevice;
    @BindView(R.id.count_time)
    TextView mTvCountTime;
    @BindView(R.id.state_reset)
    TextView mTvStateReset;
    /**
     * Loaded from SharedPref in initData; in model-match mode its serial is replaced by the
     * scanned one and saved back.
     */
    private DeviceInfo mDeviceInfo;
    private BleStateReceiver mReceiver;
    private OpenBluetoothWifiFragment mShowBleOrWifiFragment;
    private Disposable mSubscribe;
    /**
     * Seconds left in the search. Resume keeps the current value, while a Bluetooth or location
     * broadcast or a timeout sets it back to 90.
     */
    private int countTime = 90;
    private final TimerUtil mTimer = new TimerUtil();
    /**
     * True from the start of a permission check until it finishes or the user is sent to settings,
     * so a resume meanwhile does not start a second request.
     */
    private boolean mIsPmsing;
    /**
     * Cleared on every resume and set once a match is found, after which scan callbacks do
     * nothing.
     */
    private boolean mIsFind;
    /**
     * Time of the last location broadcast that was handled, used to drop repeats that arrive close
     * together.
     */
    private long mLastLocationTime = 0;
    private boolean mIsPageVisible;
    private boolean mIsGoToBindPage;
    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.titie).setBackgroundResource(com.syvovio.scankit.R.color.transparent);
        setTitle("重置设备");
        mTvHint.setText("请给设备重新上电（切断电源后重新接通）\n完成设备重置");
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        setDeviceResetPic();
        mTvCountTime.setText(countTime + "");
        // Rich HTML reset instructions are preferred; the plain reset_info text is used only when
        // the HTML is empty.
        if (!TextUtils.isEmpty(mDeviceInfo.getResetHtml())) {
            RichText.fromHtml(Kits.ColorUitl.matchRGB2HexColor(mDeviceInfo.getResetHtml()))
                    .into(mTvResetInfo);
        } else {
            mTvResetInfo.setText(mDeviceInfo.getReset_info());
        }
        loadingComplete();
        // The title-bar back button goes through onBackPressed so the timers are stopped before
        // finishing.
        setBackCallBack(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        clearFindTimer();
        finish();
    }

    /**
     * A URL ending in ".svga" is decoded as an animation into mIvDevice; any other URL is loaded
     * as an image into mNetImg with a placeholder. Only the view that was used is made visible.
     */
    private void setDeviceResetPic() {
        if (mDeviceInfo.getReset_url().endsWith(".svga")) {
            try {
                URL url = new URL(mDeviceInfo.getReset_url());
                SVGAParser svgaParser = new SVGAParser(this);
                svgaParser.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity entity) {
                        try {
                            // The decode finishes asynchronously and may arrive after the views
                            // were unbound.
                            if (mIvDevice == null) {
                                return;
                            }
                            SVGADrawable drawable = new SVGADrawable(entity);
                            mIvDevice.setImageDrawable(drawable);
                            mIvDevice.startAnimation();
                            mIvDevice.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            HmLogUtil.e(TAG, e, "svga异常");
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                HmLogUtil.e(TAG, e, "svga异常");
            }
        } else {
            Glide.with(this).load(mDeviceInfo.getReset_url())
                    .placeholder(R.drawable.default_bg)
                    .into(mNetImg);
            mNetImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPageVisible = true;
        // Results are considered again after returning to the page.
        mIsFind = false;
        if (!mIsPmsing) {
            checkGpsPermission();
        }
    }

    /**
     * If the permission is denied, the permission prompt is shown and mIsPmsing stays true until
     * that prompt's button sends the user to settings.
     */
    private void checkGpsPermission() {
        mIsPmsing = true;
        if (Kits.Permission.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            registerReceiverAndFind();
        } else {
            PermissionUtil.requestPermission(this, "android.permission.ACCESS_FINE_LOCATION",
                    (granted, deniedPermission) -> {
                        if (granted) {
                            registerReceiverAndFind();
                        } else {
                            showOpenTip("TYPE_PERMISSION");
                        }
                    });
        }
    }

    /**
     * Passing false keeps the remaining count, so a search paused at 42 seconds resumes at 42.
     */
    private void registerReceiverAndFind() {
        mIsPmsing = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mReceiver = new BleStateReceiver();
        registerReceiver(mReceiver, filter);
        BleManagerUtils.getInstance().registerLisenter(mBleCallBack);
        autoFindCountTime(false);
    }

    /**
     * GPS is checked before Bluetooth. If either is off, its prompt is shown and neither scanning
     * nor the countdown starts; any earlier prompt is dismissed first because its condition may
     * now be met.
     */
    private void autoFindCountTime(boolean resetCount) {
        if (!mIsPageVisible) {
            return;
        }
        dismissDialog("all");
        if (!PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication())) {
            showOpenTip("TYPE_GPS");
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            showOpenTip("TYPE_BLUETOOTH");
            return;
        }
        BleManagerUtils.getInstance().startScan();
        if (resetCount) {
            countTime = 90;
        }
        // Cancelling first ensures only one one-second ticker runs even when this is called
        // repeatedly.
        mTimer.cancel();
        mTimer.interval(1000, tick -> {
            if (countTime > 0) {
                countTime--;
                if (mTvCountTime != null) {
                    mTvCountTime.setText(countTime + "");
                    // The dots cycle as the count falls, for example 89 gives "..", 88 "...", 87
                    // "" and 86 ".".
                    switch (countTime % 4) {
                        case 0:
                            mTvStateReset.setText("...");
                            break;
                        case 1:
                            mTvStateReset.setText("..");
                            break;
                        case 2:
                            mTvStateReset.setText(".");
                            break;
                        default:
                            mTvStateReset.setText("");
                    }
                }
            } else {
                clearFindTimer();
                dismissTip();
                Router.newIntent(this).to(DeviceNotFoundActivity.class)
                        .putString("FIND_TYPE", "singleBle").launch();
                countTime = 90;
            }
        });
    }

    /**
     * If any prompt is already showing, whatever its type, the new one is not shown. The type is
     * used as the fragment tag so dismissDialog can close prompts by type, and cancelling any
     * prompt finishes this screen.
     */
    private void showOpenTip(String type) {
        if (mShowBleOrWifiFragment != null && mShowBleOrWifiFragment.getDialog() != null &&
                mShowBleOrWifiFragment.getDialog().isShowing()) {
            return;
        }
        mShowBleOrWifiFragment = new OpenBluetoothWifiFragment();
        Bundle args = new Bundle();
        mShowBleOrWifiFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                switch (type) {
                    case "TYPE_BLUETOOTH":
                        BleManagerUtils.getInstance().enableBle();
                        // Search restarts when the Bluetooth STATE_ON broadcast arrives; this only
                        // shows a short checking dialog.
                        checkBleStateDelay();
                        break;
                    case "TYPE_GPS":
                        dismissDialog(type);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        break;
                    case "TYPE_PERMISSION":
                        dismissDialog(type);
                        Kits.Permission.openAppPermissionSetting(BleResetActivity.this);
                        // Cleared so the resume after returning from settings checks the
                        // permission again.
                        mIsPmsing = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancle() {
                finish();
            }
        });
        args.putString("TYPE", type);
        if (type.equals("TYPE_PERMISSION")) {
            List<String> titleData = new ArrayList<>();
            titleData.add("申请示例助手“定位”权限");
            titleData.add("请开启示例助手“定位”权限，用于发现附近设备等功能");
            args.putStringArrayList("HINT_TEXT", (ArrayList<String>) titleData);
        }
        mShowBleOrWifiFragment.setArguments(args);
        mShowBleOrWifiFragment.show(getSupportFragmentManager(), type);
    }

    /**
     * Also drops the reference so the next showOpenTip builds a new fragment.
     */
    private void dismissTip() {
        dismissDialog("all");
        mShowBleOrWifiFragment = null;
    }

    /**
     * "all" closes whatever prompt is showing; any other type closes it only when its tag matches.
     */
    private void dismissDialog(String type) {
        if (mShowBleOrWifiFragment != null && mShowBleOrWifiFragment.getDialog() != null &&
                mShowBleOrWifiFragment.getDialog().isShowing()) {
            if ("all".equals(type) || type.equals(mShowBleOrWifiFragment.getTag()))
                mShowBleOrWifiFragment.dismiss();
        }
    }

    /**
     * Emits at most three ticks one second apart while a loading dialog shows. If Bluetooth is on
     * at a tick, the subscription is disposed and the dialog hidden at once; otherwise
     * doOnComplete hides it after the third tick. The subscription is bound to the activity
     * lifecycle.
     */
    private void checkBleStateDelay() {
        mSubscribe = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<Long>bindToLifecycle())
                .take(3)
                .map(tick -> 3 - tick)
                .doOnSubscribe(disposable -> {
                    //倒计时开始执行
                    showLoadingDialog("蓝牙状态检测中...");
                })
                .doOnComplete(() -> {
                    dissmissLoadingDialog();
                })
                .subscribe(second -> {
                    if (BleManager.getInstance().isBlueEnable()) {
                        mSubscribe.dispose();
                        dissmissLoadingDialog();
                    }
                });
    }

    private final BleManagerUtils.BleCallBack mBleCallBack = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanFinished(Set<String> allOnliceSns) {
            if (mIsFind) {
                return;
            }
            for (String iterator : allOnliceSns) {
                matchScanSn(iterator);
                if (mIsFind) {
                    return;
                }
            }
            BleManagerUtils.getInstance().startScan();
        }

        @Override
        public void onScanning(String sn, int rssi) {
            // Serials are also checked one by one as they arrive, so a match can end the search
            // before the scan finishes.
            if (mIsFind) {
                return;
            }
            matchScanSn(sn);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_reset;
    }

    private void matchScanSn(String sn) {
        // Bind types below 3 need the exact stored serial; otherwise any serial in the same model
        // set as the material code is accepted. It is stored into the device info and saved so the
        // bind screen uses it. Both paths skip a serial while isBleZeroNeedReset reports true for
        // it.
        if (mDeviceInfo.getBindType() < 3) {
            //精确匹配
            if (mDeviceInfo.getSn().equals(sn) && !BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                goToBindPage();
            }
        } else {
            //机型匹配
            if (CommDataUtil.getIns().isInSameModelSet(sn, mDeviceInfo.getMaterialCode())
                    && !BleManagerUtils.getInstance().isBleZeroNeedReset(sn, mDeviceInfo)) {
                mDeviceInfo.setSn(sn);
                SharedPref.getInstance().putDeviceInfo(mDeviceInfo);
                goToBindPage();
            }
        }
    }

    /**
     * Synchronized, with mIsGoToBindPage checked and set inside, so matches from several callbacks
     * launch BleBindActivity only once; unregistering and timer cancelling still run on every
     * call.
     */
    private synchronized void goToBindPage() {
        BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
        clearFindTimer();
        mIsFind = true;
        if (mIsGoToBindPage) {//已经跳转绑定页
            return;
        } else {
            mIsGoToBindPage = true;
        }
        dismissTip();
        Router.newIntent(this).to(BleBindActivity.class).launch();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPageVisible = false;
        // Shows the exact count at the moment of pausing, since the ticker stops here.
        mTvCountTime.setText(countTime + "");
        mTimer.cancel();
        // Any failure while unregistering, such as a receiver that is not currently registered, is
        // logged instead of thrown.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                BleManagerUtils.getInstance().stopScan();
                BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "onPause出错");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Bluetooth-check subscription and the countdown so neither runs after the
        // screen is gone.
        clearFindTimer();
    }

    private void clearFindTimer() {
        if (mSubscribe != null) {
            mSubscribe.dispose();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Only fully off or fully on Bluetooth states restart the search with a fresh count;
     * turning-on and turning-off states are ignored. Turning off leads to the Bluetooth prompt
     * through autoFindCountTime.
     */
    private class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (blueState == BluetoothAdapter.STATE_OFF
                        || blueState == BluetoothAdapter.STATE_ON) {
                    autoFindCountTime(true);
                }
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                long toMillis = System.currentTimeMillis();
                // Broadcasts less than 60 ms after the last handled one are dropped; for example,
                // one handled at 1000 means 1030 is ignored and 1070 is handled.
                if ((toMillis - mLastLocationTime) < 60) { //解决多次相应问题
                    return;
                }
                HmLogUtil.d(TAG, "onReceive: " + action);
                mLastLocationTime = toMillis;
                autoFindCountTime(true);
            }
        }
    }
}
