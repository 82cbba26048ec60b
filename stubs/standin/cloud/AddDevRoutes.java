/* Stand-in for the cloud APIs of the add-device pages: the product catalogue of the manual add
   (devCate/findCateNewAppList: categories, their sub-categories and models, a gateway's ZigBee children with their type
   in btDto, and the 红外… sub-categories: the IR blaster and appliances controlled through it, model id in btDto;
   devCate/searchDevCateByNameNewApp: the models whose name, code or description holds the text), the devices deleted
   from a family (dev/queryDeleteDeviceList, 1000 a page), a single-BLE device's activation and key (device/active: the
   device's secret; safe/saveOrUpdate {sn, key}: the key it made becomes its secret, 4001 when kept already), and the
   renaming and moving of a multi-split air conditioner's indoor units (by devId) into the family's rooms, with the
   family's room list, the recommended rooms and a new room (3001 for a name already used in the family). Answers come
   from CloudState and the catalogue below. */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.Family;
import standin.cloud.CloudState.Room;

class AddDevRoutes {
    static final String SASERVER = "api.example/security/saserver/";
    static final int PAGE_SIZE = 1000;

    /** The catalogue: categories, each with its sub-categories and their models. */
    static final JSONArray CATALOGUE = new JSONArray();
    /** Room names recommended for a new device. */
    static final String[] RECOMMENDED_ROOMS = {"客厅", "主卧", "次卧", "书房", "餐厅"};

