/*
 * Tracks ZigBee sub-devices that gateways report over MQTT during discovery and binds them to the
 * user's family. Adding the first ZbCallBack installs an MQTT command listener, and removing the
 * last one unregisters it. While the listener is installed, "command" messages from known gateways
 * whose type has a known child are stored in mZbPayloadMap under "zigbee_" plus the device MAC and
 * announced to each callback. startOrStopFind sends open or close network commands to every
 * gateway, and getZbDevInfo turns a stored payload into a DeviceInfo. bindZigBeeDev posts the
 * payload's devices to the server and, on success, notifies the gateway and opens the device
 * options screen.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceOptionActivity;
import com.syvovio.superapp.binddevice.bean.Children;
import com.syvovio.superapp.binddevice.bean.ZbItemInfo;
import com.syvovio.superapp.binddevice.bean.ZbPayload;
import com.syvovio.superapp.binddevice.bean.ZbRootInfo;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.router.Router;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.CommandReceivedListener;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZigBeeUtil {
    private static ZigBeeUtil mInstance;

    public static ZigBeeUtil getIns() {
        if (mInstance == null) {
            mInstance = new ZigBeeUtil();
        }
        return mInstance;
    }

    /**
     * Latest payload per zigbee_ MAC key, filled by the MQTT listener and read by getZbDevInfo and
     * bindZigBeeDev.
     */
    private final Map<String, ZbPayload> mZbPayloadMap = new HashMap<>();
    private final List<ZbCallBack> mZbCallBackList = new ArrayList<>();

    private ZigBeeUtil() {
    }

    public void addZbCallBack(ZbCallBack zbCallBack) {
        // The listener is installed only when the list goes from empty to one entry; adding the
        // same callback twice keeps two entries.
        if (mZbCallBackList.isEmpty()) {
            MqttManager.getMqttManager().setCommListener(commandReceived);
        }
        mZbCallBackList.add(zbCallBack);
    }

    public void removeZbCallBack(ZbCallBack zbCallBack) {
        mZbCallBackList.remove(zbCallBack);
        // Unregisters once the list is empty, including when the callback was not in the list.
        if (mZbCallBackList.isEmpty()) {
            MqttManager.getMqttManager().unRegisterCommListener();
        }
    }

    public interface ZbCallBack {
        void onDevAdd(String devId);
    }

    CommandReceivedListener commandReceived = new CommandReceivedListener() {
        @Override
        public void onDeviceAdded(String devId) {
        }

        @Override
        public void received(String sn, String msg) {
            // Only messages whose serial is in GatewayUtils.mGatewaySet are handled.
            if (!GatewayUtils.mGatewaySet.contains(sn)) {
                return;
            }
            ZbRootInfo zbRootInfo = JsonUtil.fromJson(msg, ZbRootInfo.class);
            if (zbRootInfo == null || !"command".equals(zbRootInfo.getMethod())) {
                return;
            }
            ZbPayload zbPayload = zbRootInfo.getPayload();
            if (zbPayload == null || zbPayload.getData() == null || zbPayload.getData().isEmpty()) {
                return;
            }
            // Only the first data item is used; its MAC builds the key.
            ZbItemInfo zbItemInfo = zbPayload.getData().get(0);
            if (zbItemInfo == null || TextUtils.isEmpty(zbItemInfo.getMac())) {
                return;
            }
            // The payload type selects the child entry that supplies name and icon; unknown types
            // are dropped.
            Children child = GatewayUtils.mChildMap.get(zbPayload.getType());
            if (child != null) {
                // The gateway's serial is kept in the payload's sn so bindZigBeeDev knows which
                // gateway to notify.
                zbPayload.setSn(sn);
                zbPayload.setName(child.getName());
                zbPayload.setDevIcon(child.getDevIcon());
                for (ZbCallBack zbCallBack :
                        mZbCallBackList) {
                    // MAC 00AB gives "zigbee_00AB", which isZigBeeDev recognises; with an empty
                    // callback list nothing is stored.
                    String macAddress = "zigbee_" + zbItemInfo.getMac();
                    mZbPayloadMap.put(macAddress, zbPayload);
                    zbCallBack.onDevAdd(macAddress);
                }
            }
        }
    };

    public void startOrStopFind(boolean open) {
        // Opening needs at least one callback, while closing is sent whenever gateways exist, even
        // with no callbacks.
        if ((open && mZbCallBackList.isEmpty()) || GatewayUtils.mGatewaySet.isEmpty()) {
            return;
        }
        for (String gatewayItem :
                GatewayUtils.mGatewaySet) {
            // The value is an empty string, so the payload is {"open_network":""} or
            // {"close_network":""}.
            String method = open ? "open_network" : "close_network";
            sendOrder(gatewayItem, method, "");
        }
    }

    /**
     * Message shape: {"method":"command","payload":{method:val},"timestamp":current
     * millis,"version":1}, sent to the given gateway serial.
     */
    private void sendOrder(String gatewaySn, String method, Object val) {
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "method", "command");
        JSONObject payloadJsonObj = JsonUtil.getJsonObject();
        JsonUtil.put(payloadJsonObj, method, val);
        JsonUtil.put(jsonObject, "payload", payloadJsonObj);
        JsonUtil.put(jsonObject, "timestamp", System.currentTimeMillis());
        JsonUtil.put(jsonObject, "version", 1);
        MqttManager.getMqttManager().sendCommand(jsonObject.toString(), gatewaySn);
    }

    public boolean isZigBeeDev(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        // Matches the key prefix built in received.
        return sn.startsWith("zigbee_");
    }

    public DeviceInfo getZbDevInfo(String sn) {
        ZbPayload zbPayload = mZbPayloadMap.get(sn);
        // A new DeviceInfo is returned even for an unknown key, but its fields are then left
        // unset.
        DeviceInfo deviceInfo = new DeviceInfo();
        if (zbPayload != null) {
            deviceInfo.setSn(sn);
            deviceInfo.setDm_name(zbPayload.getName());
            deviceInfo.setDm_code(zbPayload.getType());
            deviceInfo.setDevPic(zbPayload.getDevIcon());
        }
        return deviceInfo;
    }

    public void bindZigBeeDev(Activity activity, String sn) {
        ZbPayload zbPayload = mZbPayloadMap.get(sn);
        // A key that has no stored payload does nothing and shows no message.
        if (zbPayload == null) {
            return;
        }
        String gatewaySn = zbPayload.getSn();
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(jsonObject, "familyId", CommDataUtil.getIns().getFamilyId());
        // The payload's data list is serialised and sent as devs.
        JsonUtil.put(jsonObject, "devs", JsonUtil.getJsonArray(JsonUtil.toJson(zbPayload.getData())));
        HttpNetWork.getInstance()
                .post("https://superapp.example/security/saserver/ewc2/btDev/batchAdd", jsonObject, (json, jsonObject1) -> {
                    // Success needs a non-empty data array whose first item parses with its
                    // success flag set; every other outcome, including a network error, shows the
                    // failure toast.
                    JSONArray jsonArray = JsonUtil.getJsonArrayFromJsonObject(jsonObject1, "data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject tempJsonObject = JsonUtil.getJsonObjectFromJsonArray(jsonArray, 0);
                        if (tempJsonObject != null) {
                            // bindTime is removed before the item is parsed into ZbItemInfo.
                            tempJsonObject.remove("bindTime");
                            ZbItemInfo zbItemInfo = JsonUtil.fromJson(tempJsonObject.toString(), ZbItemInfo.class);
                            if (zbItemInfo != null && zbItemInfo.isSucessFlag()) {
                                Kits.postCommonEvent("bindFamilyId", null, sn);

                                JSONArray macArray = JsonUtil.getJsonArray();
                                macArray.put(zbItemInfo.getMac());
                                // The gateway gets a one-element MAC array, for example
                                // {"bind_success":["00AB"]}.
                                sendOrder(gatewaySn, "bind_success", macArray);
                                // The options screen receives the item as its toString text under
                                // ZIGBEE_DEV_INFO.
                                Router.newIntent(activity)
                                        .to(DeviceOptionActivity.class)
                                        .putString(DeviceOptionActivity.ZIGBEE_DEV_INFO, zbItemInfo.toString())
                                        .launch();
                                return;
                            }
                        }
                    }
                    ToastUtils.show("绑定失败");
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int errorCode, String errorMessage) {
                        ToastUtils.show("绑定失败");
                    }
                });
    }
}
