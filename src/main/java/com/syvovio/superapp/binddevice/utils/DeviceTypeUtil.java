/*
 * Resolves a device serial number into a DeviceInfo by asking the app server, and keeps successful
 * answers in an in-memory map keyed by serial. queryDevInfo serves a 24-character serial from that
 * map unless the cached device is single-product Bluetooth; otherwise it falls through to
 * requestDevInfo, which fills the map and reports to a QueryListener. autoFindQueryDevInfo wraps
 * queryDevInfo without toasts, filters the result through isCanFind, then calls
 * matchSingleBleOnLine to post a scan event from the cached entry. The three thread-based methods
 * each build a small JSON body and post it to a fixed gateway endpoint, passing the caller's
 * listeners straight to HttpNetWork.
 */
package com.syvovio.superapp.binddevice.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.Appservice;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.pelmevia.device.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceTypeUtil {

    private static final String TAG = "DeviceTypeUtil";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so the
     * cache map below is shared by every caller.
     */
    private static DeviceTypeUtil mInstance;

    private DeviceTypeUtil() {

    }


    public static DeviceTypeUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceTypeUtil();
        }
        return mInstance;
    }

    /**
     * Filled only by requestDevInfo on a success code and read by queryDevInfo and
     * matchSingleBleOnLine. Entries are never removed, so a serial keeps its first successful
     * answer until it is replaced by a later request.
     */
    private final Map<String,DeviceInfo> mDevInfoCacheMap = new HashMap<>();

    /**
     * Answers from the cache when it can, otherwise always goes to the network. The listener is
     * called synchronously on a cache hit, but from the network callback on a miss.
     */
    public synchronized void queryDevInfo(String SN, boolean isToast, QueryListener listener) {

        // Only a non-empty 24-character serial is looked up; any other serial, including null,
        // skips the cache and is sent to the server as given.
        if (!TextUtils.isEmpty(SN) && SN.length() == 24) {
            DeviceInfo deviceInfo = mDevInfoCacheMap.get(SN);
            if (deviceInfo != null && !deviceInfo.isSingleBle()) { //单品蓝牙，每次都需要请求
                HmLogUtil.d(TAG, "--getConfig--cache：" + deviceInfo);
                listener.onResponse(deviceInfo);
                return;
            }
        }

        requestDevInfo(SN, isToast, listener);
    }


    /**
     * Always queries the server, even when the cache holds an entry. Success needs both a parsed
     * DeviceInfo and a code of "1000" or "1001"; every other outcome reaches onErrorResponse with
     * the server code, or with "-1" on transport failure.
     */
    public synchronized void requestDevInfo(String SN, boolean isToast, QueryListener listener) {

        RequestWrapper requestWrapper = new RequestWrapper(RequestType.SUPERAPP);
        requestWrapper.setAction("devModel/sn/newApp");
        requestWrapper.setParam("sn", SN);
        requestWrapper.setParam("cid", UserCenter.getInstance().getUserInfo().getCid());
        requestWrapper.setParam("familyId", CommDataUtil.getIns().getFamilyId());

        HttpNetWork.getInstance().requestData(requestWrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper response) {
                DeviceInfo deviceInfo = null;
                Appservice appservice = response.getAppservice();
                // Default used when the response carries no Appservice. In that case deviceInfo
                // stays null, so the request still fails and the listener receives "1001".
                String code = "1001";
                if (appservice != null) {
                    code = appservice.getCode();
                    if (appservice.getData() != null && appservice.getData().toJSONString() != null) {
                        deviceInfo = JSON.parseObject(appservice.getData().toJSONString(), DeviceInfo.class);
                    }
                }

                if (deviceInfo != null && ("1000".equals(code) || "1001".equals(code))) {
                    // The cached object and the delivered object are the same instance, so the
                    // setSn on the next line also updates the cached entry. Later cache hits and
                    // isCanFind therefore see the serial even if the server body omitted it.
                    mDevInfoCacheMap.put(SN, deviceInfo);
                    deviceInfo.setSn(SN);

                    listener.onResponse(deviceInfo);
                } else {
                    if (isToast) {
                        // A toast is shown only when isToast is true. Code "1003" from a real
                        // Appservice selects the not-supported message; any other failure,
                        // including a missing Appservice, shows the unidentified-device message.
                        if (appservice != null && "1003".equals(code)) {
                            ToastUtils.show(R.string.dev_notSupportedNow);
                        } else {
                            ToastUtils.show(R.string.dev_unidentification);
                        }
                    }
                    listener.onErrorResponse(code);
                }
            }

            @Override
            public void onErrorResponse() {
                if (isToast) {
                    ToastUtils.show(R.string.service_time_out);
                }
                // "-1" marks a transport failure, which callers such as autoFindQueryDevInfo tell
                // apart from server codes.
                listener.onErrorResponse("-1");
            }
        });
    }

    /**
     * Never shows toasts. A device that isCanFind rejects is reported as "-1", the same code as a
     * network failure, so a caller cannot tell the two apart.
     */
    public synchronized void autoFindQueryDevInfo(String SN, QueryListener listener) {

        queryDevInfo(SN, false, new QueryListener() {
            @Override
            public void onResponse(DeviceInfo deviceInfo) {
                if (isCanFind(deviceInfo)) {
                    listener.onResponse(deviceInfo);
                } else {
                    listener.onErrorResponse("-1");
                }
                // Runs after the listener on every successful lookup, whether or not the device
                // was discoverable.
                matchSingleBleOnLine(SN);
            }

            @Override
            public void onErrorResponse(String code) {
                // Only server-side rejections are logged; transport failures ("-1") pass through
                // silently.
                if (!"-1".equals(code)) {
                    HmLogUtil.e(TAG, "--不支持该设备--" + code, SN);
                }
                listener.onErrorResponse(code);
            }
        });
    }

    /**
     * A single-product Bluetooth device is hidden only when the current user's cid is in its bind
     * list. An empty or null list makes it discoverable.
     */
    private boolean isCanFind(DeviceInfo deviceInfo) {
        if (deviceInfo.isSingleBle()) { //单品蓝牙设备，已被当前用户绑定则不可发现
            List<String> bindUserids = deviceInfo.getBindUserids();
            if (bindUserids != null && !bindUserids.isEmpty()) {
                for (String userid : bindUserids) {
                    if (userid.equals(UserCenter.getInstance().getUserInfo().getCid())) {
                        return false;
                    }
                }
            }
            return true;
        } else if (BleManagerUtils.getInstance().isBleZeroNeedReset(deviceInfo.getSn(), deviceInfo)) { //热点标识为0，仅未绑定时可发现
            HmLogUtil.d("isBleZero", "蓝牙热点标识为0，isbind：" + deviceInfo.getIsbind(), deviceInfo.getSn());
            return "0".equals(deviceInfo.getIsbind());
        }
        return true;
    }

    /**
     * Reads only the cache, so it does nothing for a serial that requestDevInfo has not stored
     * yet.
     */
    public void matchSingleBleOnLine(String SN) {

        DeviceInfo deviceInfo = mDevInfoCacheMap.get(SN);
        if (deviceInfo != null && deviceInfo.isSingleBle()) { //通知蓝牙扫描器匹配单品蓝牙在线程序
            Kits.postCommonEvent("scanSingleBle", SN);
        }
    }

    /**
     * 激活状态查询
     */
    public void getKydActive(String deviceId, HttpNetWork.SuccessLisenter lisenter, HttpNetWork.ErrorLisenter errorLisenter) {

        // A new thread is started for each call just to build the body and post it; the listeners
        // are passed through untouched.
        new Thread(() -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "deviceId", deviceId);
            HttpNetWork.getInstance().post("https://app-server.example/gateway/kydjoin/kyd/active/isActiveByDeviceId", jsonObject, lisenter, errorLisenter);
        }).start();
    }

    /**
     * 报警器设备信息校验
     */
    public void getZkxdl(String sn, int familyId, HttpNetWork.SuccessLisenter lisenter, HttpNetWork.ErrorLisenter errorLisenter) {

        // familyId is written as an int into the JSON body, not as a string.
        new Thread(() -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "sn", sn);
            JsonUtil.put(jsonObject, "familyId", familyId);
            HttpNetWork.getInstance().post("https://gateway-server.example/gateway/cat/api/devInfo/check", jsonObject, lisenter, errorLisenter);
        }).start();
    }

    /**
     * 报警器配网成功更新状态
     */
    public void updateZkxdlStatus(String sn, String cid, String phone, HttpNetWork.SuccessLisenter lisenter, HttpNetWork.ErrorLisenter errorLisenter) {

        // All three fields are put as given; a null argument goes to JsonUtil.put unchanged.
        new Thread(() -> {
            JSONObject jsonObject = new JSONObject();
            JsonUtil.put(jsonObject, "sn", sn);
            JsonUtil.put(jsonObject, "cid", cid);
            JsonUtil.put(jsonObject, "phone", phone);
            HttpNetWork.getInstance().post("https://gateway-server.example/gateway/cat/api/preBind/changeStatus", jsonObject, lisenter, errorLisenter);
        }).start();
    }

    /**
     * Callback contract for the lookup methods. onErrorResponse gets either a server code string
     * or "-1" for transport failure or for a device that is not discoverable.
     */
    public interface QueryListener {
        void onResponse(DeviceInfo deviceInfo);
        void onErrorResponse(String code);
    }
}
