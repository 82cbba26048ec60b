/* Stand-in for the cloud calls of the add-device helpers (com.syvovio.superapp.binddevice.utils):
   - the device centre on api.example: isActive {sn} -> data.onlineStatus "1"/"0" from CloudState (3004 unknown sn)
     and newbind/newApp, the same bind as BindRoutes.newBind (1000, 3043 already yours, 3006 someone else's, 3004);
   - the KYD activation check isActiveByDeviceId {deviceId} -> {code 200, data.isActive}: active are the devices
     a KYD (third-party) pairing put on line, KYD_ACTIVE, which a test or the start command fills;
   - the CAT1 alarm (ZKXDL) pre-bind: devInfo/check {sn, familyId} -> 200 with "result" for a known, unbound ZKXDL
     device (its indoor units in "idu" [{name, iduId, iduSn, oduSn}]), 201 unknown, 202 bound;
     preBind/changeStatus {sn, cid, phone} -> 200, kept in PRE_BOUND (sn -> cid);
   - the gateway child types typelist -> data [{typeName, children [{typeId, name, devIcon, cueMsg, cueIcon, ...}]}]
     from CHILD_TYPES (the manual add's catalogue gives the same children, AddDevRoutes);
   - the control pad's device token getDeviceAuthToken {cid, sn, source} -> data {secat, secrt, atExpireTime} of
     the user whose device it is, 2010 when the device is not bound to that cid, 6005 unknown cid;
   - the ZigBee child bind batchAdd {cid, familyId, devs [ZbItemInfo]} -> data [{... the dev, sn, sucessFlag, id,
     bindTime}]: each child becomes a device of the family (sn = its mac, id its new devId, named as CHILD_TYPES
     names its type when it comes without a name), refused (sucessFlag false) when another user has it. */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.User;

public class BindDeviceRoutes {
    /** device ids that a KYD pairing already put on line */
    public static final Set<String> KYD_ACTIVE = ConcurrentHashMap.newKeySet();
    /** ZKXDL devices whose pairing was reported: sn -> cid */
    public static final Map<String, String> PRE_BOUND = new ConcurrentHashMap<>();
    /** the child device types a gateway can add: {typeId, name, devIcon, cueMsg (how to reset it for joining)} */
    static final String[][] CHILD_TYPES = {
            {"ZB-SW01", "无线开关", "https://static.example/icon/zb-sw01.png", "长按开关按键5秒，指示灯快闪后松开"},
            {"ZB-DS01", "门窗传感器", "https://static.example/icon/zb-ds01.png", "用卡针长按传感器复位孔5秒，指示灯闪烁后松开"},
            {"BW-IR301", "红外转发器", "https://static.example/icon/bw-ir301.png", "长按转发器复位键5秒，指示灯快闪后松开"}};

    static void register(CloudServer s) {
        s.route("api.example/security/cdc-whitegoods/device/isActive", BindDeviceRoutes::isActive);
        s.route("api.example/security/cdc-whitegoods/user/newbind/newApp", BindRoutes::newBind);
        s.route("app-server.example/gateway/kydjoin/kyd/active/isActiveByDeviceId", BindDeviceRoutes::kydActive);
        s.route("gateway-server.example/gateway/cat/api/devInfo/check", BindDeviceRoutes::catCheck);
        s.route("gateway-server.example/gateway/cat/api/preBind/changeStatus", BindDeviceRoutes::catChangeStatus);
        s.route("superapp.example/security/saserver/ewc2/btDevType/typelist", BindDeviceRoutes::typeList);
        s.route("superapp.example/security/saserver/api/cuc/userSystem/getDeviceAuthToken", BindDeviceRoutes::deviceToken);
        s.route("superapp.example/security/saserver/ewc2/btDev/batchAdd", BindDeviceRoutes::batchAdd);
    }

    static Object isActive(Call call) throws Exception {
        Device d = call.state.devices.get(call.json().optString("sn"));
        if (d == null) {
            return CloudServer.reply("3004", "设备不存在");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("onlineStatus", d.online ? "1" : "0"));
    }

    static Object kydActive(Call call) throws Exception {
        boolean active = KYD_ACTIVE.contains(call.json().optString("deviceId"));
        return new JSONObject().put("code", 200).put("msg", "success").put("data", new JSONObject().put("isActive", active));
    }

