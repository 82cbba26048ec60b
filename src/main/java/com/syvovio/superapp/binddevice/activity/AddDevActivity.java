/*
 * Hosts the add-device screen, with an automatic-discovery fragment and a manual-add fragment
 * stacked under a pull-to-refresh layout, plus toolbar shortcuts to help, QR scanning, TV setup
 * and a popup menu. Each onStart either opens the pairing help page or runs a chain of checks:
 * location permission, then the GPS switch, then the Bluetooth and Wi-Fi switches. Each missing
 * step shows a dialog that sends the user to enable it. Results from the Bluetooth request and
 * from child pages come back through onActivityResult. pageStartTime is shared by onPause and
 * onRestart to report how long the page was shown.
 */
package com.syvovio.superapp.binddevice.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.syvovio.base.util.Cst;
import com.syvovio.base.view.PullToRefreshLayout;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvAddGuideActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.RouterUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;

public class AddDevActivity extends BaseActivity {

    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches it so it can
     * switch Wi-Fi on next.
     */
    public static final int REQUEST_ENABLE_BT = 1111;

    private PullToRefreshLayout pullToRefresh;
    /**
     * The pull-to-refresh listener calls refreshScan on this fragment and on the manual one, each
     * only when it is non-null.
     */
    public AddDevAutoFindFragment findBluetoothDeviceFragment;
    private AddDevManualFragment addDevManualFragment;
    private ImageButton mIbBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_dev;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    private void initView() {
        setTitle(R.string.add_device);
        mIbBack = findViewById(org.apache.cordova.R.id.ib_back);
        mIbBack.setOnClickListener(v -> finish());
        findViewById(R.id.ib_more).setOnClickListener(this::showPopupWindow);
        findViewById(R.id.ib_help).setOnClickListener(v -> RouterUtils.getIns().goToNetPairHelp(AddDevActivity.this));
        findViewById(R.id.ll_scan_dev).setOnClickListener(v -> RouterUtils.getIns().toScanQrPage(AddDevActivity.this));
        findViewById(R.id.ll_add_tv).setOnClickListener(v -> Router.newIntent(this).to(TvAddGuideActivity.class).launch());
        pullToRefresh = findViewById(R.id.pullToRefresh);
        // Refresh restarts scanning in both fragments, then hides the spinner after a fixed 1000
        // ms whether or not a scan has finished.
        pullToRefresh.setOnRefreshListener(() -> {
            if (findBluetoothDeviceFragment != null)
                findBluetoothDeviceFragment.refreshScan();
            if (addDevManualFragment != null) {
                addDevManualFragment.refreshScan();
            }
            pullToRefresh.postDelayed(() -> {
                pullToRefresh.stopRefresh();
            }, 1000);
        });
        // Each fragment goes into its own container under a fixed tag; initView is reached only
        // through initData.
        findBluetoothDeviceFragment = new AddDevAutoFindFragment();
        addFragment(R.id.fl_auto_find, findBluetoothDeviceFragment, "fragmentAutoFind");

        addDevManualFragment = new AddDevManualFragment();
        addFragment(R.id.fl_manual, addDevManualFragment, "fragmentManual");
        GatewayUtils.getAllChildDevInfo(null);
    }

    private PopupWindow popupWindow;

