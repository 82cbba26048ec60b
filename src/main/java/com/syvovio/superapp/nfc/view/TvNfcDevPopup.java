/*
 * Shows a popup listing family TV devices for one NFC-triggered action, with hint rows for GPS,
 * location permission, WiFi and Bluetooth that are switched off. Tapping an online row connects to
 * that TV through the TvCommUtil singleton. If the reply reports bond state 1 or 2, the action is
 * sent. For "chiq" that means opening the mirror-screen activity after the record-audio permission
 * is granted; any other action writes a code taken from a resource array. show must run before any
 * row is tapped, because it sets cmdType, actionIndex and mDevList. progressBarMap marks busy
 * rows, and mIsSendCmd stops repeat sends and silences the timeout toast.
 */
package com.syvovio.superapp.nfc.view;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBack;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvP2pUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.PhoneStatusManager;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.nfc.TvNfcPopupUtil;
import com.syvovio.superapp.nfc.TvNfcUtil;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * NFC连接电视弹框
 */
public class TvNfcDevPopup extends BasePopup {
    private static final String TAG = "TvNfcDevPopup";
    private final FragmentActivity activity;
    private final PhoneStatusManager statusManager;

    /**
     * Position of cmdType in tv_nfc_function_types, or -1 when it is not found. The same index is
     * used on the names and codes arrays, so those three arrays must stay in the same order.
     */
    private int actionIndex = -1;
    private String cmdType;
    /**
     * Becomes true once an action is written or mirroring starts. sendCommand reads it to skip
     * repeat sends, and the 21 s timer reads it to suppress its failure toast. connectTv resets it
     * to false for each new attempt.
     */
    private boolean mIsSendCmd;
    private Disposable timeoutDisposable;
    /**
     * Maps an upper-case MAC to the ProgressBar of its row. A tap adds the entry and hideProgress
     * removes it, so a missing key means the row is idle.
     */
    private final Map<String, ProgressBar> progressBarMap = new HashMap<>();
    /**
     * One timer is shared by all connection attempts. connectTv cancels it before starting a new
     * one, so only the latest watchdog can fire.
     */
    private final TimerUtil mConnTimer = new TimerUtil();
    private TextView tvCurrentAction;
    private LinearLayout llOpenGPS;
    private LinearLayout llOpenGpsPermission;
    private LinearLayout llOpenWifi;
    private LinearLayout llOpenBle;
    private TextView tvFunctionTitle;
    private ListView lvDevList;
    private List<FamilyDevInfo> mDevList;
    /**
     * Stays true while the blacklist tips dialog is open, so a repeated reply cannot stack a
     * second dialog.
     */
    private boolean mIsShowCommonTipsDialog;
    private boolean mIsFinding;

    public TvNfcDevPopup(Context context) {
        super(context);
        TvCommUtil.getInstance().setIsNoMatchBind(true);
        // The cast requires the popup to be built with a FragmentActivity; any other Context
        // throws ClassCastException here.
        activity = (FragmentActivity) context;
        initView(getContentView());

        // The listener ignores its argument and refreshes only the Bluetooth hint. The GPS,
        // permission and WiFi hints update only when show runs.
        statusManager = new PhoneStatusManager(context, open -> checkBleSwitch());
    }

    /**
     * Must be called by the owner when the popup is no longer used. It releases the status
     * listener, drops the NFC connection and stops the device search.
     */
    public void onDestroy() {
        if (statusManager != null) {
            statusManager.onDestroy();
        }
        TvCommUtil.getInstance().nfcDisconnect();
        TvNfcUtil.getInstance().stopFindDev();
    }

    /**
     * Runs from the constructor and binds the views. Each hint row's button opens the matching
     * system switch or settings screen.
     */
    public void initView(View contentView) {
        tvCurrentAction = contentView.findViewById(R.id.tv_current_action);
        llOpenGPS = contentView.findViewById(R.id.ll_open_gps_container);
        llOpenGpsPermission = contentView.findViewById(R.id.ll_open_location_permission_container);
        llOpenWifi = contentView.findViewById(R.id.ll_open_wifi_container);
        llOpenBle = contentView.findViewById(R.id.ll_open_bluetooth_container);

        tvFunctionTitle = contentView.findViewById(R.id.tv_function_title);
        lvDevList = contentView.findViewById(R.id.lv_dev_list);

        contentView.findViewById(R.id.tv_open_switch_bluetooth).setOnClickListener(v -> PhoneDeviceUtil.openBluetooth());
        contentView.findViewById(R.id.tv_goto_permission_set).setOnClickListener(v -> Kits.Permission.openAppPermissionSetting(context));
        contentView.findViewById(R.id.tv_open_gps).setOnClickListener(v -> PhoneDeviceUtil.gotoGpsSettings(context));
        contentView.findViewById(R.id.tv_open_wifi).setOnClickListener(v -> PhoneDeviceUtil.openWifi(context));
        contentView.findViewById(R.id.tv_help).setOnClickListener(v -> {
            TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcHelpPopup(activity);
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            if (timeoutDisposable != null) {
                timeoutDisposable.dispose();
            }
        });
        // Closes this popup and opens the empty popup with the same cmdType and device list, so
        // the user can pick another action.
        contentView.findViewById(R.id.tv_modify).setOnClickListener(v -> {
            dismiss();
            if (timeoutDisposable != null) {
                timeoutDisposable.dispose();
            }
            TvNfcPopupUtil.getTvNfcPopupUtil().showTvNfcEmptyPopup(activity, cmdType, mDevList);
        });
    }

