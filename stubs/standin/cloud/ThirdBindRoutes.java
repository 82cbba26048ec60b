/* Stand-in for the cloud calls of the Wi-Fi / BLE pairing pages (com.syvovio.superapp.binddevice.activity.thirdbind):
   - the pairing help text newNetwork/queryText {textType} -> data.text from CloudState.texts (1004 for no text);
   - the quick-pair record fromKyd/postSetNet (a JSON array of records) -> 1000;
   - the device's place in the family on app-api.example: the room list, recommended rooms and new rooms (as AddDevRoutes):
     addroom {cId, familyId, roomType, roomName, devs [{type, devId: sn}]} -> a new room of the family that the
     devices sent with it move into (3073 when the name is taken), changeroom ?oldRoomId&newRoomId&devId(sn)&cId ->
     the device moves (3070 when it is not bound to cId, 3074 for a room not in its family);
   - a ZigBee child's name and room: dev/renameAndmove {cid, familyId, devIds [{devId, devType, devName, roomId}]}
     -> 1000 (3070 for a device not in the family);
   - the device centre's nickname: getnickname {phone {sn, familyId}} -> nickname (the device's name),
     modifydevicenickname {phone {sn, familyId, nickname}} -> 1000, or 3001 when another device of the family has
     that name; both for the user of the "token" header and a device bound to him (3070 otherwise);
   - the device centre's unbind on device-service.example (DeviceRoutes.newUnbind). */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.Family;
import standin.cloud.CloudState.User;

class ThirdBindRoutes {
    static final String FAMILY = "app-api.example/security/saserver/family/";
    static final String DEVICE_CENTER = "device-center.example/security/cdc-whitegoods/user/";

    static void register(CloudServer s) {
        s.route("api.example/security/saserver/newNetwork/queryText", ThirdBindRoutes::queryText);
        s.route("superapp.homecloud.example/gateway/elecard/fromKyd/postSetNet", call -> CloudServer.reply("1000", "成功"));
        s.route(FAMILY + "room/getroomlist", AddDevRoutes::rooms);
        s.route(FAMILY + "queryDevRecoRoom", AddDevRoutes::recommendedRooms);
        s.route(FAMILY + "room/addroom", AddDevRoutes::addRoom);
        s.route(FAMILY + "device/changeroom", ThirdBindRoutes::changeRoom);
        s.route("app-api.example/security/saserver/dev/renameAndmove", ThirdBindRoutes::renameAndMove);
        s.route(DEVICE_CENTER + "getnickname", ThirdBindRoutes::nickname);
        s.route(DEVICE_CENTER + "modifydevicenickname", ThirdBindRoutes::modifyNickname);
        s.route("device-service.example/security/cdc-whitegoods/user/newUnbind", DeviceRoutes::newUnbind);
    }

    static Object queryText(Call call) throws Exception {
        String text = call.state.texts.get(call.json().optString("textType"));
        if (text == null) {
            return CloudServer.reply("1004", "没有该文案");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("text", text));
    }

    static Object changeRoom(Call call) throws Exception {
        synchronized (call.state) {
            Device d = call.state.devices.get(call.query.get("devId"));
            if (d == null || d.cid == null || !d.cid.equals(call.query.get("cId"))) {
                return CloudServer.reply("3070", "设备未绑定");
            }
            int roomId = Integer.parseInt(call.query.getOrDefault("newRoomId", "0"));
            Family family = call.state.families.get(d.familyId);
            for (int i = 0; family != null && i < family.rooms.size(); i++) {
                if (family.rooms.get(i).roomId == roomId) {
                    d.roomId = roomId;
                    return CloudServer.reply("1000", "成功");
                }
            }
            return CloudServer.reply("3074", "房间不存在");
        }
    }

    static Object renameAndMove(Call call) throws Exception {
        JSONObject body = call.json();
        JSONArray devs = body.optJSONArray("devIds");
        synchronized (call.state) {
            for (int i = 0; devs != null && i < devs.length(); i++) {
                JSONObject dev = devs.getJSONObject(i);
                Device d = AddDevRoutes.inFamily(call, body.optInt("familyId"), dev.optInt("devId"));
                if (d == null) {
                    return CloudServer.reply("3070", "设备不存在");
                }
                d.name = dev.optString("devName");
                d.roomId = dev.optInt("roomId");
            }
        }
        return CloudServer.reply("1000", "成功");
    }

    static Object nickname(Call call) throws Exception {
        Device d = ownDevice(call);
        if (d == null) {
            return CloudServer.reply("3070", "设备未绑定");
        }
        return CloudServer.reply("1000", "成功").put("nickname", d.name);
    }

    static Object modifyNickname(Call call) throws Exception {
        String name = call.json().optJSONObject("phone").optString("nickname");
        synchronized (call.state) {
            Device d = ownDevice(call);
            if (d == null) {
                return CloudServer.reply("3070", "设备未绑定");
            }
            for (Device other : call.state.devices.values()) {
                if (other != d && other.cid != null && other.familyId == d.familyId && name.equals(other.name)) {
                    return CloudServer.reply("3001", "设备名称重复");
                }
            }
            d.name = name;
            return CloudServer.reply("1000", "成功");
        }
    }

    /** The device of the "phone" block, when it is bound to the user of the token header. */
    private static Device ownDevice(Call call) {
        User user = call.state.userByToken(String.valueOf(call.header("token")));
        JSONObject phone = call.json().optJSONObject("phone");
        Device d = phone == null ? null : call.state.devices.get(phone.optString("sn"));
        return user == null || d == null || !user.cid.equals(d.cid) ? null : d;
    }
}
