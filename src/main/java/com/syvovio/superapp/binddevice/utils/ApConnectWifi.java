/*
 * Runs AP-mode provisioning of a device on a background thread in three reported steps. Step 1
 * finds the device over IPP, step 2 sends it the router SSID and password, and step 3 waits for it
 * to come online and binds it through BindUtils. connectWifi stores the targets and starts the
 * thread. Each step reports to ApCallBack through stepSucceed or stepFailed with step number 1, 2
 * or 3. setQuitBind, called from another thread, stops discovery and binding.
 */
package com.syvovio.superapp.binddevice.utils;

import android.os.SystemClock;

import com.syvovio.ippmodel.IppDevice;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.IppManager;

public class ApConnectWifi {
    private static final String TAG = "ApConnectWifi";
    private String deviceSSID;
    private String routerSSID;
    private String routerPassword;
    /**
     * Must be set before connectWifi, since the worker thread calls it without a null check.
     */
    private ApCallBack apCallBack = null;
    /**
     * Set by setQuitBind and checked by the worker during discovery and after sending; once true,
     * the current step reports failure.
     */
    private boolean quitBind = false;
    private final BindUtils bindUtils = new BindUtils();

    public void setApCallBack(ApCallBack apCallBack) {
        this.apCallBack = apCallBack;
    }

    public void connectWifi(String ssid, String wifiSsid, String pwd) {
        deviceSSID = ssid;
        this.routerSSID = wifiSsid;
        this.routerPassword = pwd;
        ApConnectWifiRunnable apConnectWifiRunnable = new ApConnectWifiRunnable();
        new Thread(apConnectWifiRunnable).start();
        InNetStatUtil.get().mInNetBase.setNetworkState();
    }

    public void setQuitBind() {
        quitBind = true;
        bindUtils.stopBind();
        WifiGlobalManager.getInstance().disableWifiNetwork();
    }

    class ApConnectWifiRunnable implements Runnable {
        @Override
        public void run() {
            try {
                IppManager.getInstance().startIpp();
                HmLogUtil.d(TAG, "AP入网线程start");
                // Both timestamps are truncated to int the same way, so their difference still
                // gives the elapsed milliseconds for short spans.
                int startTime = (int) System.currentTimeMillis();
                IppDevice ippDevice = null;
                int i = 0;
                // Polls every 250 ms, four times a second, for BIND_ALL_TIME - 10 seconds; for
                // example, a budget of 60 gives 200 polls, about 50 s.
                while (i < (Kits.inNetConfig.BIND_ALL_TIME - 10) * 4 && !quitBind) {
                    ippDevice = IppManager.getInstance().getDeviceBySnOrFirst(deviceSSID);
                    if (ippDevice != null) {
                        HmLogUtil.d(TAG, "获取ippDevice对象--成功：" + i);
                        break;
                    }
                    ++i;
                    SystemClock.sleep(250);
                }
                if (ippDevice == null || quitBind) {
                    // On failure the phone reconnects to its saved configuration and IPP is
                    // stopped before step 1 is reported as failed.
                    WifiGlobalManager.getInstance().connectConfiguration();
                    apCallBack.stepFailed(1, 10002, "ipp设备发现失败");
                    IppManager.getInstance().stopIpp();
                    InNetStatUtil.get().setErrorInfoType("AP", "FindDevice_2", "3");
                    HmLogUtil.d(TAG, "获取ippDevice对象--失败");
                    return;
                }
                apCallBack.stepSucceed(1);
                int result = -1;
                // Up to three sends; a result of 1 counts as success and is followed by a 1.5 s
                // pause before reconnecting.
                for (int i1 = 0; i1 < 3; i1++) {
                    result = ippDevice.setWifiSSIDAndPassword(routerSSID, routerPassword);
                    if (result == 1) {
                        HmLogUtil.d(TAG, "发送路由ssid、password--成功");
                        SystemClock.sleep(1500);
                        break;
                    }
                }
                // Reconnection and stopping IPP happen on both outcomes of the send.
                WifiGlobalManager.getInstance().connectConfiguration();
                IppManager.getInstance().stopIpp();
                if (result != 1 || quitBind) {
                    apCallBack.stepFailed(2, 10002, "ipp发送ssid、password失败");
                    InNetStatUtil.get().setErrorInfoType("AP", "Innetwork_2", "1");
                    HmLogUtil.d(TAG, "发送路由ssid、password--失败");
                } else {
                    apCallBack.stepSucceed(2);
                    int time = ((int) System.currentTimeMillis() - startTime) / 1000;
                    HmLogUtil.d(TAG, "开始绑定设备,前方耗时：" + time);
                    // Binding gets whatever remains of the overall budget: with BIND_ALL_TIME 60
                    // and 22 s already spent, bindTime is 38.
                    int bindTime = Kits.inNetConfig.BIND_ALL_TIME - time;
                    bindUtils.startCheckDeviceOnlineAndBind(deviceSSID, bindTime, true, new BindUtils.BindLisenter() {
                        @Override
                        public void success(int type) {
                            if (type == 2) {
                                HmLogUtil.d(TAG, "查询设备入网阶段成功");
                            } else if (type == 3) {
                                apCallBack.stepSucceed(3);
                                HmLogUtil.d(TAG, "绑定设备成功" + ((int) System.currentTimeMillis() - startTime) / 10);
                            }
                        }

                        @Override
                        public void error(int type, int errorCode, String errorMsg) {
                            if (type == 2) {
                                HmLogUtil.d(TAG, "查询设备入网阶段失败: " + errorMsg);
                            } else if (type == 3) {
                                HmLogUtil.d(TAG, "绑定设备失败: " + errorMsg);
                            }
                            // Any error from either the online check (type 2) or the bind (type 3)
                            // is reported as a failure of step 3.
                            apCallBack.stepFailed(3, errorCode, errorMsg);
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions anywhere in the worker are only printed, so no callback reports them.
                e.printStackTrace();
            }
        }
    }

    public interface ApCallBack {
        void stepSucceed(int step);

        void stepFailed(int step, int code, String message);
    }
}
