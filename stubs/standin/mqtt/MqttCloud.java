/* Stand-in for the maker's native device SDK (libsmartpipp: the MQTT client and device manager behind
   com.syvovio.smartp.SmartPJni) together with the MQTT broker and device centre it talks to.
   ShadowSmartPJni hands the native calls here. It logs a user in with cid and token, hands the app the
   registered devices as online (onDeviceAdd), fetches the user's device list from the device centre at the URL
   the app set (the cloud stand-in's user/querylist) and hands it over as event 1003, routes commands to the device
   stand-ins in standin.device and delivers their answers through onCommandReceived, on its own callback thread as
   the native library does. A test or the start command registers devices (addDevice) and drives the events the
   SDK reports (device on/offline, kicked out, token expired, secret wrong or updated, third-party devices). */
package standin.mqtt;

import com.syvovio.smartp.Device;
import com.syvovio.smartp.DeviceListener;
import com.syvovio.smartp.MqttEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.device.AirConditionerStandIn;
import standin.device.ControlPadStandIn;
import standin.device.DeviceStandIn;
import standin.device.FridgeStandIn;
import standin.device.GenericDeviceStandIn;
import standin.device.PlugStandIn;
import standin.device.XdlOutdoorUnitStandIn;
import standin.device.ZigBeeGatewayStandIn;

public final class MqttCloud {
    /** SDK event codes, as MqttManager.onEvent reads them. */
    public static final int EVENT_KICKED_OUT = 3;
    public static final int EVENT_TOKEN_EXPIRED = 4;
    public static final int EVENT_SECRET_WRONG = 5;
    public static final int EVENT_SECRET_UPDATED = 8;
    public static final int EVENT_DEVICE_UNBIND = 1001;
    public static final int EVENT_THIRD_ONLINE = 10001;
    public static final int EVENT_THIRD_OFFLINE = 10002;
    public static final int EVENT_THIRD_UNBIND = 2601;
    private static final int EVENT_DEVICE_LIST = 1003;

    /** Time a device takes to answer, so a caller is waiting before the answer comes. */
    private static final long ANSWER_DELAY_MS = 100;

    private static final class Entry {
        final DeviceStandIn device;
        final String type;
        final String name;
        boolean online = true;
        boolean secretOk = true;

