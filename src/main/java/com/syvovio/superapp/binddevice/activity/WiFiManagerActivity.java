/*
 * Lets the user keep up to ten saved Wi-Fi name and password entries, stored as a JSON array in
 * SharedPref under "SSID_LIST" and shown in a swipeable list. initData loads the array and wires
 * row taps to the edit dialog and swipe items to a delete confirmation. The add buttons open the
 * same dialog in add mode after checking location and Wi-Fi. Every save or delete edits
 * mWifiSavedList in place and then goes through updateWiFiList, which closes the dialog, swaps the
 * empty and list layouts, refreshes the adapter and writes the list back. mEditIndex tells the
 * dialog's callbacks which row is being edited, or -1 for a new entry.
 */
package com.syvovio.superapp.binddevice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.view.Wifi5GConfirmDialog;
import com.syvovio.superapp.binddevice.view.WifiManagerFragment;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.widget.DialogUtil;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WiFiManagerActivity extends BaseActivity {


    @BindView(R.id.ll_has_wifi)
    LinearLayout mLlHasWifi;
    @BindView(R.id.ll_no_wifi)
    LinearLayout mLlNoWifi;
    @BindView(R.id.swipe_rv)
    SwipeRecyclerView mSwipeRv;

    MyRvAdapter mAdapter;
    List<WifiPwdSaveInfo> mWifiSavedList;
    WifiManagerFragment mWifiManagerFragment;
    private OpenBluetoothWifiFragment mShowBleOrWifiFragment;
    /**
     * Row being edited by the open WifiManagerFragment, or -1 when adding. It must be set before
     * showManagerFragment runs and is read again when the dialog's callbacks fire.
     */
    int mEditIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_manager;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(getString(R.string.my_wifi));
        // A missing or empty value yields an empty list, which matches the empty string
        // updateWiFiList writes when the last entry is removed.
        String ssids = SharedPref.getInstance().getString("SSID_LIST");
        if (TextUtils.isEmpty(ssids)) {
            mWifiSavedList = new ArrayList<>();
        } else {
            mWifiSavedList = JSON.parseArray(ssids, WifiPwdSaveInfo.class);
        }
        changeViewVisibility();

        mSwipeRv.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(getResources().getColor(R.color.c_page_bg), -1, ScreenUtil.dp2px(this, 12));
        mSwipeRv.addItemDecoration(itemDecoration);

        // Rows open the dialog in edit mode, so mEditIndex is set first; showManagerFragment reads
        // the name and password at that index.
        mSwipeRv.setOnItemClickListener((view, adapterPosition) -> {
            mEditIndex = adapterPosition;
            showManagerFragment(true);
        });

        // Each row gets a single right-side delete item. Its click closes the menu and sends the
        // row position to the same confirmation as the dialog's delete button.
        mSwipeRv.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, position) -> {
            swipeRightMenu.addMenuItem(new SwipeMenuItem(WiFiManagerActivity.this).setBackground(R.drawable.bg_selector_right_r14_ff4444)
                    .setTextColor(Color.WHITE)
                    .setText("删除"));

        });
        mSwipeRv.setOnItemMenuClickListener((menuBridge, position1) -> {
            menuBridge.closeMenu();
            showDelConfirmDialog(position1);
        });
        mAdapter = new MyRvAdapter();
        mSwipeRv.setAdapter(mAdapter);
        // Passing false only closes any dialog and sets visibility; nothing has changed yet, so
        // the list is not rewritten to SharedPref.
        updateWiFiList(false);
        loadingComplete();
    }

    private void changeViewVisibility() {
        if (mWifiSavedList == null || mWifiSavedList.isEmpty()) {
            mLlNoWifi.setVisibility(View.VISIBLE);
            mLlHasWifi.setVisibility(View.GONE);
        } else {
            mLlNoWifi.setVisibility(View.GONE);
            mLlHasWifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hasData true pre-fills the dialog from mWifiSavedList at mEditIndex; false pre-fills only
     * the name of the Wi-Fi the phone is on, taken from WifiGlobalManager. A fresh fragment is
     * built each time and kept in mWifiManagerFragment so that updateWiFiList can dismiss it.
     */
    private void showManagerFragment(boolean hasData) {
        mWifiManagerFragment = new WifiManagerFragment();
        mWifiManagerFragment.setCallBack(new WifiManagerFragment.CallBack() {
            @Override
            public void onSave(WifiPwdSaveInfo wifiPwdSaveInfo) {
                // Index of an existing entry with the same name, or -1 if none. Names are compared
                // exactly with equals, and the loop stops at the first match.
                int canwrite = -1;
                //ssid相同判断是否可被覆盖保存
                for (int i = 0; i < mWifiSavedList.size(); i++) {
                    if (wifiPwdSaveInfo.getName().equals(mWifiSavedList.get(i).getName())) {
                        canwrite = i;
                        break;
                    }
                }
                // A clash with a different row needs the overwrite confirmation, while a match
                // with the row being edited is just a resave. A 5G network gets its own
                // confirmation only when there is no such clash, so a clashing 5G entry skips that
                // dialog.
                if (canwrite > -1 && canwrite != mEditIndex) {
                    showUpdateConfirmDialog(wifiPwdSaveInfo, canwrite);
                } else if (wifiPwdSaveInfo.is5G()) {
                    show5GConfirmDialog(wifiPwdSaveInfo, canwrite);
                } else {
                    saveWifiInfo(wifiPwdSaveInfo, canwrite);
                }
            }

            @Override
            public void onDel() {
                showDelConfirmDialog(mEditIndex);
            }

        });
        Bundle bundle = new Bundle();
        bundle.putBoolean(WifiManagerFragment.IS_EDIT, hasData);
        if (hasData) {
            bundle.putString(WifiManagerFragment.WIFI_NAME, mWifiSavedList.get(mEditIndex).getName());
            bundle.putString(WifiManagerFragment.WIFI_K, mWifiSavedList.get(mEditIndex).getPassword());
        } else {
            bundle.putString(WifiManagerFragment.WIFI_NAME, WifiGlobalManager.getInstance().getWifiName());
        }
        mWifiManagerFragment.setArguments(bundle);
        mWifiManagerFragment.show(getSupportFragmentManager(), "show");
    }

    //canwrite 大于-1说明是覆盖
    private void saveWifiInfo(WifiPwdSaveInfo wifiPwdSaveInfo, int canwrite) {
        // Edit mode replaces the edited row, then drops the other row with the same name so the
        // name stays unique. Example: with list [A, B, C], editing row 0 and renaming it to C
        // gives canwrite 2; after confirming, set(0) yields [C, B, C] and remove(2) yields [C, B].
        // In add mode a clash overwrites that row in place; otherwise the entry is appended.
        if (mEditIndex > -1) {
            mWifiSavedList.set(mEditIndex, wifiPwdSaveInfo);
            if (canwrite > -1 && canwrite != mEditIndex)
                mWifiSavedList.remove(canwrite);
        } else {
            if (canwrite > -1) {
                mWifiSavedList.set(canwrite, wifiPwdSaveInfo);
            } else {
                mWifiSavedList.add(wifiPwdSaveInfo);
            }
        }
        updateWiFiList(true);
        showToast("保存成功");
    }

    private void showUpdateConfirmDialog(WifiPwdSaveInfo info, int canwrite) {
        DialogUtil.showCommonDialog(this, String.format(Locale.getDefault(), "该Wi-Fi已存在，确认更新", info.getName()), null, "确认", () -> saveWifiInfo(info, canwrite));
    }

    private void show5GConfirmDialog(WifiPwdSaveInfo info, int canwrite) {
        Wifi5GConfirmDialog wifiConfirmDialog = new Wifi5GConfirmDialog(this);
        // The dialog reports whether the user agreed; declining leaves the list and the open edit
        // dialog as they are.
        wifiConfirmDialog.setBtnOnClickListener(isSave -> {
            if (isSave)
                saveWifiInfo(info, canwrite);
        });
        wifiConfirmDialog.show();
    }

    private void showDelConfirmDialog(int adapterPosition) {
        DialogUtil.showCommonDialog(this, getString(R.string.del_wifi_confirm), null, getString(R.string.delete_devices), () -> {
            // The position is checked against the current size before removal, and the list is
            // persisted either way.
            if (mWifiSavedList.size() > adapterPosition)
                mWifiSavedList.remove(adapterPosition);
            updateWiFiList(true);
        });
    }

    /**
     * hasEdit is true after any change to mWifiSavedList. The adapter is then fully refreshed and
     * the list serialised, with an empty list stored as an empty string rather than a JSON array.
     */
    private void updateWiFiList(boolean hasEdit) {
        // The dialog is dismissed only when it exists and is showing, so a fragment that was never
        // shown or is already gone is left alone.
        if (mWifiManagerFragment != null && mWifiManagerFragment.getDialog() != null
                && mWifiManagerFragment.getDialog().isShowing()) {
            mWifiManagerFragment.dismiss();
        }
        changeViewVisibility();
        if (hasEdit) {
            mAdapter.notifyDataSetChanged();
            SharedPref.getInstance().putString("SSID_LIST",
                    mWifiSavedList == null || mWifiSavedList.size() <= 0 ? "" : JSON.toJSONString(mWifiSavedList)
            );
        }

    }


    @OnClick({R.id.tv_add_wifi, R.id.tv_add_wifi2})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_add_wifi || view.getId() == R.id.tv_add_wifi2) {
            // The add flow enforces the ten-entry cap here; edits in place do not change the
            // count, so they are not checked.
            if (mWifiSavedList.size() < 10) {
                // Location is checked before Wi-Fi, and each failed check shows its own prompt and
                // returns, so at most one prompt appears per tap.
                if (!PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication())) {
                    showOpenWiFiGpsTip();
                    return;
                }
                if (!WifiGlobalManager.getInstance().isEnable()) {
                    DialogUtil.showCommonDialog(this
                            ,
                            "请开启手机Wi-Fi",
                            null, "去开启", () -> {
                                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                startActivity(intent);
                            });
                    return;
                }
                // -1 puts saveWifiInfo and the duplicate check in add mode.
                mEditIndex = -1;
                showManagerFragment(false);
            } else {
                showToast("已达存储上限");
            }
        }
    }

    public void showOpenWiFiGpsTip() {
        // The "TYPE_GPS" argument selects the location prompt. Confirming closes it and opens
        // system location settings, while cancelling does nothing.
        mShowBleOrWifiFragment = new OpenBluetoothWifiFragment();
        Bundle bundle = new Bundle();
        mShowBleOrWifiFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                mShowBleOrWifiFragment.dismiss();
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }

            @Override
            public void onCancle() {
            }
        });
        bundle.putString("TYPE", "TYPE_GPS");
        mShowBleOrWifiFragment.setArguments(bundle);
        mShowBleOrWifiFragment.show(getSupportFragmentManager(), "TYPE_GPS");
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_saved_wifi_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_saved_wifi_name = itemView.findViewById(R.id.tv_saved_wifi_name);
        }
    }

    class MyRvAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(WiFiManagerActivity.this).inflate(R.layout.item_wifi_manager, null));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_saved_wifi_name.setText(mWifiSavedList.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mWifiSavedList == null ? 0 : mWifiSavedList.size();
        }
    }
}