    private void showPopupWindow(View v) {
        View popupView = LayoutInflater.from(this)
                .inflate(R.layout.popup_add_dev_more, null);
        // The true argument makes the popup focusable. The window is dimmed below, and the dismiss
        // listener restores it whether the popup closes from a menu click or an outside touch.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupView.findViewById(R.id.ll_added_dev).setOnClickListener(v1 -> {
            Router.newIntent(this).to(AddedDevListActivity.class).launch();
            popupWindow.dismiss();
        });
        popupView.findViewById(R.id.ll_my_wifi).setOnClickListener(v1 -> {
            Router.newIntent(this).to(WiFiManagerActivity.class).launch();
            popupWindow.dismiss();
        });
        // Shifts the menu 130 dp left of the anchor button.
        popupWindow.showAsDropDown(v, -Kits.Dimens.dpToPxInt(this, 130f), 0);
    }

    private void addFragment(int id, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(id, fragment, tag).commit();
    }

    /**
     * Zero means no timing period is open. onPause reports the period and resets it to 0, and
     * onRestart opens a new one only when it is 0.
     */
    private long pageStartTime = 0;
    @Override
    public void initData(Bundle savedInstanceState) {
        pageStartTime = System.currentTimeMillis();
        initView();
        loadingComplete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the settings or dialogs the chain opens re-runs
        // the checks from the beginning.
        if (SharedPref.getInstance().getBoolean("GO_TO_NET_PAIR_HELP")) {
            RouterUtils.getIns().goToNetPairHelp(this);
        } else {
            requestPermission();
        }
    }

    /**
     * Once location is denied, requestPermission returns at once for the rest of this activity's
     * life instead of asking again on every onStart.
     */
    boolean isPermissionRejected = false;

    private void requestPermission() {
        if (isPermissionRejected) {
            return;
        }
        PermissionUtil.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, (granted, shouldShowRationale) -> {
            if (!granted) {
                isPermissionRejected = true;
            } else {
                requestGPSSwitch();
            }
        });
    }

    private void requestGPSSwitch() {
        // With GPS off, the dialog only offers location settings and the Bluetooth and Wi-Fi
        // checks are skipped until a later onStart finds GPS on.
        if (!PhoneDeviceUtil.isGpsSwitchOpen(this)) {
            DialogUtil.showCommonDialog(this, "自动扫描功能需开启手机定位服务才可使用。", null, "去开启", () -> {
                PhoneDeviceUtil.gotoGpsSettings(AddDevActivity.this);
            });
        } else {
            requestWlanAndBle();
        }
    }

    /**
     * Example: Bluetooth on and Wi-Fi off gives the Wi-Fi message, and the button calls openWifi.
     * With both off, the button asks for Bluetooth first, and Wi-Fi is then turned on in
     * onActivityResult.
     */
    private void requestWlanAndBle() {
        boolean isBleOpen = PhoneDeviceUtil.isBluetoothSwitchOpen();
        boolean isWifiOpen = PhoneDeviceUtil.isWifiSwitchOpen(this);
        String msg = null;
        if (!isBleOpen && !isWifiOpen) {
            msg = getString(R.string.add_dev_switch_open_title, "Wi-Fi和蓝牙");
        } else if (!isBleOpen) {
            msg = getString(R.string.add_dev_switch_open_title, "蓝牙");
        } else if (!isWifiOpen) {
            msg = getString(R.string.add_dev_switch_open_title, "Wi-Fi");
        }
        if (!TextUtils.isEmpty(msg)) {
            DialogUtil.showCommonDialog(this, msg, null, "开启", () -> {
                if (!isBleOpen) {
                    // If launching the system Bluetooth prompt throws, a toast tells the user to
                    // enable Bluetooth in settings instead.
                    try {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                    } catch (Exception e) {
                        showToast("请在系统设置中开启蓝牙");
                    }
                } else {
                    PhoneDeviceUtil.openWifi(AddDevActivity.this);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIbBack != null) {
            // The 20 ms delay lets the next screen become the top activity before the check. Time
            // is reported only when this screen has really left the top, falling back to
            // mStartTime when pageStartTime was already cleared.
            mIbBack.postDelayed(() -> {
                if (!ActivityUtils.isTopActivity(this.getClass(), this)) {
                    long startTime = pageStartTime <= 0 ? mStartTime : pageStartTime;
                    InNetStatUtil.get().setPageRouterInfo("Autodiscover", startTime);
                    pageStartTime = 0;
                }
            }, 20);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new period starts only if the previous one was reported, so a pause that left the
        // screen on top keeps the original start time.
        if (pageStartTime == 0)
            pageStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the event-bus registration that useEventBus returning true enables.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs whatever the result code is, so Wi-Fi is switched on even when the user
        // declines Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (!PhoneDeviceUtil.isWifiSwitchOpen(this)) {
                PhoneDeviceUtil.openWifi(this);
            }
        }
        // Results with no Intent stop here, so the finish code below only takes effect when some
        // data comes back with it.
        if (data == null)
            return;
        // 20008: a device was added; pass its SN and add type on
        if (resultCode == 20008) {
            // ADD_TYPE defaults to 2 when the extra is absent.
            ActivityUtils.setIntentResult(data.getStringExtra("SN"), data.getIntExtra("ADD_TYPE", 2));
        } else if (resultCode == Cst.FINISH_ACTIVITY) {
            finish();
        }
    }
}
