/*
 * Runs a popup that checks whether the phone can reach a TV at a given IP over Wi-Fi. If it can,
 * the popup asks for microphone permission and opens TvMirrorScreenActivity with that IP. show
 * stores the TV's IP, MAC and Wi-Fi name and arms sendFlag, and the next window focus gain calls
 * handlePhoneName. handlePhoneName either shows a location prompt or resets to the searching state
 * and calls sendCmd. sendCmd starts an asynchronous reachability check whose callback takes the
 * permission path or one of two failure layouts. Every state reuses the same bound views, and
 * sendFlag and mIsGetPms decide when a check may run again.
 */
package com.syvovio.superapp.jgpush.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.blankj.rxbus.RxBus;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.networkstatus.OnNetworkStatusListener;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvMirrorScreenActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.NetworkReachabilityUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

public class YiTouPingPopup extends BasePopup implements OnNetworkStatusListener {
    private static final String TAG = "YiTouPingPopup";
    public ImageView ivScanning;
    private TextView tvLoadingTips;
    private TextView tvFoundingTips;
    private TextView tvRetry;
    private ConstraintLayout wifi_text;
    private TextView tv_founding;
    private LinearLayout ll_found_in;
    private TextView tv_tv_wifi_value;
    private TextView tv_phone_wifi_value;
    /**
     * Set by show and never cleared in this class, so every later focus gain, such as returning
     * from a settings screen, repeats the Wi-Fi and reachability check.
     */
    private boolean sendFlag = false;//判断当是否需要调用方法
    private String tvIp;//TV IP;
    private String tvWifiName;//电视网名;
    /**
     * TV's MAC, compared with the phone's MAC by isSameRouter in sendCmd.
     */
    private String wifiMac;
    /**
     * Becomes true on the first reachable result. Only the settings button of the forever-denied
     * dialog clears it again. While it is true, focus gains and further reachable results do
     * nothing.
     */
    private boolean mIsGetPms;//权限
    private final FragmentActivity activity;
    private TextView to_sq;

    public YiTouPingPopup(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context is a FragmentActivity. initView
        // runs during construction, so the listeners are registered before show is ever called.
        this.activity = (FragmentActivity) context;
        initView(getContentView());
    }

