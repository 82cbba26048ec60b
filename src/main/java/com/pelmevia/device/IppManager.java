/*
 * Keeps one shared registry of the devices reported by IppServiceManager and passes device
 * arrivals, removals and event reports on to registered listeners. startIpp registers a
 * CallbackBinder with the service and starts it. The binder's onDeviceAdd and onDeviceRemove keep
 * a SparseArray keyed by device ID in step and notify each IppDeviceOnlineListener.
 * onDeviceEventReport forwards reports to the single event report listener. The lookup methods
 * read copies built from that array, and stopIpp clears it and stops the service. The constructor
 * is private, so getInstance is the only way in, and it also creates the static service manager.
 */
package com.pelmevia.device;

import android.os.Binder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IPPMsg;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppEventMsg;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.VoiceMsg;
import com.syvovio.ippservice.IppServiceManager;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.data.DeviceInfo;
import com.pelmevia.device.softap.IppDeviceEvenReportListener;
import com.pelmevia.device.softap.IppDeviceOnlineListener;

import java.util.ArrayList;
import java.util.List;

public class IppManager {
    private static final String TAG = "IppManager";
    private static IppManager instance;
    /**
     * Static, and created only together with the first instance in getInstance, so it stays null
     * until getInstance has run once.
     */
    private static IppServiceManager ippServiceManager;
    /**
     * Holds each listener once, because registration skips null and anything already contained.
     * The binder walks this list on every device add and every device removal.
     */
    private final ArrayList<IppDeviceOnlineListener> ippOnlineListeners = new ArrayList<>();

    public static IppManager getInstance() {
        if (instance == null) {
            instance = new IppManager();
            ippServiceManager = new IppServiceManager();
        }
        return instance;
    }

    /**
     * A single slot: each call to setEventReportListener replaces the previous listener. While it
     * is null, add notifications and event reports for it are dropped.
     */
    private IppDeviceEvenReportListener eventReportListener;
    /**
     * Makes startIpp run only once until stopIpp resets it. A second startIpp without a stop
     * registers no second binder and does not restart the service.
     */
    private boolean ippIsStart;
    /**
     * 以设备id为键的设备列表
     */
    private final SparseArray<IppDevice> deviceList = new SparseArray<>();

    /**
     * Receives the service callbacks. Only onDeviceAdd, onDeviceRemove and onDeviceEventReport
     * change the registry or reach listeners; the other methods do nothing or only log. Each
     * startIpp that gets past the flag registers a new instance.
     */
    private class CallbackBinder extends Binder implements IIppEvent {

        @Override
        public void onIPPDeviceChannelChange(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onIPPDeviceSetAck(IppDevice ippDevice, int i, int i1) {

        }

        @Override
        public void OnSendHocoStatus(int i, IppHocoStatus ippHocoStatus) {

        }

        @Override
        public void OnSendHighHocoStatus(int i, IppHocoStatus ippHocoStatus) {

        }

        @Override
        public void OnErrorSend(int i, int i1, int i2) {

        }

        @Override
        public void OnSendCookerTimeLeft(int i, int i1, int i2) {

        }

        @Override
        public void OnSendCookerTotalTime(int i, int i1, int i2) {

        }


        @Override
        public void onMsgReceived(IPPMsg msg) {

        }

        @Override
        public void onFriendOnline(String s, boolean b) {

        }

        @Override
        public void onKickOff(String account, int Reason, String Status) {

        }

        @Override
        public void onIPPNetworkDisconnect() {

        }

        @Override
        public void onMinaReturn(String s) {

        }

        @Override
        public void onUpdateValuesList(List<IppEventMsg> list) {
        }

        @Override
        public void onDeviceEventUpdate(int i, int i1) {
            HmLogUtil.d(TAG, "onDeviceEventUpdate", i + "onDeviceOnline" + i1);

        }

        @Override
        public void onRecvVoiceMsg(VoiceMsg voiceMsg) {

        }


        @Override
        public void onSendVoiceMsgResponse(int i, boolean b) {

        }

        @Override
        public void onDeviceEvent(IppDevice device, String text, int dev_type) {
        }

        @Override
        public void onGetScreen(int dev_id, byte[] bytes) {

        }

        @Override
        public void onDeviceEvent(IppDevice device, byte[] bytes) {

        }

        @Override
        public void OnStatusReport(String sn, String text) {
        }

        @Override
        public void onDeviceAdd(IppDevice device) {
            // A null device is ignored, so it is neither stored nor announced.
            if (device == null) {
                return;
            }

            HmLogUtil.d(TAG, "onDeviceAdd " + device.getUUID());
            // SparseArray.append falls back to put when the key is not above the current largest
            // key. A device ID seen again therefore replaces the stored device instead of adding a
            // second entry.
            deviceList.append(device.getDeviceID(), device);
            for (IppDeviceOnlineListener deviceOnlineListener : ippOnlineListeners) {
                // Listeners receive the numeric ID as text together with the UUID; for example, ID
                // 7 arrives as "7".
                deviceOnlineListener.onDeviceOnLine(String.valueOf(device.getDeviceID()), device.getUUID());
            }
            // This runs after the online listeners, so the registry already contains the device
            // when deviceAdd is called.
            if (eventReportListener != null) {
                eventReportListener.deviceAdd(device);
            }
        }

        @Override
        public void onDeviceOnline(String s, String s1, int i, boolean b) {
            HmLogUtil.d(TAG, "onDeviceOnline", s + "onDeviceOnline" + s1);

        }

        @Override
        public void onDeviceEventReport(IppDevice device, int event_id, int event_value,
                                        String text_data) {

            // The report is forwarded unchanged, and nothing is stored here.
            if (eventReportListener != null) {
                eventReportListener.eventReport(device, event_id, event_value, text_data);
            }
        }

        @Override
        public void onDeviceRemove(int device_id) {
            // The device is read before removal so that the offline notice can carry its UUID. For
            // an ID that was never added, no listener is called.
            IppDevice device = deviceList.get(device_id);
            if (device != null) {
                for (IppDeviceOnlineListener deviceOnlineListener : ippOnlineListeners) {
                    deviceOnlineListener.onDeviceOffLine(String.valueOf(device_id), device.getUUID());
                }
                HmLogUtil.d(TAG, "onDeviceRemove " + device.getUUID());

            }
            // This runs whether or not the ID was known; removing an absent key from a SparseArray
            // has no effect.
            deviceList.remove(device_id);
        }
    }