    static {
        try {
            CATALOGUE.put(category(1, "空调",
                    subCategory(11, "挂式空调", "https://static.example/cate/ac.png",
                            model("KFR-35GW", "挂式空调", "1.5匹变频挂机", "8005439", 1, "KFR-35GW/BP3"),
                            model("KFR-35GW", "挂式空调", "1.5匹变频挂机", "8005441", 1, "KFR-35GW/BP3"),
                            model("KFR-26GW", "挂式空调", "大1匹挂机", "8005501", 1, "KFR-26GW")),
                    subCategory(12, "中空小多联", "https://static.example/cate/xdl.png",
                            model("ZKXDL-3", "中空小多联", "一拖三中央空调", "8006001", 1, "ZKXDL-3"))));
            CATALOGUE.put(category(2, "冰箱",
                    subCategory(21, "十字门冰箱", "https://static.example/cate/fridge.png",
                            model("BCD-508", "十字门冰箱", "508升十字对开门", "1000501", 1, "BCD-508WQ"))));
            CATALOGUE.put(category(4, "生活电器",
                    subCategory(41, "加湿器", "https://static.example/cate/jsq.png",
                            model("JSQ-01", "蓝牙加湿器", "4升蓝牙加湿器", "8007001", 1, "JSQ-01"))));
            CATALOGUE.put(category(3, "影音",
                    subCategory(31, "智能电视", "https://static.example/cate/tv.png")));
            CATALOGUE.put(category(5, "智能网关",
                    subCategory(51, "网关子设备", "https://static.example/cate/zigbee.png", gatewayChild(0),
                            gatewayChild(1), gatewayChild(2))));
            CATALOGUE.put(category(6, "红外遥控",
                    subCategory(61, "红外转发器", "https://static.example/cate/ir.png", gatewayChild(2)),
                    subCategory(62, "红外空调", "https://static.example/cate/ir-ac.png", infrared("IR-AC01", "红外空调")),
                    subCategory(63, "红外风扇", "https://static.example/cate/ir-fan.png", infrared("IR-FAN01", "红外风扇"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(CloudServer s) {
        s.route("cloud.example/security/saserver/devCate/findCateNewAppList",
                call -> CloudServer.reply("1000", "成功").put("dataList", CATALOGUE));
        s.route("superapp.api.example/security/saserver/devCate/searchDevCateByNameNewApp", AddDevRoutes::search);
        s.route("superapp.homecloud.example/security/saserver/dev/queryDeleteDeviceList", AddDevRoutes::deleted);
        s.route("superapp.homecloud.example/cdc-whitegoods/device/active", AddDevRoutes::activate);
        s.route("superapp.homecloud.example/saserver/safe/saveOrUpdate", AddDevRoutes::saveKey);
        s.route(SASERVER + "dev/rename", AddDevRoutes::rename);
        s.route(SASERVER + "dev/move", AddDevRoutes::move);
        s.route(SASERVER + "family/room/getroomlist", AddDevRoutes::rooms);
        s.route(SASERVER + "family/queryDevRecoRoom", AddDevRoutes::recommendedRooms);
        s.route(SASERVER + "family/room/addroom", AddDevRoutes::addRoom);
    }

    static Object search(Call call) throws Exception {
        String text = call.json().optString("devName").toUpperCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject sub : subCategories()) {
            JSONArray models = sub.getJSONArray("modelList");
            for (int i = 0; i < models.length(); i++) {
                JSONObject m = models.getJSONObject(i);
                if (!text.isEmpty() && (m.optString("devName") + "\n" + m.optString("devCode") + "\n"
                        + m.optString("devDesc")).toUpperCase(Locale.ROOT).contains(text)) {
                    found.put(m);
                }
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", found);
    }

    static Object deleted(Call call) throws Exception {
        JSONObject body = call.json();
        int page = Math.max(1, body.optInt("startPage", 1));
        JSONArray list = new JSONArray();
        synchronized (call.state) {
            List<Device> all = call.state.deletedDevices.get(body.optInt("familyId"));
            for (int i = (page - 1) * PAGE_SIZE; all != null && i < all.size() && i < page * PAGE_SIZE; i++) {
                Device d = all.get(i);
                list.put(new JSONObject().put("devId", d.sn).put("devName", d.name).put("model", d.dmCode)
                        .put("addTime", d.addTime).put("categoryid", d.dyBigCode)
                        .put("diagramUrl", "https://static.example/dev/" + d.dmCode + ".png"));
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    /** The device asks to be activated (its data relayed by the app): the answer carries its secret. */
    static Object activate(Call call) throws Exception {
        Device d = call.state.devices.get(call.json().optString("sn"));
        if (d == null) {
            return CloudServer.reply("3004", "设备不存在");
        }
        return CloudServer.reply("1000", "激活成功").put("data", new JSONObject().put("sn", d.sn).put("secret", d.secret));
    }

    /** The key the device made ({"sn","key"}) is kept as its secret; 4001 when it is kept already. */
    static Object saveKey(Call call) throws Exception {
        JSONObject body = call.json();
        synchronized (call.state) {
            Device d = call.state.devices.get(body.optString("sn"));
            if (d == null) {
                return CloudServer.reply("3004", "设备不存在");
            }
            if (body.optString("key").equals(d.secret)) {
                return CloudServer.reply("4001", "秘钥已保存").put("data", new JSONObject().put("sn", d.sn));
            }
            d.secret = body.optString("key");
            return CloudServer.reply("1000", "保存成功").put("data", new JSONObject().put("sn", d.sn));
        }
    }

    static Object rename(Call call) throws Exception {
        JSONObject body = call.json();
        synchronized (call.state) {
            Device d = inFamily(call, body.optInt("familyId"), body.optInt("devId"));
            if (d == null) {
                return CloudServer.reply("3070", "设备不存在");
            }
            for (Device other : call.state.devices.values()) {
                if (other != d && other.familyId == d.familyId && body.optString("devName").equals(other.name)) {
                    return CloudServer.reply("3001", "设备昵称已存在");
                }
            }
            d.name = body.optString("devName");
            return CloudServer.reply("1000", "修改成功");
        }
    }

    static Object move(Call call) throws Exception {
        JSONObject body = call.json();
        synchronized (call.state) {
            Family family = call.state.families.get(body.optInt("familyId"));
            if (family == null || room(family, body.optInt("roomId")) == null) {
                return CloudServer.reply("3071", "房间不存在");
            }
            JSONArray devs = body.optJSONArray("devIds");
            for (int i = 0; devs != null && i < devs.length(); i++) {
                Device d = inFamily(call, family.familyId, devs.getJSONObject(i).optInt("devId"));
                if (d != null) {
                    d.roomId = body.optInt("roomId");
                }
            }
            return CloudServer.reply("1000", "移动成功");
        }
    }

    static Object rooms(Call call) throws Exception {
        JSONArray data = new JSONArray();
        synchronized (call.state) {
            Family family = call.state.families.get(Integer.parseInt(call.query.getOrDefault("familyId", "0")));
            if (family == null) {
                return CloudServer.reply("3072", "家庭不存在");
            }
            for (Room r : family.rooms) {
                data.put(new JSONObject().put("roomId", r.roomId).put("roomName", r.roomName).put("roomType", r.roomType));
            }
        }
        return CloudServer.reply("1000", "成功").put("data", data);
    }

    static Object recommendedRooms(Call call) throws Exception {
        JSONArray data = new JSONArray();
        for (String name : RECOMMENDED_ROOMS) {
            data.put(new JSONObject().put("roomName", name));
        }
        return CloudServer.reply("1000", "成功").put("data", data);
    }

    /** A new room; devices sent with it ("devs") move into it. */
    static Object addRoom(Call call) throws Exception {
        JSONObject body = call.json();
        synchronized (call.state) {
            Family family = call.state.families.get(body.optInt("familyId"));
            if (family == null) {
                return CloudServer.reply("3072", "家庭不存在");
            }
            int id = 0;
            for (Room r : family.rooms) {
                if (r.roomName.equals(body.optString("roomName"))) {
                    return CloudServer.reply("3073", "房间已存在");
                }
                id = Math.max(id, r.roomId);
            }
            Room room = new Room();
            room.roomId = id + 1;
            room.roomName = body.optString("roomName");
            room.roomType = body.optInt("roomType");
            family.rooms.add(room);
            JSONArray devs = body.optJSONArray("devs");
            for (int i = 0; devs != null && i < devs.length(); i++) {
                // the third-party bind page names the device by its sn, the XDL page by its number
                String devId = devs.getJSONObject(i).optString("devId");
                Device d = call.state.devices.containsKey(devId) ? call.state.devices.get(devId)
                        : inFamily(call, family.familyId, devs.getJSONObject(i).optInt("devId"));
                if (d != null && d.cid != null && d.familyId == family.familyId) {
                    d.roomId = room.roomId;
                }
            }
            return CloudServer.reply("1000", "添加成功").put("data", new JSONObject().put("roomId", room.roomId));
        }
    }

    static Device inFamily(Call call, int familyId, int devId) {
        for (Device d : call.state.devices.values()) {
            if (d.devId == devId && d.familyId == familyId && d.cid != null) {
                return d;
            }
        }
        return null;
    }

    private static Room room(Family family, int roomId) {
        for (Room r : family.rooms) {
            if (r.roomId == roomId) {
                return r;
            }
        }
        return null;
    }

    private static List<JSONObject> subCategories() throws Exception {
        List<JSONObject> subs = new ArrayList<>();
        for (int i = 0; i < CATALOGUE.length(); i++) {
            JSONArray list = CATALOGUE.getJSONObject(i).getJSONArray("cateLevel2List");
            for (int j = 0; j < list.length(); j++) {
                subs.add(list.getJSONObject(j));
            }
        }
        return subs;
    }

    private static JSONObject category(int id, String name, JSONObject... subs) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject sub : subs) {
            list.put(sub.put("parentCateId", id));
        }
        return new JSONObject().put("cateId", id).put("cateLevel", 1).put("cateName", name).put("cateLevel2List", list);
    }

    private static JSONObject subCategory(int id, String name, String pic, JSONObject... models) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : models) {
            list.put(m.put("cateId", id).put("catOne", "中空小多联".equals(name)));
        }
        return new JSONObject().put("cateId", id).put("cateLevel", 2).put("cateName", name).put("catePic", pic)
                .put("modelList", list);
    }

    /** A ZigBee child added through the family's gateway (devType 2): its type as the gateway's type list gives it. */
    private static JSONObject gatewayChild(int type) throws Exception {
        JSONObject child = BindDeviceRoutes.childType(type);
        return model(child.getString("typeId"), child.getString("name"), "ZigBee" + child.getString("name") + "（需智能网关）",
                "", 2, child.getString("typeId")).put("btDto", child);
    }

    /** An appliance controlled through the family's IR blaster: its model id in btDto. */
    private static JSONObject infrared(String typeId, String name) throws Exception {
        return model(typeId, name, name.substring(2) + "（需红外转发器）", "", 2, typeId)
                .put("btDto", new JSONObject().put("typeId", typeId).put("name", name));
    }

    private static JSONObject model(String devCode, String devName, String devDesc, String materialCode, int devType,
                                    String realType) throws Exception {
        return new JSONObject().put("devCode", devCode).put("devName", devName).put("devDesc", devDesc)
                .put("materialCode", materialCode).put("devType", devType).put("realType", realType)
                .put("devPic", "https://static.example/dev/" + devCode + ".png");
    }
}