    public void onDestroy() {
        // Undoes both registrations made in initView.
        NetworkStatusManager.getInstance().unregisterNetworkStatusChangeLisner(this);
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback only logs the event's action and data and does not change the popup's
        // state.
        BusProvider.getBus().subscribe(this, new RxBus.Callback<CommonEvent>() {
            @Override
            public void onEvent(CommonEvent event) {
                HmLogUtil.d(TAG, "当前回到后台还是前台", event.getActionName() + event.getData());
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus + " mIsGetPms " + mIsGetPms);
        //mIsGetPms为true时表示正在申请权限，不重复触发
        if (sendFlag && hasFocus && !mIsGetPms) {
            //发送跳转TV投屏页面
            handlePhoneName();
        }
    }


    public void initView(View view) {
        tvLoadingTips = view.findViewById(R.id.tv_loading_tips);
        tvFoundingTips = view.findViewById(R.id.tv_founding_tips);
        tvRetry = view.findViewById(R.id.yjtp_again);
        wifi_text = view.findViewById(R.id.wifi_text);
        tv_founding = view.findViewById(R.id.tv_founding);
        ll_found_in = view.findViewById(R.id.ll_found_in);
        tv_tv_wifi_value = view.findViewById(R.id.tv_tv_wifi_value);
        tv_phone_wifi_value = view.findViewById(R.id.tv_phone_wifi_value);
        to_sq = view.findViewById(R.id.to_sq);
        to_sq.setVisibility(View.GONE);
        to_sq.setOnClickListener(v -> {
            Kits.Permission.openAppPermissionSetting(activity);
        });
        // Retry stays hidden until failedViewSameRouter shows it. Tapping it hides it again before
        // rerunning the whole check through handlePhoneName.
        tvRetry.setVisibility(View.GONE);
        tvRetry.setOnClickListener(v -> {
            tvRetry.setVisibility(View.GONE);
            //重新调用
            handlePhoneName();
        });
        tvFoundingTips.setOnClickListener(v -> {
            PhoneDeviceUtil.openWifi(activity);
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        ivScanning = view.findViewById(R.id.iv_scanning);
        // The popup starts in the searching state before any check has run.
        scanNingView();
        // Registers with both the network manager and the bus. onDestroy unregisters both.
        NetworkStatusManager.getInstance().registerNetworkStatusChangeLisener(this);
        BusProvider.getBus().register(this);
    }

    private void scanNingView() {
        ivScanning.setImageResource(R.drawable.ic_yjtp_ss);
        // INVISIBLE rather than GONE, so wifi_text still takes up layout space while only the
        // single hint line is shown.
        wifi_text.setVisibility(View.INVISIBLE);
        tv_founding.setVisibility(View.VISIBLE);
        tv_founding.setText("该功能需要手机与电视连接同一WiFi");
        ll_found_in.setVisibility(View.GONE);
        tvLoadingTips.setText("正在搜索电视信号...");
        tvRetry.setVisibility(View.GONE);
    }

    /**
     * Returns false before comparing when the subnet prefix length comes back as 0 or tvIp is
     * null. A null phoneIp is rejected inside isSameSubnet.
     */
    public static boolean isOnSameLanSubnet(Context context, String phoneIp, String tvIp) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int prefixLength = WifiGlobalManager.getInstance().getSubnetPrefixLength(connectivityManager);
        if (prefixLength == 0) {
            return false;
        }
        if (tvIp == null) {
            return false;
        }
        boolean isSame = isSameSubnet(tvIp, phoneIp, prefixLength);
        return isSame;
    }

    public static boolean isSameSubnet(String ip1, String ip2, int prefixLength) {
        if (ip1 == null || ip2 == null || prefixLength < 0 || prefixLength > 32) {
            return false;
        }

        try {
            // 转换为InetAddress对象
            InetAddress addr1 = InetAddress.getByName(ip1);
            InetAddress addr2 = InetAddress.getByName(ip2);

            // 检查是否为IPv4地址
            if (!(addr1 instanceof Inet4Address) || !(addr2 instanceof Inet4Address)) {
                return false;
            }

            // 获取IPv4地址的字节数组
            byte[] addr1Bytes = addr1.getAddress();
            byte[] addr2Bytes = addr2.getAddress();

            // 按字节比较网络部分
            for (int i = 0; i < 4 && prefixLength > 0; i++) {
                int bitsToCompare = Math.min(prefixLength, 8);
                int mask = (0xFF << (8 - bitsToCompare)) & 0xFF;

                // The masks are never wider than 0xFF, so ANDing each signed byte with one also
                // drops its sign extension. Octets above 127 therefore compare correctly.
                if ((addr1Bytes[i] & mask) != (addr2Bytes[i] & mask)) {
                    return false;
                }

                prefixLength -= bitsToCompare;
            }

            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Only stores the target and arms sendFlag. The check itself starts later from
     * onWindowFocusChanged, which reads these fields.
     */
    public void show(String tvIp, String wifiMac, String tvWifiName) {
        super.show();
        this.tvIp = tvIp;
        this.wifiMac = wifiMac;
        this.tvWifiName = tvWifiName;
        //窗口获得焦点后开始连接
        sendFlag = true;
    }

    /**
     * 跳转 TV投屏页面
     */
    private void handlePhoneName() {
        // WifiGlobalManager returns the two Chinese strings below for a missing location
        // permission and for location switched off. Any other value, even an empty one, goes on to
        // the reachability check.
        String phoneWifiName = WifiGlobalManager.getInstance().getWifiName();
        if ("未获得定位权限".equals(phoneWifiName)) {
            //没有权限
            failedViewIn();
            HmLogUtil.d(TAG, "当前没有定位", phoneWifiName);
            // Each location failure replaces the phone Wi-Fi text with a tappable prompt. The
            // first opens the app permission settings and the second opens the GPS settings.
            tv_phone_wifi_value.setText("开启定位权限后可查看>");
            tv_phone_wifi_value.setOnClickListener(v -> {
                Kits.Permission.openAppPermissionSetting(activity);
            });
        } else if ("未开启定位开关".equals(phoneWifiName)) {
            failedViewIn();
            HmLogUtil.d(TAG, "当前没有定位", phoneWifiName);
            tv_phone_wifi_value.setText("开启手机定位后可查看>");
            tv_phone_wifi_value.setOnClickListener(v -> {
                PhoneDeviceUtil.gotoGpsSettings(activity);
            });
        } else {
            // Resets the layout to searching before sendCmd, so a retry from a failure state shows
            // progress again.
            scanNingView();//切换状态为正在搜索
            sendCmd(tvIp, wifiMac);
        }
    }

    /*****
     * 调tv网络连接判断
     * @param tvIp
     * @param wifiMac
     */
    public void sendCmd(String tvIp, String wifiMac) {
        //禁止投屏情况  正在投屏中 ，电视屏幕已锁
        if (TvScreenCastFloatUtil.getInstance().isTvScreenLock()) {
            // A locked TV screen or an active cast ends the check with only a toast. The layout is
            // left in the searching state.
            ToastUtils.show("屏幕已锁屏，请解锁");
            return;
        } else if (TvScreenCastFloatUtil.getInstance().isCasting()) {
            ToastUtils.show("正在投屏中，请勿重复操作");
            return;
        }

        String phoneWifiIp = WifiGlobalManager.getInstance().getCurrentWiFiIp();
        String phoneWifiMac = WifiGlobalManager.getInstance().getMacAddress();
        HmLogUtil.d(TAG, "投屏之前获取电视的ip：", tvIp, "手机的ip：", phoneWifiIp);
        // sameRouter does not block the connect attempt. It is passed to the reachability helper
        // and later picks which failure layout to show.
        boolean sameRouter = isSameRouter(wifiMac, phoneWifiMac);
        HmLogUtil.d(TAG, "投屏之前获取电视的wifiMac：", wifiMac, "手机的phoneWifiMac：", phoneWifiMac + "手机的sameRouter" + sameRouter);
        // With no TV IP, or with Wi-Fi switched off, no connection is tried and the
        // different-network failure layout is shown at once.
        if (!TextUtils.isEmpty(tvIp) && PhoneDeviceUtil.isWifiSwitchOpen(context)) {
            NetworkReachabilityUtil.performTcpConnectWithRetry(activity, tvIp, 40444, sameRouter, (reachable, needShowToast) -> {
                HmLogUtil.d(TAG, "reachable", reachable + " " + needShowToast + " mIsShowPms " + mIsGetPms);
                if (reachable) {
                    //验证是tv、连接成功拉起TV界面
                    if (mIsGetPms) return;//控制只调用一次
                    else mIsGetPms = true;
                    // mIsGetPms is set before the request. The focus change around the permission
                    // prompt then does not rerun handlePhoneName, and later reachable results are
                    // ignored.
                    PermissionUtil.requestPermission(activity, "android.permission.RECORD_AUDIO", false, (granted, forever) -> {
                        if (granted) {
                            //如果鉴权成功 执行跳转操作
                            dismiss();
                            // The popup is dismissed first, then TvMirrorScreenActivity starts
                            // with the TV IP under the key tvIp. mIsGetPms stays true on this
                            // path.
                            Router.newIntent(activity).to(TvMirrorScreenActivity.class).putString("tvIp", tvIp).launch();
                        } else if (forever) {
                            // Permanently denied: the dialog offers the app settings or cancel,
                            // and cancel dismisses the popup.
                            DialogUtil.showCommonDialog(activity, PermissionUtil.PermissionDesc.get("android.permission.RECORD_AUDIO").getTitle(), null, activity.getString(R.string.goto_auth), () -> {
                                HmLogUtil.d(TAG, "去授权");
                                Kits.Permission.openAppPermissionSetting(activity);
                                //延时重置，避免回到页面时重复触发
                                if (tvLoadingTips != null) {
                                    // The reset is posted on a view, so it runs on the main thread
                                    // 500 ms later. Once it runs, the next focus gain reruns
                                    // handlePhoneName while sendFlag is set.
                                    tvLoadingTips.postDelayed(() -> mIsGetPms = false, 500);
                                } else mIsGetPms = false;
                            }, "取消", this::dismiss);
                        } else {
                            // Denied but not permanently: the popup just closes and mIsGetPms
                            // stays true.
                            dismiss();
                        }
                    });
                } else {
                    // Unreachable: a matching MAC prefix gives the retryable layout, and otherwise
                    // the two-network comparison is shown.
                    if (sameRouter) {
                        //连接失败（同局域网）
                        failedViewSameRouter();
                    } else {
                        //连接失败（不同局域网）
                        failedView();
                    }
                }
            });
        } else {
            failedView();//连接失败（不同局域网）
        }

    }

    /**
     * 判断两个MAC地址是否属于同一路由器
     *
     * @param tvMac
     * @param phoneMac
     * @return true表示属于同一个路由器，false表示不是
     */
    public static boolean isSameRouter(String tvMac, String phoneMac) {
        // 比较前6位（OUI - Organizationally Unique Identifier）
        return isSameRouterByPrefixLength(tvMac, phoneMac, 6);
    }

    /**
     * 根据指定的前缀长度判断是否同一路由器
     *
     * @param tvMac
     * @param phoneMac
     * @param prefixLength 前缀长度（6表示前6位，5表示前5位等）
     * @return true表示属于同一个路由器，false表示不是
     */
    private static boolean isSameRouterByPrefixLength(String tvMac,
                                                      String phoneMac,
                                                      int prefixLength) {
        // An empty or null MAC on either side counts as a different router.
        if (android.text.TextUtils.isEmpty(tvMac) || android.text.TextUtils.isEmpty(phoneMac)) {
            return false;
        }

        // 去除分隔符，统一格式
        String cleanMac1 = normalizeMac(tvMac);
        String cleanMac2 = normalizeMac(phoneMac);

        // 检查长度是否足够
        if (cleanMac1.length() < prefixLength || cleanMac2.length() < prefixLength) {
            // A value with fewer hex digits than the prefix after normalizing also counts as
            // different.
            return false;
        }

        // 比较前N位
        String prefix1 = cleanMac1.substring(0, prefixLength);
        String prefix2 = cleanMac2.substring(0, prefixLength);

        // For example, aa:bb:cc:11:22:33 normalizes to AABBCC112233, so with prefix 6 the compared
        // part is AABBCC.
        return prefix1.equals(prefix2);
    }

    /**
     * 标准化MAC地址格式（去除分隔符）
     *
     * @param mac
     * @return
     */
    private static String normalizeMac(String mac) {
        // Locale.ROOT keeps the uppercasing independent of the device language. Stripping every
        // non-hex character makes colon, dash and unseparated forms compare equal; aa-bb-cc and
        // AA:BB:CC both become AABBCC.
        return mac.toUpperCase(Locale.ROOT)
                .replaceAll("[^0-9A-F]", ""); // 移除所有非十六进制字符
    }

    //网络变化回调
    @Override
    public void onNetworkStatusChange(NetworkStatus networkStatus) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //当前手机wifi失败UI
    public void failedView() {
        // Builds on failedViewIn, then shows the phone's Wi-Fi name beside the TV's, or 未连接 when
        // the name is empty.
        failedViewIn();
        String phoneWifiName = WifiGlobalManager.getInstance().getWifiName();
        if (TextUtils.isEmpty(phoneWifiName)) {
            tv_phone_wifi_value.setText("未连接");
        } else {
            tv_phone_wifi_value.setText(phoneWifiName);
        }
    }

    //同一局域网搜索失败(类似同网络)
    public void failedViewSameRouter() {
        // Unlike failedViewIn, this hides the Wi-Fi comparison entirely and shows the retry
        // button, because the MAC prefixes matched.
        ivScanning.setImageResource(R.drawable.ic_yjtp_qs);
        tvLoadingTips.setText("未搜索到电视信号");
        wifi_text.setVisibility(View.GONE);
        tv_founding.setVisibility(View.VISIBLE);
        tv_founding.setText("网络有点小波动，请稍后重试");
        ll_found_in.setVisibility(View.GONE);
        tvRetry.setVisibility(View.VISIBLE);
    }

    //手机的wifi失败提醒 左右两个
    public void failedViewIn() {
        // Shared by the location failures and the different-network failure. It shows the
        // side-by-side Wi-Fi panel with the stored TV Wi-Fi name and keeps retry hidden.
        ivScanning.setImageResource(R.drawable.ic_yjtp_qs);//调整图标
        tvLoadingTips.setText("未搜索到电视信号");
        wifi_text.setVisibility(View.VISIBLE);
        tv_founding.setVisibility(View.GONE);
        ll_found_in.setVisibility(View.VISIBLE);
        tv_tv_wifi_value.setText(tvWifiName);
        tvRetry.setVisibility(View.GONE);
    }


    @Override
    public int getLayoutViewId() {
        // initView looks up its ids in this layout. An id missing from it would leave a null field
        // that fails on its first use.
        return R.layout.pop_yi_jian_tou;
    }

}