    private IppManager() {

    }


    public void startIpp() {
        // When the flag is already set the call is a no-op. Otherwise the binder is registered and
        // then the service is started.
        if (!ippIsStart) {
            ippIsStart = true;
            ippServiceManager.registerIppEvent(new CallbackBinder());
            ippServiceManager.startService();
            HmLogUtil.d(TAG, "startIpp");
        }
    }

    public void stopIpp() {
        // The registry is emptied on every call, even when IPP was never started, and listeners
        // get no offline notice for the devices dropped here.
        deviceList.clear();
        if (ippIsStart) {
            ippIsStart = false;
            ippServiceManager.stopService();
            HmLogUtil.d(TAG, "stopIpp");
        }

    }

    /**
     * Compares UUIDs case-insensitively against a fresh copy and returns the first match. A null
     * or empty sn returns null without scanning.
     */
    public IppDevice getDeviceBySn(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            for (IppDevice ippDevice : getDevices()) {
                if (ippDevice.getUUID().equalsIgnoreCase(sn)) {
                    return ippDevice;
                }
            }
        }
        return null;
    }

    /**
     * With an empty or null sn, this returns the device with the lowest ID, or null when there are
     * none. With a non-empty sn, it returns only a case-insensitive UUID match, and null if there
     * is none, not the first device. Example: with IDs 3 and 9, "" gives device 3 and an unknown
     * "abc" gives null.
     */
    public IppDevice getDeviceBySnOrFirst(String sn) {
        IppDevice finalDevice = null;
        List<IppDevice> list = getDevices();
        if (list.size() > 0) {
            finalDevice = list.get(0);
        }
        if (TextUtils.isEmpty(sn)) {
            return finalDevice;
        }

        for (IppDevice ippDevice : list) {
            if (ippDevice.getUUID().equalsIgnoreCase(sn)) {
                return ippDevice;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in ascending device-ID order because SparseArray keeps its
     * keys sorted. Changing the returned list does not touch the registry.
     */
    public List<IppDevice> getDevices() {
        List<IppDevice> devices = new ArrayList<>();
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            devices.add(deviceList.valueAt(i));
        }

        return devices;
    }

    /**
     * deviceId must not be null, since it is unboxed for getDevice. An unknown ID yields null, and
     * otherwise the result is built from the device's UUID and mName.
     */
    public DeviceInfo getDeviceInfo(Integer deviceId) {
        IppDevice device = getDevice(deviceId);
        if (device == null) {
            return null;
        }

        DeviceInfo deviceInfo = new DeviceInfo(device.getUUID(), device.mName);
        deviceInfo.setmName(device.mName);
        return deviceInfo;
    }

    public IppDevice getDevice(int deviceId) {
        return deviceList.get(deviceId);
    }

    public void registerDevicOnLineListener(IppDeviceOnlineListener listener) {
        // Uses equals to detect duplicates, so registering the same listener twice keeps a single
        // entry.
        if (listener != null && !ippOnlineListeners.contains(listener)) {
            ippOnlineListeners.add(listener);
        }
    }

    public void unRegisterDevicOnLineListener(IppDeviceOnlineListener listener) {
        if (listener != null) {
            ippOnlineListeners.remove(listener);
        }
    }


    public void setEventReportListener(IppDeviceEvenReportListener eventReportListener) {
        // Replaces any earlier listener; passing null stops add and event-report forwarding.
        this.eventReportListener = eventReportListener;
    }
}
