/*
 * Shows a bottom-anchored dialog where the user picks a Wi-Fi network and types its password, then
 * passes the name, password and 5 GHz flag to a CallBack. onCreateView loads saved SSID names and
 * fills the top panel, either from edit-mode arguments or from WifiGlobalManager's current
 * connection. It also wires two adapters over separate 2.4 GHz and 5 GHz lists. mWifiInfo is the
 * shared state: list clicks, network-state callbacks, onResume and the retry timer each replace or
 * rewrite it, then call wifiAttrMatchView to bring the views in line. Scan results arrive through
 * mChangeListener and are rebuilt by showWifiList.
 */
package com.syvovio.superapp.binddevice.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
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
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.WiFiManagerActivity;
import com.syvovio.superapp.binddevice.activity.thirdbind.fragment.OpenBluetoothWifiFragment;
import com.syvovio.superapp.binddevice.bean.WifiInfoItem;
import com.syvovio.superapp.binddevice.bean.WifiPwdSaveInfo;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiManagerFragment extends DialogFragment {

  /**
   * Argument keys: WIFI_K carries the stored password and IS_EDIT switches between editing a given
   * network and picking one.
   */
  public static String WIFI_NAME = "WIFI_NAME";
  public static String WIFI_K = "WIFI_K";
  public static String IS_EDIT = "IS_EDIT";

  /**
   * Receives the save and delete results; the save path checks it for null before calling it.
   */
  private CallBack mCallBack;

  public void setCallBack(CallBack callBack) {
    mCallBack = callBack;
  }

  @BindView(R.id.tv_action_title)
  TextView mTvActionTitle;
  @BindView(R.id.tv_del_wifi)
  TextView mTvDelWifi;
  @BindView(R.id.tv_wifi_change)
  TextView mTvWifiChange;
  @BindView(R.id.tv_wifi_name)
  TextView mTvWifiName;
  @BindView(R.id.tv_5g_hint)
  ErrorTipView mLl5gHint;
  @BindView(R.id.tv_low_sign)
  TextView mTvLowSign;
  @BindView(R.id.ll_wifi_pwd)
  LinearLayout mLlWifiPwd;
  @BindView(R.id.cb_show_pwd)
  CheckBox mCbShowPwd;
  @BindView(R.id.et_wifi_pwd)
  EditText mEtWifiPwd;
  @BindView(R.id.tv_pwd_hint)
  ErrorTipView mTvPwdHint;
  @BindView(R.id.tv_save_wifi)
  TextView mTvSaveWifi;
  @BindView(R.id.rv_wifi_list)
  RecyclerView mRvWifiList;
  @BindView(R.id.sv_wifi_list)
  NestedScrollView mSvWifiList;
  @BindView(R.id.rv_wifi_list_5g)
  RecyclerView mRvWifiList5G;
  @BindView(R.id.iv_clear)
  ImageView mIvClear;

  /**
   * Both adapters keep these exact list objects, so showWifiList must refill them in place with
   * clear and addAll rather than assign new lists.
   */
  private final List<WifiInfoItem> mWifiList = new ArrayList<>();
  private final List<WifiInfoItem> mWifiList5G = new ArrayList<>();
  /**
   * SSID names read from SharedPref by initSaveWifi and used to mark scan items as saved.
   */
  private final List<String> mSavedWifiList = new ArrayList<>();
  private WifiListAdapter mListAdapter;
  private WifiListAdapter mListAdapter5G;

  /**
   * Network shown in the top panel; its encryption flag decides whether the password row shows and
   * whether saving demands at least 8 characters.
   */
  private WifiInfoItem mWifiInfo;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

    // The fragment must be hosted by a WiFiManagerActivity, otherwise this cast throws
    // ClassCastException.
    mActivity = (WiFiManagerActivity) getActivity();
    if (getDialog() != null) {
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
      setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
      // Window is made borderless and transparent, anchored to the bottom with wrap-content
      // height, and dims the screen behind by 0.4.
      Window dialogWindow = getDialog().getWindow();
      if (dialogWindow != null) {
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setDimAmount(0.4f);
      }
    }
    // Runs before the list is built so showWifiList can already flag saved networks.
    initSaveWifi();
    View view = inflater.inflate(R.layout.fragment_wifi_manager, null);
    ButterKnife.bind(this, view);
    mWifiInfo = new WifiInfoItem();
    if (getArguments() != null) {
      String wifiName = getArguments().getString(WIFI_NAME);
      // Edit mode shows delete, hides the change button and pre-fills the password. Signal is
      // forced to 4 so the weak-signal hint (shown below 3) stays hidden, and an empty stored
      // password makes the network count as open.
      if (getArguments().getBoolean(IS_EDIT)) {
        mTvActionTitle.setText(R.string.edit_wifi);
        mTvDelWifi.setVisibility(View.VISIBLE);
        mTvWifiChange.setVisibility(View.GONE);
        String wifiPwd = getArguments().getString(WIFI_K);
        mEtWifiPwd.setText(wifiPwd);
        mWifiInfo.setName(wifiName);
        mWifiInfo.setWifiSign(4);
        mWifiInfo.setEncryption(!TextUtils.isEmpty(wifiPwd));
        wifiAttrMatchView();
      } else {
        // Pick mode shows the current connection, retrying if it has no name yet, and follows
        // later SSID changes; a reported name equal to the shown one is ignored.
        addWifiMatchName(wifiName);
        WifiGlobalManager.getInstance().registerNetworkStateListener(name -> {
          if (name.equals(mWifiInfo.getName())) {
            return;
          }
          addWifiMatchView(name);
        });
      }
    }

    mEtWifiPwd.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String pwd = s.toString();
        if(s.toString().contains(" ")){
          mTvPwdHint.setVisibility(View.VISIBLE);
          mTvPwdHint.setText("当前输入密码包含空格符号，请确认");
        }else{
          mTvPwdHint.setVisibility(View.GONE);
        }

        if (pwd.isEmpty()) {
          ViewCompat.setBackgroundTintList(mTvSaveWifi, ColorStateList.valueOf(getResources().getColor(R.color.primary_30)));
        } else {
          ViewCompat.setBackgroundTintList(mTvSaveWifi, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        }
        mIvClear.setVisibility(pwd.isEmpty() ? View.GONE : View.VISIBLE);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    mRvWifiList.setLayoutManager(new LinearLayoutManager(getContext()));
    mListAdapter = new WifiListAdapter(getContext(), mWifiList);
    // If the previously shown network was open, its leftover text is cleared first. mWifiInfo then
    // refers to the list's own item object rather than a copy.
    mListAdapter.setItemClickLisenter((v, position) -> {
      if (!mWifiInfo.isEncryption()) {
        mEtWifiPwd.setText("");
      }
      mWifiInfo = mWifiList.get(position);
      wifiAttrMatchView();
      mSvWifiList.setVisibility(View.GONE);
    });
    mRvWifiList.setAdapter(mListAdapter);

    mRvWifiList5G.setLayoutManager(new LinearLayoutManager(getContext()));
    mListAdapter5G = new WifiListAdapter(getContext(), mWifiList5G);
    mListAdapter5G.setItemClickLisenter((v, position) -> {
      if (!mWifiInfo.isEncryption()) {
        mEtWifiPwd.setText("");
      }
      mWifiInfo = mWifiList5G.get(position);
      wifiAttrMatchView();
      mSvWifiList.setVisibility(View.GONE);
    });
    mRvWifiList5G.setAdapter(mListAdapter5G);

    // Starts a scan and shows any results already cached; fresh results come later through
    // mChangeListener, registered next.
    processWifiList();
    WifiGlobalManager.getInstance().registerWifiChangeLisenter(mChangeListener);
    // Stretches the dialog to the full real screen width; activityConfigChangeListener reapplies
    // this after configuration changes.
    ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
    ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    return view;
  }

  private final ActivityConfigChangeListener activityConfigChangeListener = () ->
          ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    // Stops the empty-name polling so it cannot touch views after the dialog closes.
    mTimer.cancel();
    ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
  }

  /**
   * Expects a JSON array under "SSID_LIST" whose objects each carry a "name" field; an empty or
   * unparsable value leaves the saved list empty.
   */
  private void initSaveWifi() {
    String json = SharedPref.getInstance().getString("SSID_LIST");
    if (TextUtils.isEmpty(json)) {
      return;
    }
    JSONArray jsonArray = JsonUtil.getJsonArray(json);
    if (jsonArray == null) {
      return;
    }
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject object = JsonUtil.getJsonObjectFromJsonArray(jsonArray, i);
      mSavedWifiList.add(object.optString("name"));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // In pick mode, re-reads the connected SSID, so returning from system Wi-Fi settings refreshes
    // the panel.
    if (getArguments() != null && !getArguments().getBoolean(IS_EDIT)) {
      addWifiMatchView(WifiGlobalManager.getInstance().getWifiName());
    }
  }

  /**
   * Shows the name at once. If it is empty, it polls every 1000 ms and stops at the first
   * non-empty name or once TimerUtil's count exceeds 4.
   */
  private void addWifiMatchName(String name) {
    addWifiMatchView(name);
    if (TextUtils.isEmpty(name)) {
      mTimer.interval(1000L, count -> {
        String nameNow = WifiGlobalManager.getInstance().getWifiName();
        if (!TextUtils.isEmpty(nameNow)) {
          mTimer.cancel();
          addWifiMatchView(nameNow);
        } else if (count > 4) {
          mTimer.cancel();
        }
      });
    }
  }

  private final TimerUtil mTimer = new TimerUtil();

  /**
   * With no name, the network is treated as not 5G but encrypted, so the password row stays
   * visible. Otherwise the 5G and open flags come from the current connection, and signal is fixed
   * at 4.
   */
  private void addWifiMatchView(String wifiName) {
    boolean empty = TextUtils.isEmpty(wifiName);
    mWifiInfo.setName(wifiName);
    mWifiInfo.setIs5G(!empty && WifiGlobalManager.getInstance().isWifi5G());
    mWifiInfo.setWifiSign(4);
    mWifiInfo.setEncryption(empty || !WifiGlobalManager.getInstance().isCurWifiOpen());
    wifiAttrMatchView();
  }

  /**
   * Button text reads "connect" when there is no name and "switch" otherwise. The 5G hint takes
   * precedence over the weak-signal hint, which shows for levels 0 to 2. The save button is faded
   * only when the network is encrypted and the field is empty; for example, an open network keeps
   * full tint even with no text.
   */
  private void wifiAttrMatchView() {
    mTvWifiChange.setText(TextUtils.isEmpty(mWifiInfo.getName()) ? "去连接" : "切换Wi-Fi");
    mTvWifiName.setText(mWifiInfo.getName());
    mTvPwdHint.setVisibility(View.GONE);
    if (mWifiInfo.is5G()) {
      mLl5gHint.setVisibility(View.VISIBLE);
      mTvLowSign.setVisibility(View.GONE);
    } else {
      if (mWifiInfo.getWifiSign() < 3) {
        mTvLowSign.setVisibility(View.VISIBLE);
        mLl5gHint.setVisibility(View.GONE);
      } else {
        mTvLowSign.setVisibility(View.GONE);
        mLl5gHint.setVisibility(View.GONE);
      }
    }
    mLlWifiPwd.setVisibility(mWifiInfo.isEncryption() ? View.VISIBLE : View.GONE);
    int length = mEtWifiPwd.getText().toString().length();
    mIvClear.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
    if (mWifiInfo.isEncryption() && length <= 0) {
      ViewCompat.setBackgroundTintList(mTvSaveWifi, ColorStateList.valueOf(getResources().getColor(R.color.primary_30)));
    } else {
      ViewCompat.setBackgroundTintList(mTvSaveWifi, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
    }
  }

  WiFiManagerActivity mActivity;

  /**
   * Failures, such as a missing activity or service, are logged rather than thrown.
   */
  public void hideKeyBorder() {
    try {
      InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEtWifiPwd.getWindowToken(), 0);
    } catch (Exception e) {
      HmLogUtil.e(TAG, e, "hideInputKeyBorder error: ");
    }
  }


  @OnClick({R.id.img_close, R.id.tv_del_wifi, R.id.tv_save_wifi, R.id.tv_wifi_change, R.id.blank, R.id.iv_clear,R.id.ll_show_pwd})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.img_close:
        dismiss();
        break;
      // The row toggles the checkbox itself. The cursor is moved back to the end because swapping
      // the transformation method resets the selection.
      case R.id.ll_show_pwd:
        mCbShowPwd.setChecked(!mCbShowPwd.isChecked());
        mEtWifiPwd.setTransformationMethod(mCbShowPwd.isChecked() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        mEtWifiPwd.setSelection(mEtWifiPwd.getText().toString().length());
        break;
      case R.id.iv_clear:
        mEtWifiPwd.setText("");
        break;
      case R.id.blank:
        hideKeyBorder();
        break;
      case R.id.tv_del_wifi:
        mCallBack.onDel();
        break;
      case R.id.tv_save_wifi:
        // Checks run in order: an encrypted network with under 8 characters gets an inline hint,
        // and an empty name gets a toast asking to enable location and Wi-Fi. Open networks save
        // with an empty password.
        if(mWifiInfo.isEncryption() && mEtWifiPwd.getText().toString().length() < 8){
          mTvPwdHint.setVisibility(View.VISIBLE);
          mTvPwdHint.setText("请输入8位以上Wi-Fi密码");
          return;
        }

        // The name comes from the TextView, which wifiAttrMatchView keeps equal to mWifiInfo's
        // name.
        String name = mTvWifiName.getText().toString();
        if (TextUtils.isEmpty(name)) {
          ToastUtils.show("请开启“定位”、“WiFi”后重试");
          return;
        }
        String pwd = "";
        if (mWifiInfo.isEncryption()) {
          pwd = mEtWifiPwd.getText().toString();
          if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(R.string.firstpassword);
            return;
          }
        }
        WifiPwdSaveInfo wifiInfo = new WifiPwdSaveInfo();
        wifiInfo.setName(name);
        wifiInfo.setPassword(pwd);
        wifiInfo.setIs5G(mWifiInfo.is5G());

        if (mCallBack != null) {
          mCallBack.onSave(wifiInfo);
        }
        break;
      case R.id.tv_wifi_change:
        // If location is off, the activity shows its tip. If Wi-Fi is disabled or nothing is
        // connected, the system Wi-Fi settings open. Otherwise fine location is requested before
        // the scan list panel is revealed, and a denial shows the explanation dialog.
        if (!PhoneDeviceUtil.isGpsSwitchOpen(SuperApplictacion.getApplication())) {
          mActivity.showOpenWiFiGpsTip();
          return;
        }
        if (!WifiGlobalManager.getInstance().isEnable() || TextUtils.isEmpty(mWifiInfo.getName())) {
          startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
          return;
        }
        PermissionUtil.requestPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, (granted, perDenied) -> {
          if (granted) {
            processWifiList();
            mSvWifiList.setVisibility(View.VISIBLE);
            hideKeyBorder();
          } else {
            showNeedGpsPermissionDialog();
          }
        });

        break;
    }
  }

  /**
   * Reuses OpenBluetoothWifiFragment in permission mode with two hint lines; confirming closes it
   * and opens this app's permission settings, and cancelling does nothing.
   */
  private void showNeedGpsPermissionDialog() {
    ArrayList<String> mHintTextList = new ArrayList<>();
    mHintTextList.add("申请长虹智慧家居“定位”权限");
    mHintTextList.add("请开启长虹智慧家居“定位”权限，用于发现附近设备、获取Wi-Fi列表等功能");
    OpenBluetoothWifiFragment mPermissionFragment = new OpenBluetoothWifiFragment();
    Bundle bundle = new Bundle();
    mPermissionFragment.setCallBack(new OpenBluetoothWifiFragment.CallBack() {

      @Override
      public void onClick() {
        mPermissionFragment.dismiss();
        Kits.Permission.openAppPermissionSetting(mActivity);
      }

      @Override
      public void onCancle() {

      }
    });
    bundle.putString("TYPE", "TYPE_PERMISSION");
    bundle.putStringArrayList("HINT_TEXT", mHintTextList);
    mPermissionFragment.setArguments(bundle);
    mPermissionFragment.show(mActivity.getSupportFragmentManager(), "show");
  }

  /**
   * The scan result itself arrives asynchronously through mChangeListener; this call only renders
   * what is cached now.
   */
  private void processWifiList() {
    WifiGlobalManager.getInstance().startScan();
    showWifiList();
  }

  /**
   * 用已有的扫描结果刷新列表（扫描结果回调走这里，不再发起扫描）
   */
  private void showWifiList() {
    // Rebuilds both lists from WifiGlobalManager's cached results without starting a new scan.
    List<ScanResult> mScanResultList = WifiGlobalManager.getInstance().getWifiList();
    List<WifiInfoItem> tempList2 = new ArrayList<>();
    List<WifiInfoItem> tempList5 = new ArrayList<>();
    for (int i = 0; i < mScanResultList.size(); i++) {
      ScanResult scanResult = mScanResultList.get(i);
      // Networks with an empty SSID are skipped and never listed.
      if (TextUtils.isEmpty(scanResult.SSID)) {
        continue;
      }
      WifiInfoItem item = new WifiInfoItem();
      item.setSaved(mSavedWifiList.contains(scanResult.SSID));
      item.setName(scanResult.SSID);
      // Maps RSSI to levels 0 to 3, matching the four icons chosen in onBindViewHolder.
      item.setWifiSign(WifiManager.calculateSignalLevel(scanResult.level, 4));
      item.setEncryption(WifiGlobalManager.getInstance().isEncryption(scanResult));
      item.setMac(scanResult.BSSID);
      // frequencies in the 5 GHz band go to the separate 5G list
      if (scanResult.frequency > 4900 && scanResult.frequency < 5900) {
        item.setIs5G(true);
        if (!getIsExist(item, tempList5)) {
          tempList5.add(item);
        }
      } else {
        item.setIs5G(false);
        if (!getIsExist(item, tempList2)) {
          tempList2.add(item);
        }
      }
    }

    // is5G is the same for every item in one list, so the effective order is signal descending,
    // then name ascending; for example, (b,3), (c,1), (a,3) become a, b, c.
    List<WifiInfoItem> list2G = Stream.of(tempList2).sorted(ComparatorCompat.comparing(WifiInfoItem::is5G)
            .thenComparing((o1, o2) -> o2.getWifiSign() - o1.getWifiSign())
            .thenComparing(Comparator.comparing(WifiInfoItem::getName))).toList();
    mWifiList.clear();
    mWifiList.addAll(list2G);
    mListAdapter.notifyDataSetChanged();
    // Each RecyclerView is sized to 56 dp per row so every row renders inside the
    // NestedScrollView; 5 networks give 280 dp. The new height is applied in a posted runnable
    // rather than during the current call.
    ViewGroup.LayoutParams vlp2 = mRvWifiList.getLayoutParams();
    int viewHeight = Kits.Dimens.dpToPxInt(getContext(), 56F);
    vlp2.height = viewHeight * mWifiList.size();
    mRvWifiList.post(() -> {
      mRvWifiList.setLayoutParams(vlp2);
    });

    List<WifiInfoItem> list5G = Stream.of(tempList5).sorted(ComparatorCompat.comparing(WifiInfoItem::is5G)
            .thenComparing((o1, o2) -> o2.getWifiSign() - o1.getWifiSign())
            .thenComparing(Comparator.comparing(WifiInfoItem::getName))).toList();
    mWifiList5G.clear();
    mWifiList5G.addAll(list5G);
    mListAdapter5G.notifyDataSetChanged();
    ViewGroup.LayoutParams vlp5 = mRvWifiList5G.getLayoutParams();
    vlp5.height = viewHeight * mWifiList5G.size();
    mRvWifiList5G.post(() -> {
      mRvWifiList5G.setLayoutParams(vlp5);
    });
  }

  /**
   * Linear scan matching on both name and band, so the same SSID may appear once in each list.
   */
  private boolean getIsExist(WifiInfoItem wifiInfoItem, List<WifiInfoItem> list) {
    for (WifiInfoItem item : list) {
      if (item.getName().equals(wifiInfoItem.getName()) && item.is5G() == wifiInfoItem.is5G()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ignores the callback's arguments and re-reads the manager's cached results.
   */
  private final WifiGlobalManager.WifiChangeLisenter mChangeListener = (enable, wifiInfoList) -> showWifiList();

  @Override
  public void onDestroy() {
    // Removes both manager listeners registered in onCreateView so they stop calling into this
    // fragment.
    WifiGlobalManager.getInstance().unRegisterListener(mChangeListener);
    WifiGlobalManager.getInstance().unRegisterNetworkStateListener();
    super.onDestroy();
  }

  /**
   * Renders WifiInfoItem rows over the list reference it was given, so the fragment's in-place
   * refills appear after notifyDataSetChanged.
   */
  public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<WifiInfoItem> list;

    private OnItemClickLisenter mItemClickLisenter;

    public void setItemClickLisenter(OnItemClickLisenter itemClickLisenter) {
      mItemClickLisenter = itemClickLisenter;
    }

    public WifiListAdapter(Context context, List<WifiInfoItem> list) {
      this.context = context;
      this.list = list;
    }

    /**
     * Replaces the contents of the shared list rather than the reference, which keeps the
     * fragment's field and the adapter in step.
     */
    public void setList(List<WifiInfoItem> infoBeans) {
      list.clear();
      list.addAll(infoBeans);
      notifyDataSetChanged();
    }

    private View inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      inflater = LayoutInflater.from(context)
              .inflate(R.layout.fragment_wifi_item, parent, false);
      return new ItemHolder(inflater);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
      if (holder instanceof ItemHolder) {
        WifiInfoItem infoBean = list.get(pos);
        ItemHolder itemHolder = ((ItemHolder) holder);
        itemHolder.tvName.setText(infoBean.getName());
        itemHolder.ivLock.setVisibility(infoBean.isEncryption() ? View.VISIBLE : View.GONE);
        if (infoBean.getWifiSign() == -1) {
          itemHolder.tvNoSign.setVisibility(View.VISIBLE);
          itemHolder.ivSign.setVisibility(View.GONE);
        } else {
          itemHolder.tvNoSign.setVisibility(View.GONE);
          itemHolder.ivSign.setVisibility(View.VISIBLE);
          if (infoBean.getWifiSign() == 0) {
            itemHolder.ivSign.setImageResource(R.drawable.ic_vector_wifi_0);
          } else if (infoBean.getWifiSign() == 1) {
            itemHolder.ivSign.setImageResource(R.drawable.ic_vector_wifi_1);
          } else if (infoBean.getWifiSign() == 2) {
            itemHolder.ivSign.setImageResource(R.drawable.ic_vector_wifi_2);
          } else {
            itemHolder.ivSign.setImageResource(R.drawable.ic_vector_wifi_3);
          }
        }

        // The listener captures the bound position, which stays correct because every list change
        // goes through notifyDataSetChanged and rebinds all rows.
        itemHolder.mViewParent.setOnClickListener(view -> mItemClickLisenter.click(view, pos));
      } else {
        FooterHolder footerHolder = ((FooterHolder) holder);
        footerHolder.mViewParent.setOnClickListener(view -> mItemClickLisenter.click(view, pos));
      }
    }

    @Override
    public int getItemCount() {
      return list.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
      TextView tvName;
      ImageView ivLock;
      ImageView ivSign;
      TextView tvNoSign;
      View mView;
      View mViewParent;

      public ItemHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        tvNoSign = itemView.findViewById(R.id.tv_no_sign);
        ivSign = itemView.findViewById(R.id.iv_sign);
        ivLock = itemView.findViewById(R.id.iv_lock);
        mView = itemView.findViewById(R.id.view_divider);
        mViewParent = itemView.findViewById(R.id.view_parent);
      }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
      View mViewParent;

      public FooterHolder(View itemView) {
        super(itemView);
        mViewParent = itemView.findViewById(R.id.view_parent);
      }
    }

  }

  /**
   * Log tag used by hideKeyBorder.
   */
  private final String TAG = "WifiManagerFragment";

  /**
   * Position indexes the adapter's list, which the fragment's click handlers read directly.
   */
  public interface OnItemClickLisenter {
    void click(View view, int position);
  }

  /**
   * onSave gets the name, the password (empty for open networks) and the 5G flag; onDel is
   * triggered by the delete button shown in edit mode.
   */
  public interface CallBack {
    void onSave(WifiPwdSaveInfo wifiInfo);

    void onDel();
  }

}