    /**
     * Steps run in this order: show the popup, refresh the four hints, store the action and list,
     * resolve the action index, mark the previously chosen TV, then rebuild the adapter. Example:
     * if cmdType equals the third entry of the types array, actionIndex is 2 and names[2] is shown
     * in quotes.
     */
    public void show(String cmdType, List<FamilyDevInfo> list) {
        super.show();

        checkGpsSwitch();
        checkGpsPermission();
        checkWiFiSwitch();
        checkBleSwitch();
        HmLogUtil.d(TAG, "show", "显示NFC功能弹框：" + cmdType);
        this.cmdType = cmdType;
        mDevList = list;

        String[] actionNames = context.getResources().getStringArray(R.array.tv_nfc_function_names);
        List<String> actionList = Arrays.asList(context.getResources().getStringArray(R.array.tv_nfc_function_types));
        actionIndex = actionList.indexOf(cmdType);
        if (actionIndex > -1) {
            tvCurrentAction.setText(String.format(Locale.getDefault(), "“%s”", actionNames[actionIndex]));
            // The "chiq" action mirrors the screen over the local network, so its hint asks for
            // the same WiFi instead of Bluetooth range.
            if (Objects.equals("chiq", cmdType)) {
                tvFunctionTitle.setText("使用“镜像投屏”功能需保持电视和手机连接同一WiFi");
            } else {
                tvFunctionTitle.setText(String.format(Locale.getDefault(), "使用“%s”功能需搜索电视蓝牙信号，请让手机尽量靠近电视，并保持电视开机", actionNames[actionIndex]));
            }
        } else {
            tvCurrentAction.setText("“未知”");
        }

        HmLogUtil.d(TAG, "isTvControlVisible：" + TvNfcPopupUtil.getTvNfcPopupUtil().isTvControlVisible());
        // Marks the first device whose MAC matches the current TV, ignoring case. mDevList and
        // both MAC strings are dereferenced here, so they must be non-null.
        if (TvNfcPopupUtil.getTvNfcPopupUtil().isTvControlVisible()) {  // 归位之前选择的设备
            TvDevice tvDevice = TvCommUtil.getInstance().getCurTvDevice();
            if (tvDevice != null) {
                for (FamilyDevInfo devInfo : mDevList) {
                    if (Objects.equals(devInfo.getMacAddr().toUpperCase(), tvDevice.getMMac().toUpperCase())) {
                        devInfo.setChecked(true);
                        break;
                    }
                }
            }
        }
        // A fresh adapter is set on each show, so the rows reflect the new list and checked flags.
        setAdapter();
    }