        Entry(DeviceStandIn device, String type) {
            this.device = device;
            this.type = type;
            this.name = type.toLowerCase() + "-" + device.sn;
        }
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Entry> devices = new LinkedHashMap<>();
    private static final ScheduledExecutorService callbacks = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "smartp-callback");
        t.setDaemon(true);
        return t;
    });

    // the one SDK client (SmartPJni is a singleton)
    private static String cid;
    private static String token;
    private static boolean wantDeviceList = true;
    private static boolean connected;
    private static DeviceListener deviceListener;
    private static MqttEventListener eventListener;
    private static final List<String> listened = new ArrayList<>();
    private static final Map<String, String> settings = new HashMap<>();

    private MqttCloud() {
    }

    // ---- set up by a test or the start command ----

    /** The token the broker accepts for cid; a cid never given one logs in with any token. */
    public static synchronized void addUser(String userCid, String userToken) {
        tokens.put(userCid, userToken);
    }

    /**
     * Registers a device with the device centre, online. type is a DeviceCategory name (or "TV"):
     * AIRCONDITION / AIRCLEANER / AIRCONDITION_CONTROL answer as an air conditioner, FRIDGE / WASHER /
     * HEALTH_BOX as a fridge, SMARTSOCKET as a plug, GATEWAY as a ZigBee gateway, CONTROLSCREEN as a control pad,
     * ZKXDL as a multi-split air conditioner's outdoor unit,
     * anything else as a generic device.
     * A client that is logged in with the device list on gets it at once.
     */
    public static DeviceStandIn addDevice(String sn, String type) {
        DeviceStandIn device;
        switch (type) {
            case "AIRCONDITION":
            case "AIRCLEANER":
            case "AIRCONDITION_CONTROL":
                device = new AirConditionerStandIn(sn);
                break;
            case "FRIDGE":
            case "WASHER":
            case "HEALTH_BOX":
                device = new FridgeStandIn(sn);
                break;
            case "SMARTSOCKET":
                device = new PlugStandIn(sn);
                break;
            case "GATEWAY":
                device = new ZigBeeGatewayStandIn(sn);
                break;
            case "CONTROLSCREEN":
                device = new ControlPadStandIn(sn);
                break;
            case "ZKXDL":
                device = new XdlOutdoorUnitStandIn(sn);
                break;
            default:
                device = new GenericDeviceStandIn(sn);
                break;
        }
        Device dev;
        synchronized (MqttCloud.class) {
            devices.put(sn, new Entry(device, type));
            if (!connected || !wantDeviceList) {
                return device;
            }
            listened.add(sn);
            dev = device(sn);
        }
        deviceAdd(dev);
        return device;
    }

    public static synchronized DeviceStandIn getDevice(String sn) {
        Entry e = devices.get(sn);
        return e == null ? null : e.device;
    }

    /** The device goes on or off line; a listening client gets onDeviceAdd / onDeviceRemove. */
    public static void setOnline(String sn, boolean online) {
        Device dev;
        synchronized (MqttCloud.class) {
            Entry e = devices.get(sn);
            if (e == null || e.online == online) {
                return;
            }
            e.online = online;
            if (!connected || !listened.contains(sn)) {
                return;
            }
            dev = device(sn);
        }
        if (online) {
            deviceAdd(dev);
        } else {
            deviceRemove(dev);
        }
    }

    /**
     * The device's key no longer matches the app's (false): its commands are refused with event 5.
     * Set back to true, the SDK reports event 8 (key updated).
     */
    public static void setSecretOk(String sn, boolean ok) {
        synchronized (MqttCloud.class) {
            Entry e = devices.get(sn);
            if (e == null || e.secretOk == ok) {
                return;
            }
            e.secretOk = ok;
        }
        if (ok) {
            event(EVENT_SECRET_UPDATED, sn);
        }
    }

    /** The device reports its state by itself (its status frame goes to the app). */
    public static void deviceReport(String sn) {
        DeviceStandIn device = getDevice(sn);
        if (device != null) {
            report(sn, device.statusReport().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A frame from the device as it is on the wire (e.g. a TV's binary frame). */
    public static void report(String sn, byte[] frame) {
        Device dev;
        synchronized (MqttCloud.class) {
            if (!connected || !devices.containsKey(sn)) {
                return;
            }
            dev = device(sn);
        }
        final DeviceListener l = deviceListener;
        callbacks.schedule(() -> l.onCommandReceived(dev, frame), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** The same cid logs in on another phone: this client is dropped and told with event 3. */
    public static void loginElsewhere(String userCid) {
        synchronized (MqttCloud.class) {
            if (!connected || !userCid.equals(cid)) {
                return;
            }
            connected = false;
        }
        event(EVENT_KICKED_OUT, userCid);
    }

    /** The broker stops taking the client's token: a new one is valid and the client gets event 4. */
    public static void expireToken(String userCid, String newToken) {
        synchronized (MqttCloud.class) {
            tokens.put(userCid, newToken);
            if (!connected || !userCid.equals(cid)) {
                return;
            }
            connected = false;
        }
        event(EVENT_TOKEN_EXPIRED, "");
    }

    /** Any other SDK event, e.g. the third-party device events 10001/10002/2601 with {"sn":...}. */
    public static void event(int code, String payload) {
        final MqttEventListener l = eventListener;
        if (l == null) {
            return;
        }
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        callbacks.execute(() -> l.onEvent(code, data));
    }

    /** The cid of the logged-in client, null when none is. */
    public static synchronized String loggedInCid() {
        return connected ? cid : null;
    }

    private static synchronized boolean loggedIn() {
        return connected;
    }

    /** A value the app handed the SDK (device list / key / machine code URLs, app front or back...). */
    public static synchronized String setting(String key) {
        return settings.get(key);
    }

    /**
     * The cloud's push channel (HTTP pushMqttByCid): hands the command to the device and gives back its
     * first answer, or null if no such device is online. A device whose key is wrong gives "5001".
     */
    public static String push(String sn, String command) {
        Entry e;
        synchronized (MqttCloud.class) {
            e = devices.get(sn);
            if (e == null || !e.online) {
                return null;
            }
            if (!e.secretOk) {
                return "5001";
            }
        }
        List<String> answers = e.device.answer(command);
        return answers.isEmpty() ? "" : answers.get(0);
    }

    // ---- the SDK calls (ShadowSmartPJni) ----

    static synchronized void loadMqtt(String ip, int port, String id, String tk) {
        settings.put("broker", ip + ":" + port);
        cid = id;
        token = tk;
    }

    static synchronized void setting(String key, String value) {
        settings.put(key, value);
    }

    static synchronized void setGetDeviceList(boolean on) {
        wantDeviceList = on;
    }

    static synchronized void setListeners(DeviceListener dl, MqttEventListener el) {
        deviceListener = dl;
        eventListener = el;
    }

    /** Connects with cid and the token; with the device list on, every online device is added. */
    static int startServer(String id) {
        List<Device> online = new ArrayList<>();
        synchronized (MqttCloud.class) {
            cid = id;
            String valid = tokens.get(id);
            connected = valid == null || valid.equals(token);
            listened.clear();
            if (connected && wantDeviceList) {
                for (Map.Entry<String, Entry> d : devices.entrySet()) {
                    listened.add(d.getKey());
                    if (d.getValue().online) {
                        online.add(device(d.getKey()));
                    }
                }
            }
        }
        if (!loggedIn()) {
            event(EVENT_TOKEN_EXPIRED, "");
            return -1;
        }
        for (Device dev : online) {
            deviceAdd(dev);
        }
        deliverDeviceList();
        return 0;
    }

    static synchronized int stopServer() {
        connected = false;
        listened.clear();
        return 0;
    }

    /** A new token: if the broker takes it the client reconnects and gets its devices again. */
    static void setToken(String tk) {
        synchronized (MqttCloud.class) {
            token = tk;
            if (connected || cid == null) {
                return;
            }
        }
        startServer(cid);
    }

    /** An sn is listened to; an empty one asks for the device list again. */
    static void addListenDevice(String sn) {
        if (sn.isEmpty()) {
            callbacks.execute(MqttCloud::deliverDeviceList);
            return;
        }
        Device dev;
        synchronized (MqttCloud.class) {
            Entry e = devices.get(sn);
            if (!connected || listened.contains(sn)) {
                return;
            }
            listened.add(sn);
            if (e == null || !e.online) {
                return;
            }
            dev = device(sn);
        }
        deviceAdd(dev);
    }

    static void removeListenDevice(String sn) {
        Device dev;
        synchronized (MqttCloud.class) {
            Entry e = devices.get(sn);
            if (!listened.remove(sn) || !connected || e == null || !e.online) {
                return;
            }
            dev = device(sn);
        }
        deviceRemove(dev);
    }

    /** The command goes to the device; its answers come back through onCommandReceived. */
    static int sendCommand(Device dev, byte[] data) {
        Entry e;
        synchronized (MqttCloud.class) {
            e = dev == null ? null : devices.get(dev.sn);
            if (!connected || e == null || !e.online || !listened.contains(dev.sn)) {
                return -1;
            }
        }
        if (!e.secretOk) {
            event(EVENT_SECRET_WRONG, dev.sn);
            return -1;
        }
        final DeviceListener l = deviceListener;
        final Device from = device(dev.sn);
        for (String answer : e.device.answer(new String(data, StandardCharsets.UTF_8))) {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            callbacks.schedule(() -> l.onCommandReceived(from, bytes), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    /** 0: reached through the MQTT server; -1: not online. */
    static synchronized int netWorkType(Device dev) {
        Entry e = dev == null ? null : devices.get(dev.sn);
        return connected && e != null && e.online ? 0 : -1;
    }

    /**
     * The device centre's list of the client's devices (POST {cid, token} to the URL the app set), handed over as
     * event 1003 with each device's online state on the broker; nothing when the device centre does not answer.
     */
    private static void deliverDeviceList() {
        String url;
        String body;
        synchronized (MqttCloud.class) {
            url = settings.get("deviceList");
            if (url == null || !connected || !wantDeviceList) {
                return;
            }
            body = "{\"cid\":\"" + cid + "\",\"token\":\"" + token + "\"}";
        }
        JSONArray list;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            list = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("dataList");
            synchronized (MqttCloud.class) {
                for (int i = 0; i < list.length(); i++) {
                    Entry e = devices.get(list.getJSONObject(i).getString("sn"));
                    list.getJSONObject(i).put("status", e != null && e.online ? "1" : "0");
                }
            }
        } catch (Exception e) {
            return;
        }
        event(EVENT_DEVICE_LIST, list.toString());
    }

    private static synchronized Device device(String sn) {
        Entry e = devices.get(sn);
        Device dev = new Device();
        dev.sn = sn;
        dev.type = e.type;
        dev.name = e.name;
        return dev;
    }

    private static void deviceAdd(Device dev) {
        final DeviceListener l = deviceListener;
        callbacks.execute(() -> l.onDeviceAdd(dev));
    }

    private static void deviceRemove(Device dev) {
        final DeviceListener l = deviceListener;
        callbacks.execute(() -> l.onDeviceRemove(dev));
    }
}
