// Stand-in for one LAN appliance that talks IPP (air conditioner, fridge, TV, media renderer, hood
// cooker, heater) as the maker's native IPP core sees it: it comes online and goes offline, holds
// its state, takes the core's get/set/command calls, reports events, and takes the home Wi-Fi from
// the phone while it runs its SoftAP (it leaves the AP, then joins the router if the credentials
// match the IppLan router).
package standin.ipp;

import com.syvovio.ippmodel.IppAirConditionner;
import com.syvovio.ippmodel.IppCooker;
import com.syvovio.ippmodel.IppDMR;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppFridge;
import com.syvovio.ippmodel.IppHeater;
import com.syvovio.ippmodel.IppHood;
import com.syvovio.ippmodel.IppHoodCooker;
import com.syvovio.ippmodel.IppTelevision;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IppLanDevice {
    // device type codes of this stand-in (IppDevice.getDeviceType())
    public static final int AC = 1;
    public static final int FRIDGE = 2;
    public static final int TV = 3;
    public static final int DMR = 4;
    public static final int HOOD_COOKER = 5;
    public static final int HEATER = 6;

    public final int type;
    public final String sn;
    public volatile String name;
    public String ip = "127.0.0.1";
    /** 1 = IPP_LAN (the core's LAN calls reach the device only then), 2 = IPP_WAN */
    public int protocol = 1;
    public long functionId;
    /** SoftAP: delay before it leaves the AP after taking the Wi-Fi, then before it is on the router */
    public long leaveDelayMs = 1000;
    public long joinDelayMs = 3000;

    int id;
    volatile boolean online;
    volatile String wifiSsid;
    volatile String wifiPassword;
    final Map<String, Object> state = new ConcurrentHashMap<>();
    /** every text command (fnSendCommand / fnHOCOSendCommand) and binary command, in order */
    public final List<Object> commands = new CopyOnWriteArrayList<>();
    private IppDevice model;

    public IppLanDevice(int type, String sn, String name) {
        this.type = type;
        this.sn = sn;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public Object get(String key) {
        return state.get(key);
    }

    public IppLanDevice put(String key, Object value) {
        state.put(key, value);
        return this;
    }

    /** 设备下线：核心运行时报 onDeviceRemove */
    public void goOffline() {
        IppLan.get().offline(this);
    }

    /** 事件上报 → IIppEvent.onDeviceEventReport */
    public void reportEvent(int source, int value, String text) {
        IppLan.get().post(c -> c.onDeviceEventReport(model(), source, value, text));
    }

    /** 状态上报 → IIppEvent.OnStatusReport(UUID, 状态JSON) */
    public void reportStatus() {
        String json = statusJson();
        IppLan.get().post(c -> c.OnStatusReport(sn, json));
    }

    /** 数据包上报 → IIppEvent.onDeviceEvent(device, bytes) */
    public void reportData(byte[] data) {
        IppLan.get().post(c -> c.onDeviceEvent(model(), data));
    }

    public String statusJson() {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : state.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
        } catch (Exception ignored) {
        }
        return o.toString();
    }

    /** A text command: a JSON object is applied to the state and answered with a status report. */
    void command(String cmd) {
        commands.add(cmd);
        try {
            JSONObject o = new JSONObject(cmd);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                state.put(k, o.get(k));
            }
        } catch (Exception e) {
            return;
        }
        reportStatus();
    }

    /** A binary command is acknowledged by sending the same bytes back as device data. */
    void binary(byte[] data) {
        commands.add(data);
        reportData(data);
    }

    /** The object the native core hands to the app; built once, as the core builds it on discovery. */
    synchronized IppDevice model() {
        if (model == null) {
            model = build();
        }
        return model;
    }

    private IppDevice build() {
        String status = "online", keyinfo = "", owner = "", position = "", attrib = "";
        String devType = String.valueOf(type);
        switch (type) {
            case AC:
                return new IppAirConditionner(0, 26, 0, 0, 0, 0, 0, 0, id, functionId, sn, name, position,
                        attrib, protocol, type, status, keyinfo, sn, devType, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, owner, 0, ip);
            case FRIDGE:
                return new IppFridge(0, 0, 0, 0, new int[0], id, functionId, sn, name, position, attrib,
                        protocol, type, status, keyinfo, sn, devType, 2, owner, 0, ip);
            case TV:
                return new IppTelevision(0, 0, 0, 0, 0, 0, 0, id, functionId, sn, name, position, attrib,
                        protocol, type, "", "", status, keyinfo, sn, devType, 0, 0, 0, 0, 0, 0, 2, owner,
                        0, ip);
            case DMR:
                return new IppDMR(id, functionId, sn, name, position, attrib, protocol, type, 0, 0, 0, 0,
                        1f, "", "", status, keyinfo, sn, devType, 2, owner, 0, ip);
            case HOOD_COOKER:
                IppHoodCooker hc = new IppHoodCooker(ip, owner, 0, 2, id, functionId, sn, name, position,
                        attrib, protocol, type, status, keyinfo, sn, devType);
                hc.hood = new IppHood();
                hc.cooker = new ArrayList<>();
                hc.cooker.add(new IppCooker());
                hc.cooker.add(new IppCooker());
                return hc;
            case HEATER:
                return new IppHeater(ip, owner, 0, 2, id, functionId, sn, name, position, attrib,
                        protocol, type, status, keyinfo, sn, devType);
            default:
                throw new IllegalArgumentException("device type " + type);
        }
    }
}
