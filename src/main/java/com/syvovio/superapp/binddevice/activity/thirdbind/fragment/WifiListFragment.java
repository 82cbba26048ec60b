/*
 * Shows a dialog anchored to the bottom of the screen that lists Wi-Fi networks in three sections
 * and reports the user's pick through CallBack. The sections are networks remembered in shared
 * preferences, scanned 2.4 GHz networks and scanned 5 GHz networks. onCreateView reads the
 * arguments, binds the views and calls initView. initView builds the saved section, wires three
 * WifiListAdapter instances, fills them once from WifiGlobalManager's scan results, and then
 * registers for scan updates. Each completed scan reruns assmbleData, which copies signal,
 * encryption and BSSID into matching saved entries and rebuilds the two scan lists in place; an
 * empty scan instead opens a location-permission prompt and closes this dialog.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.WifiInfoItem;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiListFragment extends DialogFragment {
    @BindView(R.id.ll_saved_wifi)
    LinearLayout ll_saved_wifi;
    @BindView(R.id.rv_saved_wifi_list)
    RecyclerView rv_saved_wifi_list;
    @BindView(R.id.rv_scan_wifi_list)
    RecyclerView rv_scan_wifi_list;
    @BindView(R.id.rv_scan_5g_wifi_list)
    RecyclerView rv_scan_5g_wifi_list;
    @BindView(R.id.tv_use_phone_hotspot)
    TextView tv_use_phone_hotspot;
    /**
     * Argument key read in onCreateView. When arguments exist but lack this key, Bundle.getBoolean
     * yields false and the hotspot option is hidden; with no arguments at all, mShowHotSpot stays
     * true.
     */
    public static String SHOWHOTSPOT = "SHOWHOTSPOT";
    private CallBack mCallBack;
    private final static String TAG = "WifiListFragment";
    private WifiListAdapter mListAdapter;
    /**
     * Backing list shared by reference with mListAdapter, so assmbleData refills it in place with
     * clear and addAll and then only needs notifyDataSetChanged.
     */
    private final List<WifiInfoItem> mWifiList = new ArrayList<>();
    private WifiListAdapter m5GListAdapter;
    private final List<WifiInfoItem> m5GWifiList = new ArrayList<>();
    private boolean mShowHotSpot = true;

    public WifiListFragment() {
    }

    /**
     * Stores an SSID that assmbleData drops from the scanned lists. A saved entry with the same
     * name is still updated, because the saved-list match is checked first.
     */
    public WifiListFragment(String ssid) {
        mHotSpotSsid = ssid;
    }

    @OnClick({R.id.iv_close, R.id.tv_use_phone_hotspot})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismissDialog();
                break;
            case R.id.tv_use_phone_hotspot:
                // The hotspot choice closes the dialog only when a callback is set, so without one
                // the tap does nothing.
                if (mCallBack != null) {
                    dismissDialog();
                    mCallBack.onHotSpotClcik();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses on the UI thread and checks twice for a gone activity or a detached fragment: once
     * before posting and again inside the runnable, since state can change in between. Exceptions
     * from dismiss are only printed.
     */
    private void dismissDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || isDetached()) {
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                if (isDetached()) {
                    return;
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Receives the user's choice; every call site requests dismissDialog just before calling
     * either method.
     */
    public interface CallBack {
        void onItemClick(WifiInfoItem item);

        void onHotSpotClcik();
    }


    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCustomStyle();
        if (getArguments() != null) {
            mShowHotSpot = getArguments().getBoolean(SHOWHOTSPOT);
        }
        View root = inflater.inflate(R.layout.fragment_wifi, null);
        ButterKnife.bind(this, root);
        initView();
        return root;
    }

    /**
     * Rebuilds the lists only when the scan reports completion; updates with complete set to false
     * are ignored.
     */
    private final WifiGlobalManager.WifiChangeLisenter mChangeLisenter = (complete, wifi) -> {

        if (complete) {
            assmbleData();
        }
    };

    private String mHotSpotSsid = "";

    /**
     * Builds the saved section from the JSON array stored under SSID_LIST. Each object's name
     * becomes an entry, marked encrypted when it has a password key and flagged 5G by
     * WifiGlobalManager's name lookup. The section is hidden when the stored string is empty or
     * does not parse as an array.
     */
    private void initView() {
        String wifiJson = SharedPref.getInstance().getString("SSID_LIST");
        if (!TextUtils.isEmpty(wifiJson)) {
            JSONArray array = JsonUtil.getJsonArray(wifiJson);
            if (array != null) {
                mWifiSavedList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject savedWifiInfo = JsonUtil.getJsonObjectFromJsonArray(array, i);
                    WifiInfoItem wifiInfoItem = new WifiInfoItem();
                    wifiInfoItem.setName(savedWifiInfo.optString("name"));
                    wifiInfoItem.setEncryption(savedWifiInfo.has("password"));
                    wifiInfoItem.setIs5G(WifiGlobalManager.getInstance().isWifi5G(savedWifiInfo.optString("name")));
                    wifiInfoItem.setSaved(true);
                    mWifiSavedList.add(wifiInfoItem);

                }
                ll_saved_wifi.setVisibility(View.VISIBLE);
                rv_saved_wifi_list.setLayoutManager(new LinearLayoutManager(getContext()));
                mSavedListAdapter = new WifiListAdapter(getContext(), mWifiSavedList);
                // Taps are ignored while an entry's signal level is -1, which the adapter shows as
                // no signal; assmbleData sets a real level once the network appears in a scan.
                mSavedListAdapter.setItemClickLisenter((view, position) -> {
                    if (mWifiSavedList.get(position).getWifiSign() > -1 && mCallBack != null) {
                        dismissDialog();
                        mCallBack.onItemClick(mWifiSavedList.get(position));
                    }
                });
                rv_saved_wifi_list.setAdapter(mSavedListAdapter);
                ViewGroup.LayoutParams layoutParams = rv_saved_wifi_list.getLayoutParams();
                // Sized to 56dp per row, so 3 saved networks give 168dp and every row shows
                // without inner scrolling. This height is set only here.
                layoutParams.height = Kits.Dimens.dpToPxInt(getContext(), 56f) * mWifiSavedList.size();
                rv_saved_wifi_list.setLayoutParams(layoutParams);
            } else {
                ll_saved_wifi.setVisibility(View.GONE);
            }
        } else {
            ll_saved_wifi.setVisibility(View.GONE);
        }
        tv_use_phone_hotspot.setVisibility(mShowHotSpot ? View.VISIBLE : View.GONE);
        rv_scan_wifi_list.setLayoutManager(new LinearLayoutManager(getContext()));
        mListAdapter = new WifiListAdapter(getContext(), mWifiList);
        mListAdapter.setItemClickLisenter((view, position) -> {
            if (mCallBack != null && mWifiList.get(position).getWifiSign() > -1) {
                dismissDialog();
                mCallBack.onItemClick(mWifiList.get(position));
            }
        });
        rv_scan_wifi_list.setAdapter(mListAdapter);
        rv_scan_5g_wifi_list.setLayoutManager(new LinearLayoutManager(getContext()));
        m5GListAdapter = new WifiListAdapter(getContext(), m5GWifiList);
        m5GListAdapter.setItemClickLisenter((view, position) -> {
            if (mCallBack != null && m5GWifiList.get(position).getWifiSign() > -1) {
                dismissDialog();
                mCallBack.onItemClick(m5GWifiList.get(position));
            }
        });
        rv_scan_5g_wifi_list.setAdapter(m5GListAdapter);
        // Fills the lists from the current scan before registering, so the dialog shows data at
        // once and onStart can size the window from the counts.
        assmbleData();
        WifiGlobalManager.getInstance().registerWifiChangeLisenter(mChangeLisenter);
    }

    @Override
    public void onDestroy() {
        WifiGlobalManager.getInstance().unRegisterListener(mChangeLisenter);
        super.onDestroy();
    }

    private void setCustomStyle() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Caps the window at 600dp when there are more than 8 scanned rows, for example 6 at
            // 2.4 GHz plus 3 at 5 GHz; with 8 or fewer it keeps its default height. The check runs
            // only in onStart, so later scans do not resize the window.
            if (mWifiList.size() + m5GWifiList.size() > 8) {
                params.height = Kits.Dimens.dpToPxInt(getContext(), 600f);
            }
            window.setAttributes(params);
            window.setDimAmount(0.4f);
        }
        super.onStart();
        // Width is set after super.onStart() to the real screen width and is reapplied by
        // activityConfigChangeListener on configuration changes until onDismiss unregisters it.
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    }

    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
    }

    private List<WifiInfoItem> mWifiSavedList = new ArrayList<>();
    private WifiListAdapter mSavedListAdapter;

    /**
     * Linear search for a saved entry whose name equals this SSID exactly; returns its index in
     * the current mWifiSavedList, or -1.
     */
    private int indexOfSavedWifi(String ssid) {
        for (int i = 0; i < mWifiSavedList.size(); i++) {
            if (ssid.equals(mWifiSavedList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds all lists from the latest scan results. A scan entry whose SSID matches a saved
     * name updates that saved entry and is left out of the scan lists. Of the remaining entries,
     * those with an empty SSID or the excluded SSID are skipped, and the rest are split by
     * frequency and de-duplicated per band, keeping the first result seen for each name.
     */
    private void assmbleData() {
        List<ScanResult> wifiList = WifiGlobalManager.getInstance().getWifiList();
        if (isDetached()) {
            return;
        }
        // An empty result opens the location-permission prompt, closes this dialog and records an
        // error code; nothing is rebuilt.
        if (wifiList.isEmpty()) {
            try {
                showNeedGpsPermissionDialog();
                dismissDialog();
                InNetStatUtil.get().setErrorInfo("InputWifi_3", "3");
            } catch (Exception e) {
                HmLogUtil.e(TAG, "assmbleData Exception " + e);
            }
            return;
        }
        List<WifiInfoItem> list24G = new ArrayList<>();
        List<WifiInfoItem> list5G = new ArrayList<>();
        for (int i = 0; i < wifiList.size(); i++) {
            ScanResult item = wifiList.get(i);
            int indexOfSavedWifi = indexOfSavedWifi(item.SSID);
            if (indexOfSavedWifi > -1) {
                WifiInfoItem wifiInfoItem = mWifiSavedList.get(indexOfSavedWifi);
                wifiInfoItem.setEncryption((WifiGlobalManager.getInstance().isEncryption(item)));
                // calculateSignalLevel with 4 levels maps the dBm reading into 0..3, matching the
                // four icons chosen in onBindViewHolder.
                wifiInfoItem.setWifiSign(WifiManager.calculateSignalLevel(item.level, 4));
                wifiInfoItem.setMac(item.BSSID);
                // Sorting by 1 - level puts the strongest first: level 3 gives -2, level 0 gives
                // 1, and -1 gives 2 and sinks to the end, with ties broken by name. The result is
                // a new list, so it is a different object from the adapter's own list and
                // setList's clear does not wipe its source; clicks then read mWifiSavedList at the
                // same positions the adapter copied.
                mWifiSavedList = Stream.of(mWifiSavedList).sorted(ComparatorCompat.comparing((WifiInfoItem value) -> 1 - value.getWifiSign()).thenComparing(Comparator.comparing(WifiInfoItem::getName))).toList();
                mSavedListAdapter.setList(mWifiSavedList);
            } else {
                if (TextUtils.isEmpty(item.SSID)) {
                    continue;
                }
                if (item.SSID.equals(mHotSpotSsid)) {
                    continue;
                }
                boolean isEncryption = WifiGlobalManager.getInstance().isEncryption(item);
                WifiInfoItem wifiInfoItem = new WifiInfoItem();
                wifiInfoItem.setName(item.SSID);
                wifiInfoItem.setWifiSign(WifiManager.calculateSignalLevel(item.level, 4));
                wifiInfoItem.setEncryption(isEncryption);
                wifiInfoItem.setMac(item.BSSID);
                // 4900~5900 MHz 视为 5G 频段
                if (item.frequency > 4900 && item.frequency < 5900) {
                    // The bounds are exclusive: 5180 MHz goes to list5G, while 2437 MHz, or
                    // exactly 4900 or 5900 MHz, goes to list24G.
                    wifiInfoItem.setIs5G(true);
                    if (!getIsExist(wifiInfoItem, list5G)) {
                        list5G.add(wifiInfoItem);
                    }
                } else {
                    wifiInfoItem.setIs5G(false);
                    if (!getIsExist(wifiInfoItem, list24G)) {
                        list24G.add(wifiInfoItem);
                    }

                }
            }
        }

        // is5G is the same for every item in each list, so the first key never reorders anything
        // and the result is strongest signal first, then by name.
        final List<WifiInfoItem> mSortList = Stream.of(list24G)
                //按照是否5G 升序
                .sorted(ComparatorCompat.comparing(WifiInfoItem::is5G)
                        //按照信号强度 降序
                        .thenComparing((o1, o2) -> o2.getWifiSign() - o1.getWifiSign())
                        //按照名称 升序
                        .thenComparing(Comparator.comparing(WifiInfoItem::getName))
                ).toList();
        mWifiList.clear();
        mWifiList.addAll(mSortList);
        mListAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams = rv_scan_wifi_list.getLayoutParams();
        // 56dp per row times the row count, applied through post so the new height takes effect on
        // a later UI pass, after the adapter update.
        layoutParams.height = Kits.Dimens.dpToPxInt(getContext(), 56f) * mWifiList.size();
        rv_scan_wifi_list.post(() -> rv_scan_wifi_list.setLayoutParams(layoutParams));
        // An empty 2.4 GHz list records the same error code as an empty scan even when 5 GHz
        // networks were found, but the dialog stays open.
        if (mSortList.isEmpty()) {
            InNetStatUtil.get().setErrorInfo("InputWifi_3", "3");
        }
        final List<WifiInfoItem> mSort5GList = Stream.of(list5G)
                //按照是否5G 升序
                .sorted(ComparatorCompat.comparing(WifiInfoItem::is5G)
                        //按照信号强度 降序
                        .thenComparing((o1, o2) -> o2.getWifiSign() - o1.getWifiSign())
                        //按照名称 升序
                        .thenComparing(Comparator.comparing(WifiInfoItem::getName))
                ).toList();
        m5GWifiList.clear();
        m5GWifiList.addAll(mSort5GList);
        m5GListAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams5G = rv_scan_5g_wifi_list.getLayoutParams();
        layoutParams5G.height = Kits.Dimens.dpToPxInt(getContext(), 56f) * m5GWifiList.size();
        rv_scan_5g_wifi_list.post(() -> rv_scan_5g_wifi_list.setLayoutParams(layoutParams5G));

    }


    /**
     * Opens OpenBluetoothWifiFragment in permission mode with two hint lines. Its confirm action
     * closes it and opens this app's permission settings, and cancel does nothing. Nothing is
     * shown when the activity is gone or this fragment is detached.
     */
    private void showNeedGpsPermissionDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || isDetached()) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add("星云家需要开启精确定位才能获取WiFi列表");
        list.add("请手动开启精确定位开关");
        OpenBluetoothWifiFragment mPermissionFragment = new OpenBluetoothWifiFragment();
        Bundle bundle = new Bundle();
        mPermissionFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {
            @Override
            public void onClick() {
                mPermissionFragment.dismiss();
                Kits.Permission.openAppPermissionSetting(activity);
            }

            @Override
            public void onCancle() {

            }
        });
        bundle.putString("TYPE", "TYPE_PERMISSION");
        bundle.putStringArrayList("HINT_TEXT", list);
        mPermissionFragment.setArguments(bundle);
        mPermissionFragment.show(activity.getSupportFragmentManager(), "show");
    }


    /**
     * Matches on both name and band, so the same SSID can appear once in each band's list.
     */
    private boolean getIsExist(WifiInfoItem item, List<WifiInfoItem> mList) {
        for (WifiInfoItem item1 : mList) {
            if (item1.getName().equals(item.getName()) && item1.is5G() == item.is5G()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the list reference passed to its constructor, and setList copies into that same
     * object, so the caller's list and the rows stay in step. Every row is inflated from
     * fragment_wifi_item into an ItemHolder.
     */
    public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private View inflater;
        private final List<WifiInfoItem> list;

        private OnItemClickLisenter mItemClickLisenter;

        public void setItemClickLisenter(OnItemClickLisenter mItemClickLisenter) {
            this.mItemClickLisenter = mItemClickLisenter;
        }

        public WifiListAdapter(Context context, List<WifiInfoItem> list) {
            this.context = context;
            this.list = list;
        }

        public void setList(List<WifiInfoItem> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            inflater = LayoutInflater.from(context).inflate(R.layout.fragment_wifi_item, parent, false);
            return new ItemHolder(inflater);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            // The click listener captures the position at bind time, and setItemClickLisenter must
            // be called before any tap; all three adapters here set one.
            if (holder instanceof ItemHolder) {
                WifiInfoItem item = list.get(position);
                ((ItemHolder) holder).ivLock.setVisibility(item.isEncryption() ? View.VISIBLE : View.GONE);
                ((ItemHolder) holder).tvName.setText(item.getName());
                // A level of -1 shows the no-signal text instead of an icon; any level other than
                // 0, 1 or 2 gets the strongest icon.
                if (item.getWifiSign() == -1) {
                    ((ItemHolder) holder).tvNoSign.setVisibility(View.VISIBLE);
                    ((ItemHolder) holder).ivSign.setVisibility(View.GONE);
                } else {
                    ((ItemHolder) holder).tvNoSign.setVisibility(View.GONE);
                    ((ItemHolder) holder).ivSign.setVisibility(View.VISIBLE);
                    if (item.getWifiSign() == 0) {
                        ((ItemHolder) holder).ivSign.setImageResource(R.drawable.ic_vector_wifi_0);
                    } else if (item.getWifiSign() == 1) {
                        ((ItemHolder) holder).ivSign.setImageResource(R.drawable.ic_vector_wifi_1);
                    } else if (item.getWifiSign() == 2) {
                        ((ItemHolder) holder).ivSign.setImageResource(R.drawable.ic_vector_wifi_2);
                    } else {
                        ((ItemHolder) holder).ivSign.setImageResource(R.drawable.ic_vector_wifi_3);
                    }
                }
                ((ItemHolder) holder).mViewParent.setOnClickListener(v ->
                        mItemClickLisenter.click(v, position));
            } else {
                ((FooterHolder) holder).mViewParent.setOnClickListener(v -> mItemClickLisenter.click(v, position));

            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's child views once per inflated row; view_parent is the view that
         * receives the click listener.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvNoSign;
            ImageView ivSign;
            ImageView ivLock;
            View mView;
            View mViewParent;

            public ItemHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_name);
                tvNoSign = view.findViewById(R.id.tv_no_sign);
                ivSign = view.findViewById(R.id.iv_sign);
                ivLock = view.findViewById(R.id.iv_lock);
                mView = view.findViewById(R.id.view_divider);
                mViewParent = view.findViewById(R.id.view_parent);


            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            View mViewParent;

            public FooterHolder(View view) {
                super(view);
                mViewParent = view.findViewById(R.id.view_parent);

            }
        }
    }

    /**
     * Row click contract used by WifiListAdapter; position is the adapter position captured when
     * the row was bound.
     */
    public interface OnItemClickLisenter {
        void click(View v, int position);
    }
}