    static Object catCheck(Call call) throws Exception {
        JSONObject body = call.json();
        Device d = call.state.devices.get(body.optString("sn"));
        if (d == null || d.dyBigCode == null || !d.dyBigCode.contains("ZKXDL")) {
            return new JSONObject().put("code", 201).put("msg", "设备信息不存在");
        }
        if (d.cid != null) {
            return new JSONObject().put("code", 202).put("msg", "设备已被绑定");
        }
        JSONArray idu = new JSONArray();
        for (Device unit : call.state.devices.values()) {
            if (d.sn.equals(unit.oduSn)) {
                idu.put(new JSONObject().put("name", unit.name).put("iduId", unit.devId).put("iduSn", unit.sn)
                        .put("oduSn", d.sn));
            }
        }
        return new JSONObject().put("code", 200).put("msg", "success").put("result", new JSONObject()
                .put("sn", d.sn).put("dmCode", d.dmCode).put("familyId", body.optInt("familyId"))
                .put("onlineStatus", d.online ? "1" : "0").put("idu", idu));
    }

    static Object catChangeStatus(Call call) throws Exception {
        JSONObject body = call.json();
        Device d = call.state.devices.get(body.optString("sn"));
        if (d == null || !call.state.users.containsKey(body.optString("cid"))) {
            return new JSONObject().put("code", 201).put("msg", "设备信息不存在");
        }
        PRE_BOUND.put(d.sn, body.optString("cid"));
        return new JSONObject().put("code", 200).put("msg", "success");
    }

    static Object typeList(Call call) throws Exception {
        JSONArray children = new JSONArray();
        for (int i = 0; i < CHILD_TYPES.length; i++) {
            children.put(childType(i));
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONArray()
                .put(new JSONObject().put("typeName", "智能网关子设备").put("children", children)));
    }

    /** The child type CHILD_TYPES[i] as the app's Children reads it. */
    static JSONObject childType(int i) throws Exception {
        String[] type = CHILD_TYPES[i];
        return new JSONObject().put("id", i + 1).put("typeId", type[0]).put("name", type[1]).put("devIcon", type[2])
                .put("cueMsg", type[3]).put("cueIcon", "https://static.example/reset/" + type[0] + ".png").put("keyNumber", 1);
    }

    static Object deviceToken(Call call) throws Exception {
        JSONObject body = call.json();
        User user = call.state.users.get(body.optString("cid"));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        Device d = call.state.devices.get(body.optString("sn"));
        if (d == null || !user.cid.equals(d.cid)) {
            return CloudServer.reply("2010", "设备未绑定");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("secat", user.secat)
                .put("secrt", user.secrt).put("atExpireTime", (int) (user.seExpireTime / 1000)));
    }

    static Object batchAdd(Call call) throws Exception {
        JSONObject body = call.json();
        User user = call.state.users.get(body.optString("cid"));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONArray devs = body.optJSONArray("devs");
        JSONArray data = new JSONArray();
        synchronized (call.state) {
            for (int i = 0; devs != null && i < devs.length(); i++) {
                JSONObject dev = new JSONObject(devs.getJSONObject(i).toString());
                for (String[] type : CHILD_TYPES) {
                    if (dev.optString("name").isEmpty() && type[0].equals(dev.optString("typeId"))) {
                        dev.put("name", type[1]);
                    }
                }
                String mac = dev.optString("mac");
                Device d = call.state.devices.get(mac);
                boolean ok = !mac.isEmpty() && (d == null || d.cid == null || user.cid.equals(d.cid));
                if (ok) {
                    if (d == null) {
                        d = call.state.addDevice(mac, dev.optString("typeId"), dev.optString("name"), "ZIGBEE", "子设备",
                                "ZIGBEE", "zigbee");
                    }
                    d.cid = user.cid;
                    d.familyId = body.optInt("familyId");
                    if (d.devId == 0) {
                        // its id in the family, which dev/renameAndmove takes
                        for (Device other : call.state.devices.values()) {
                            d.devId = Math.max(d.devId, other.devId);
                        }
                        d.devId++;
                    }
                }
                data.put(dev.put("sn", mac).put("sucessFlag", ok).put("id", ok ? d.devId : 0)
                        .put("bindTime", call.state.now()));
            }
        }
        return CloudServer.reply("1000", "成功").put("data", data);
    }
}
