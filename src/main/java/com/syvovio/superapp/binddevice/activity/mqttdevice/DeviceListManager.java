/*
 * Holds one process-wide list of bound devices, rebuilt from device-list JSON pushed through
 * MqttManager and emptied on logout, and relays list, online-status and unbind events to
 * registered DeviceListStatusLisener objects. initRegisterListener has to be called to hook the
 * UserCenter and MqttManager callbacks; until then nothing fills the list. The list is static and
 * synchronized, and its multi-step uses (rebuild, status change, lookups) lock on the list itself
 * so they do not interleave.
 */
package com.syvovio.superapp.binddevice.activity.mqttdevice;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.devcontrol.bean.Device;
import com.syvovio.superapp.devcontrol.bean.DeviceAll;
import com.syvovio.superapp.usercenter.UserCenter;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDeviceOnlineListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class DeviceListManager  {
    // 用于保存设备列表
    private static final List<Device> deviceList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created lazily on the first getInstance call.
     */
    private static DeviceListManager instance;
    /**
     * Listeners are notified in registration order.
     */
    private final List<DeviceListStatusLisener> deviceListStatusLiseners = new ArrayList<>();

    /**
     * Registering the same listener twice is ignored, so it is notified once per event.
     */
    public void registerListener(DeviceListStatusLisener deviceListStatusLisener) {
        if (!deviceListStatusLiseners.contains(deviceListStatusLisener)) {
            deviceListStatusLiseners.add(deviceListStatusLisener);
        }
    }

    public void unRegisterListener(DeviceListStatusLisener deviceListStatusLisener) {
        deviceListStatusLiseners.remove(deviceListStatusLisener);
    }

    public static DeviceListManager getInstance() {
        if (instance == null) {
            instance = new DeviceListManager();
        }
        return instance;
    }

    public void initRegisterListener() {
        // Only a logout acts, and only when there are devices to drop, so listeners get an empty
        // list once rather than on every logout callback.
        UserCenter.getInstance().registerLoginListener((isLogin, userInfo, iotid, token) -> {
            if (!isLogin) {
                if (!deviceList.isEmpty()) {
                    deviceList.clear();//退出登录清理本地设备列表
                    deviceListChange();
                }
            }
        });
        MqttManager.getMqttManager().registerDevOnOfflineListener(new OnDeviceOnlineListener() {
            @Override
            public void onDeviceOnLine(String sn) {
                setDeviceStatus(sn, true);
            }

            @Override
            public void onDeviceOffLine(String sn) {
                setDeviceStatus(sn, false);

            }

            @Override
            public void onDeviceUnbind(String sn) {
                onDeviceUnbindChange(sn);
            }

            @Override
            public void onUpDeiceList(String list) {
                // The lock keeps lookups and status updates from seeing a half-rebuilt list, since
                // buildDeviceList clears it before adding entries.
                synchronized (deviceList) {
                    buildDeviceList(list);
                }
            }
        });
    }

    private void deviceListChange() {
        for (DeviceListStatusLisener lisener : deviceListStatusLiseners) {
            lisener.onDeviceListChange(deviceList);
        }
    }


    private void onDeviceUnbindChange(String sn) {
        for (DeviceListStatusLisener lisener : deviceListStatusLiseners) {
            lisener.onDeviceUnbind(sn);
        }
    }


    /**
     * Listeners are called while the list lock is held. An sn that is not in the list still
     * produces an event: a temporary Device with its id set to the sn is created, but it is not
     * added to the list.
     */
    private void setDeviceStatus(String sn, boolean isOnline) {
        synchronized (deviceList) {
            Device device = getDeviceBySn(sn);
            if (device != null) {
                device.setOnLine(isOnline);
            } else {
                device = new Device();
                device.setId(sn);
                device.setOnLine(isOnline);
            }
            device.setOnLine(isOnline);

            for (DeviceListStatusLisener lisener : deviceListStatusLiseners) {
                lisener.onDeviceOnLineStatusChange(device);
            }
        }
    }

    /**
     * Expects a JSON array of device objects. The list is cleared first, so if the text does not
     * parse to an array the list is left empty and listeners are not told. Each element becomes
     * one Device, and every element is added whatever its category.
     */
    private void buildDeviceList(String result) {
        deviceList.clear();

        JSONArray array = JsonUtil.getJsonArray(result);

        if (array == null) return;

        for (int i = 0; i < array.length(); i++) {
            Device info = new Device();
            DeviceAll device = JsonUtil.fromJson(JsonUtil.getJsonObjectFromJsonArray(array, i).toString(), DeviceAll.class);
            info.setSn(device.getSn());
            info.setDeviceID(device.getDevid());
            info.setId(device.getDevid());
            info.setSecret(device.getSecret());
            info.setMac(device.getMac());
            info.setSoc(device.getSoc());
            info.setNetwork(device.getNetwork());
            info.setAcmodel(device.getModel());
            // Only the status string "1" counts as online; any other value is offline.
            info.setOnLine(device.getStatus().equals("1"));
            info.setIsIntegration(device.getIsIntegration());
            info.setStatusCommond(device.getStatusCommond());
            info.setName("");
            // Nicknames have backslashes turned into slashes and apostrophes removed, e.g. a\b'c
            // becomes a/bc. A missing nickname leaves the name empty.
            if (device.getNick() != null) {
                info.setName(device.getNick().replace("\\", "/").replace("'", ""));
            }

            info.setCategoryId(device.getCategory());
            // AIRCONDITION and FRIDGE take their type from DeviceListTool based on the model.
            // HW_LIGHT and TV also force the integration flag to 1, and unrecognised categories
            // fall back to BIG_CATEGORY.
            switch (device.getCategory()) {
                case "AIRCONDITION":
                    //空调
                    info = DeviceListTool.replaceAireDeviceACmode(info);
                    deviceList.add(info);
                    break;
                case "DISHWASHER": //洗碗机
                    info.setType(DeviceCategory.DISHWASHER);
                    deviceList.add(info);
                    break;
                case "FRIDGE":
                    //冰箱
                    info = DeviceListTool.replaceFridgeDeviceACmode(info);
                    deviceList.add(info);
                    break;
                case "WASHER": //洗衣机
                    info.setType(DeviceCategory.WASHER);
                    deviceList.add(info);
                    break;
                case "SMARTCOOKER"://煲仔锅
                    info.setType(DeviceCategory.SMARTCOOKER);
                    deviceList.add(info);
                    break;
                case "AIRCLEANER"://空气净化器
                    info.setType(DeviceCategory.AIRCLEANER);
                    deviceList.add(info);
                    break;
                case "WATERPURIFIER"://净水器
                    info.setType(DeviceCategory.WATERPURIFIER);
                    deviceList.add(info);
                    break;
                case "SWEEPER"://扫地机器人
                    info.setType(DeviceCategory.SWEEPER);
                    deviceList.add(info);
                    break;
                case "HW_LIGHT"://桌面灯
                    info.setType(DeviceCategory.HW_LIGHT);
                    info.setIsIntegration(1);
                    deviceList.add(info);
                    break;
                case "TV":
                    info.setType(DeviceCategory.TV);
                    info.setIsIntegration(1);
                    deviceList.add(info);
                    break;
                case "HEATER":
                    info.setType(DeviceCategory.HEATER);
                    deviceList.add(info);
                    break;
                case "WALLHUNGGASBOILERS":
                    info.setType(DeviceCategory.WALLHUNGGASBOILERS);
                    deviceList.add(info);
                    break;
                case "MESHTEST":
                    info.setType(DeviceCategory.MESHTEST);
                    deviceList.add(info);
                    // MESHTEST ignores the status from the JSON and uses the online state
                    // MqttManager currently tracks for its sn. The Device is already in the list,
                    // so the change shows there too.
                    info.setOnLine(MqttManager.getMqttManager().isDeviceOnline(info.getSn()));
                    break;
                default:
                    info.setType(DeviceCategory.BIG_CATEGORY);
                    deviceList.add(info);
                    break;
            }
        }

        deviceListChange();
    }

    /**
     * Drops all devices and all listeners without notifying anyone.
     */
    public void clearDeviceListener() {
        if (!deviceList.isEmpty()) {
            deviceList.clear();
        }
        deviceListStatusLiseners.clear();
    }

    /**
     * Matches sn ignoring case and returns the first hit, or null.
     */
    public static Device getDeviceBySn(String sn) {
        synchronized (deviceList) {
            for (Device d : deviceList) {
                if (d.getSn().equalsIgnoreCase(sn)) {
                    return d;
                }
            }
        }
        return null;
    }


    /**
     * Unlike getDeviceBySn, the id match is case-sensitive.
     */
    public static Device getDeviceByID(String id) {
        synchronized (deviceList) {
            for (Device d : deviceList) {
                if (d.getId().equals(id)) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live synchronized list, not a copy; callers iterating it should hold its lock,
     * as the lookups here do.
     */
    public static List<Device> getDevicelist() {
        return deviceList;
    }


}
