/* Stand-in for the cloud APIs of the MQTT device-control layer (com.pelmevia.device): the gateway's push channel
   pushMqttByCid (hands the command to the device through the MQTT stand-in, standin.mqtt.MqttCloud, and answers
   with the device's reply in "data"; 5001 when the device's key is wrong, 4001 when it is not online), the device
   centre's unbind newUnbind (the user comes from the token header; 3070 when the device is not bound to them), and
   the firmware update server getFileURL (the newest firmware for a device type and model, from FIRMWARE), the device
   centre's list of a user's devices that the device SDK fetches (user/querylist {cid, token}: the device token), and
   the home page's family list (family/queryFamilyList: the families the token's user owns) and the devices of one
   (ewc2/family/getAllDev {familyId}: each with the info the app's control pages read). */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.Family;
import standin.cloud.CloudState.Room;
import standin.cloud.CloudState.User;
import standin.mqtt.MqttCloud;

class DeviceRoutes {

    /** deviceType + "/" + deviceModel -> {softVersion, upgradeType ("1" optional, else forced)} */
    static final Map<String, String[]> FIRMWARE = new HashMap<>();

    static {
        FIRMWARE.put("100/KFR-72LW/Q1V", new String[]{"1.0.2", "1"});
        FIRMWARE.put("121/KJ360F_B2M", new String[]{"1.1.0", "2"});
    }

    static void register(CloudServer s) {
        s.route("gateway.iotvendor.example/gateway/pushmsg/api/msg/pushMqttByCid", DeviceRoutes::pushMqttByCid);
        s.route("dcenter.example/security/cdc-whitegoods/user/newUnbind", DeviceRoutes::newUnbind);
        s.route("update.example:8080/whiteupdate/fileapi/getFileURL", DeviceRoutes::fileUrl);
        s.route("dcenter.iotvendor.example:8080/cdc-whitegoods/user/querylist", DeviceRoutes::queryList);
        s.route("superapp.homecloud.example/security/saserver/family/queryFamilyList", DeviceRoutes::families);
        s.route("superapp.homecloud.example/security/saserver/ewc2/family/getAllDev", DeviceRoutes::familyDevices);
    }

    static Object queryList(Call call) throws Exception {
        JSONObject body = call.json();
        User user = call.state.users.get(body.optString("cid"));
        if (user == null || !body.optString("token").equals(user.deviceToken)) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        for (Device d : call.state.devicesOf(user.cid)) {
            list.put(new JSONObject().put("sn", d.sn).put("devid", d.sn).put("secret", d.secret).put("model", d.dmCode)
                    .put("status", d.online ? "1" : "0").put("category", d.dyBigCode).put("nick", d.name));
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    static Object families(Call call) throws Exception {
        User user = call.state.userByToken(String.valueOf(call.header("token")));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        synchronized (call.state) {
            for (Family f : call.state.families.values()) {
                if (user.cid.equals(f.ownerCid)) {
                    list.put(new JSONObject().put("familyId", f.familyId).put("familyName", f.name).put("isMaster", true));
                }
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    static Object familyDevices(Call call) throws Exception {
        User user = call.state.userByToken(String.valueOf(call.header("token")));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONArray list = new JSONArray();
        synchronized (call.state) {
            Family family = call.state.families.get(call.json().optInt("familyId"));
            for (Device d : call.state.devicesOf(user.cid)) {
                if (family == null || d.familyId != family.familyId) {
                    continue;
                }
                String room = "";
                for (Room r : family.rooms) {
                    room = r.roomId == d.roomId ? r.roomName : room;
                }
                list.put(new JSONObject().put("sn", d.sn).put("name", d.name).put("devId", d.devId)
                        .put("categoryid", d.dyBigCode).put("categoryId", d.dyBigCode).put("type", d.uiKey)
                        .put("deviceType", String.valueOf(d.deviceType)).put("uuidValue", d.sn).put("mac", d.mac)
                        .put("roomName", room).put("onlineState", d.online));
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    static Object pushMqttByCid(Call call) throws Exception {
        JSONObject body = call.json();
        String answer = MqttCloud.push(body.optString("sn"), body.optString("command"));
        if (answer == null) {
            return CloudServer.reply("4001", "设备不在线");
        }
        if ("5001".equals(answer)) {
            return CloudServer.reply("5001", "设备密钥错误");
        }
        return CloudServer.reply("1000", "成功").put("data", answer);
    }

    static Object newUnbind(Call call) throws Exception {
        User user = call.state.userByToken(String.valueOf(call.header("token")));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONObject phone = call.json().optJSONObject("phone");
        synchronized (call.state) {
            Device d = call.state.devices.get(phone == null ? "" : phone.optString("sn"));
            if (d == null || !user.cid.equals(d.cid)) {
                return CloudServer.reply("3070", "设备未绑定");
            }
            d.cid = null;
            d.familyId = 0;
            d.shareCode = null;
            return CloudServer.reply("1000", "解绑成功");
        }
    }

    static Object fileUrl(Call call) throws Exception {
        JSONObject dev = new JSONObject(call.query.get("json"));
        String[] latest = FIRMWARE.get(dev.optString("deviceType") + "/" + dev.optString("deviceModel"));
        if (latest == null) {
            return new JSONObject().put("code", "0x00016").put("msg", "设备型号传参错误");
        }
        if (compare(dev.optString("softVersion"), latest[0]) >= 0) {
            return new JSONObject().put("code", "0x00010").put("msg", "已是最新版本");
        }
        String url = "http://update.example:8080/whiteupdate/files/" + dev.optString("deviceType") + "/"
                + dev.optString("deviceModel").replace('/', '_') + "/" + dev.optString("hardVersion") + "/" + latest[0] + ".bin";
        return new JSONObject().put("code", "0x00000").put("msg", "有新版本").put("data", new JSONObject()
                .put("upgradeType", latest[1]).put("fileURL", url).put("packageType", "full")
                .put("checkCode", NetRoutes.md5(url)).put("softVersion", latest[0])
                .put("hardVersion", dev.optString("hardVersion")));
    }

    /** Dotted versions compared number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