    private void checkGpsSwitch() {
        boolean isEnable = PhoneDeviceUtil.isGpsSwitchOpen(context);
        llOpenGPS.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    private void checkGpsPermission() {
        boolean hasPermission = Kits.Permission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        llOpenGpsPermission.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
    }

    private void checkWiFiSwitch() {
        boolean isEnable = PhoneDeviceUtil.isWifiSwitchOpen(context);
        llOpenWifi.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    private void checkBleSwitch() {
        boolean isEnable = PhoneDeviceUtil.isBluetoothSwitchOpen();
        llOpenBle.setVisibility(isEnable ? View.GONE : View.VISIBLE);
    }

    /**
     * Rejects the tap when the action is unknown or when both WiFi and Bluetooth are off; either
     * radio alone is enough. Otherwise it arms the watchdog, shows the row's progress bar and
     * starts the NFC connection.
     */
    private void connectTv(String mac) {
        if (actionIndex == -1) {
            ToastUtils.show("当前动作未知，请修改动作后再试");
            return;
        }

        if (!PhoneDeviceUtil.isBluetoothSwitchOpen() && !PhoneDeviceUtil.isWifiSwitchOpen(context)) {
            ToastUtils.show("请打开手机WiFi或蓝牙");
            return;
        }

        mConnTimer.cancel();
        // The 21 s watchdog only reports failure when no command has been sent; any setSucceed
        // callback other than the authorization reply (283) cancels it, so it fires only when the
        // TV never answers beyond that.
        mConnTimer.timerSeconds(21L, timeout -> {
            if (!mIsSendCmd) {
                hideProgress(mac);
                ToastUtils.show("连接失败，请稍后重试");
            }
        });
        // Reset after the timer is armed. The timer reads the field only when it fires, so a send
        // during this attempt still suppresses the failure toast.
        mIsSendCmd = false;
        showProgress(mac);
        // Reply handling is posted to lvDevList, so the toasts, dialogs and progress changes run
        // on the main thread.
        TvCommUtil.getInstance().nfcConnDevice(mac, new TvCallBack() {
            @Override
            public void setSucceed(int msgId, int cmd, String data) {
                if (cmd != 283) {
                    mConnTimer.cancel();
                }
                lvDevList.post(() -> {
                    HmLogUtil.d(TAG, "setSucceed msgId:" + msgId, "cmd:" + cmd, "data:" + data);
                    // cmd 283 means the TV side must approve the pairing; only a toast is shown
                    // here, the progress bar stays visible and the 21 s timer keeps running, so
                    // the row stays busy until a later callback arrives or the timer fires.
                    if (cmd == 283) {  // 需要在电视上授权
                        ToastUtils.show("请在电视上允许连接");
                    } else if (cmd == 282) { //连接电视
                        // Writes command 329 with no payload back to the same MAC before bondState
                        // is read.
                        TvCommUtil.getInstance().writeNfcData(mac, 329, null);

                        // optInt returns 0 when bondState is absent, so a reply without that key
                        // takes the not-linked branch: toast and hide progress.
                        JSONObject devJson = JsonUtil.getJsonObject(data);
                        int bondState = devJson.optInt("bondState");  //0 未联动  1 开始联动  2 联动成功  3 联动黑名单  4 联动拒绝
                        switch (bondState) {
                            case 1: // 开始联动
                            case 2: // 联动成功
                                // The send waits 200 ms and then runs sendCommand on the main
                                // thread; states 1 and 2 take the same path.
                                Observable.timer(200L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnComplete(() -> sendCommand(mac)).subscribe();
                                break;
                            case 3: // 联动黑名单
                                // Only the dialog and the hidden progress bar end this attempt;
                                // showCommonTipsDialog also drops the NFC connection.
                                showCommonTipsDialog(context.getString(R.string.tv_in_blacklist_tips), context.getString(R.string.tv_remove_blacklist_tips));
                                hideProgress(mac);
                                break;
                            case 0: // 未联动
                            case 4: // 联动拒绝
                                ToastUtils.show("请在电视上允许连接");
                                hideProgress(mac);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Any reply code other than 282 or 283 ends the busy state without a
                        // toast.
                        hideProgress(mac);
                    }
                });
            }

            @Override
            public void onConnStateChange(boolean isConnected, JSONObject json) {

            }
        });
    }

    /**
     * The flag is set before the dialog opens and cleared in the dialog's callback, so later calls
     * do nothing until the user closes it.
     */
    private void showCommonTipsDialog(String title, String tips) {
        if (mIsShowCommonTipsDialog) {//通用提示弹框
            return;
        }
        mIsShowCommonTipsDialog = true;
        TvCommUtil.getInstance().nfcDisconnect();
        DialogUtil.showCommonTipsDialog(context, title, tips, context.getString(R.string.known), () -> mIsShowCommonTipsDialog = false);
    }

    private void showProgress(String mac) {
        ProgressBar pb = progressBarMap.get(mac);
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a row registered in the map whose bar is visible; a MAC not in the map
     * counts as idle.
     */
    public boolean isInProgress(String mac) {
        ProgressBar pb = progressBarMap.get(mac);
        return pb != null && pb.getVisibility() == View.VISIBLE;
    }

    /**
     * Removing the entry means the next tap must register the bar again. A second call for the
     * same MAC finds nothing and does nothing.
     */
    private void hideProgress(String mac) {
        ProgressBar pb = progressBarMap.get(mac);
        if (pb != null) {
            pb.setVisibility(View.GONE);
            progressBarMap.remove(mac);
        }
    }

    /**
     * The screen-lock check runs first, then the duplicate-send guard, then the branch for
     * mirroring or for a coded action.
     */
    private void sendCommand(String mac) {
        if (TvScreenCastFloatUtil.getInstance().isTvScreenLock()) {
            ToastUtils.show("屏幕已锁屏，请解锁");
            hideProgress(mac);
            return;
        }

        if (mIsSendCmd) {
            return;
        }

        if (Objects.equals(cmdType, "chiq")) {
            if (TvScreenCastFloatUtil.getInstance().isCasting()) {
                hideProgress(mac);
                ToastUtils.show("正在投屏中，请勿重复操作");
                return;
            }

            // An empty IP or WiFi being off stops mirroring, restarts TV discovery and frees the
            // row.
            String tvIp = TvP2pUtil.getInstance().getMirrorScreenIp(mac);
            HmLogUtil.d(TAG, "投屏之前获取电视的ip：", tvIp, "手机的ip：", WifiGlobalManager.getInstance().getCurrentWiFiIp());
            if (TextUtils.isEmpty(tvIp) || !PhoneDeviceUtil.isWifiSwitchOpen(context)) {
                ToastUtils.show("请与电视连接同一网络");
                TvCommUtil.getInstance().startFind();
                hideProgress(mac);
                return;
            }

            // mIsSendCmd is set only when RECORD_AUDIO is granted. After a denial the row is freed
            // and the user can tap again.
            PermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, true, (granted, denied) -> {
                if (granted) {
                    Router.newIntent(activity).to(TvMirrorScreenActivity.class).putString("tvIp", tvIp).launch();
                    dismiss();
                    hideProgress(mac);
                    if (timeoutDisposable != null) {
                        timeoutDisposable.dispose();
                    }
                    mIsSendCmd = true;
                } else {
                    hideProgress(mac);
                }
            });

        } else {
            if (actionIndex > -1) {
                String[] actionCodes = context.getResources().getStringArray(R.array.tv_nfc_function_codes);
                // Each code is a command number, optionally followed by "_" and a payload. "12_3"
                // sends command 12 with payload "3"; "12" sends 12 with null. A non-numeric first
                // part throws NumberFormatException.
                String[] actionCode = actionCodes[actionIndex].split("_");
                TvCommUtil.getInstance().writeNfcData(mac, Integer.parseInt(actionCode[0]), actionCode.length > 1 ? actionCode[1] : null);
                dismiss();
                if (timeoutDisposable != null) {
                    timeoutDisposable.dispose();
                }
                ToastUtils.show("动作发送成功");
                hideProgress(mac);
                mIsSendCmd = true;
            } else {
                ToastUtils.show("当前动作未知，请修改动作后再试");
                hideProgress(mac);
            }

        }
    }

    private void setAdapter() {
        TvDevAdapter adapter = new TvDevAdapter();
        lvDevList.setAdapter(adapter);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_tv_nfc_dev;
    }

    /**
     * Reads the outer mDevList live. getItemId always returns 0, so row ids carry no meaning.
     */
    private class TvDevAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            return mDevList.size();
        }

        @Override
        public FamilyDevInfo getItem(int position) {
            return mDevList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tv_nfc_dev, null);

                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.ivCurConn = convertView.findViewById(R.id.iv_cur_conn);
                holder.tvChoose = convertView.findViewById(R.id.tv_choose);
                holder.progress = convertView.findViewById(R.id.pb_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FamilyDevInfo devInfo = getItem(position);
            holder.tvName.setText(devInfo.getName());
            holder.ivCurConn.setVisibility(devInfo.isChecked() ? View.VISIBLE : View.GONE);
            holder.tvChoose.setText(devInfo.getOnlineState() ? "选择" : "已离线");
            holder.tvChoose.setTextColor(context.getColor(devInfo.getOnlineState() ? R.color.c_black1 : R.color.c_black4));
            holder.tvChoose.setBackgroundResource(devInfo.getOnlineState() ? R.drawable.bg_btn_common : R.drawable.bg_radius100_solid_0a0f0f22);
            // Keys are upper-cased here so they match what connectTv and hideProgress receive. A
            // tap on a busy row is ignored.
            if (devInfo.getOnlineState()) {
                holder.tvChoose.setOnClickListener(v -> {
                    if (isInProgress(devInfo.getMacAddr().toUpperCase())) {
                        return;
                    }
                    // The bar is registered before connectTv runs, so showProgress can find it.
                    progressBarMap.put(devInfo.getMacAddr().toUpperCase(), holder.progress);
                    connectTv(devInfo.getMacAddr().toUpperCase());
                });
            } else {
                // 复用的条目不能保留在线设备的点击事件
                holder.tvChoose.setOnClickListener(null);
            }

            return convertView;
        }
    }

    /**
     * Caches the four row views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tvName;
        ImageView ivCurConn;
        TextView tvChoose;
        ProgressBar progress;
    }

}
