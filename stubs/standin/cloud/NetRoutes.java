/* Stand-in for the cloud APIs that the network core (com.elvalio.net) calls: the server clock, the signed
   super-app API (time/token/sign checked as the app signs it: 60002 for a stale time, 60001 for a wrong sign,
   6005 for a login token that is no longer valid), the voice command lists on the fixed IP, the device server,
   and the user centre with its TEA-encrypted hex bodies. Answers come from CloudState. */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import javaTEA.tea;
import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.User;

class NetRoutes {

    /** The bases the app signs with "/saserver/api/" + action + time + token + body. */
    static final String[] SIGNED_BASES = {"app-server.example/security/saserver/api/",
            "app-server.example/saserver/api/", "server.example/security/saserver/api/",
            "gateway-server.example/gateway/install/api/", "env-server.example:8080/saserver/api/"};
    static final String TEA_KEY = "TEA_KEY_PLACEHOLDER";
    static final int TEA_ROUNDS = 16;
    static final long TIME_WINDOW = 5 * 60 * 1000L;

    interface Action {
        Object handle(Call call, JSONObject body, User user) throws Exception;
    }

    static void register(CloudServer s) {
        s.route("superapp.example/security/saserver/time/getTime",
                call -> new JSONObject().put("code", "1000").put("data", call.state.now()));

        api(s, "devModel/sn/newApp", NetRoutes::devModel);
        api(s, "user/register/backups/v1", (call, body, user) -> CloudServer.reply("1000", "成功"));
        api(s, "user/register/delete/v1", (call, body, user) -> CloudServer.reply("1000", "成功"));
        api(s, "uipackage/manager/get/uipackagecom", (call, body, user) -> uiPackage(call, body.optString("key")));
        api(s, "ui/latestDeviceUi", (call, body, user) -> uiPackage(call, body.optString("categoryid")));
        api(s, "banner/list/v1", NetRoutes::banners);
        api(s, "device/list/v1", loggedIn(NetRoutes::deviceList));
        api(s, "device/bind/v1", loggedIn(NetRoutes::bind));
        api(s, "device/unbind/v1", loggedIn(NetRoutes::unbind));
        api(s, "device/share/v1", loggedIn(NetRoutes::share));
        api(s, "device/secret/v1", loggedIn(NetRoutes::secret));

        s.route("203.0.113.10:8082/CHVoiceController/airconlist", NetRoutes::voiceList);
        s.route("203.0.113.10:8082/CHVoiceController/cleanerlist", NetRoutes::voiceList);

        s.route("device-server.example/chiqicebox/api/getdevicelist", call -> deviceServerList(call, "FRIDGE"));
        s.route("device-server.example/hookservice/api/getdevicelist", call -> deviceServerList(call, "AIRCONDITION"));
        s.route("device-server.example/ventservice/getdevicelist", call -> deviceServerList(call, "SMARTCOOKER"));
        s.route("device-server.example/waterclean/getstatus", NetRoutes::waterStatus);
        s.route("device-server.example/water/getstatus", NetRoutes::waterStatus);

        s.route("app-server.example/security/saserver/api/userCenter/getToken", tea(NetRoutes::getToken));
        s.route("gateway-server.example/gateway/user/api/newUserCenter/presigned", tea(NetRoutes::presigned));
        s.route("gateway-server.example/gateway/user/api/newUserCenter/avatar", tea(NetRoutes::avatar));
    }

    /** Registers a signed action under every signed base. */
    static void api(CloudServer s, String action, Action handler) {
        for (String base : SIGNED_BASES) {
            s.route(base + action, call -> signed(call, action, handler));
        }
    }

    static Object signed(Call call, String action, Action handler) throws Exception {
        long time;
        try {
            time = Long.parseLong(call.query.get("time"));
        } catch (Exception e) {
            time = 0;
        }
        if (Math.abs(time - call.state.now()) > TIME_WINDOW) {
            return CloudServer.reply("60002", "时间戳失效，请同步服务器时间");
        }
        String json = call.body;
        if ("sendUserCenterCode".equals(action)) {
            json = json.replace("{", "{  ").replace(":", " : ");
        }
        String expected = md5("/saserver/api/" + action + call.query.get("time") + call.query.get("token") + json);
        if (!expected.equals(call.query.get("sign"))) {
            return CloudServer.reply("60001", "签名错误");
        }
        String token = call.header("token");
        User user = null;
        if (token != null && !"nouserlogin".equals(token)) {
            user = call.state.userByToken(token);
            if (user == null) {
                return CloudServer.reply("6005", "登录已失效，请重新登录");
            }
        }
        return handler.handle(call, call.json(), user);
    }

    static Action loggedIn(Action handler) {
        return (call, body, user) -> user == null ? CloudServer.reply("6000", "请先登录") : handler.handle(call, body, user);
    }

    /** The device of the sn; for a model picked by hand ("***" + material code + "*..."), a device of that model. */
    static Object devModel(Call call, JSONObject body, User user) throws Exception {
        String sn = body.optString("sn");
        Device d = call.state.devices.get(sn);
        boolean model = d == null && sn.startsWith("***") && sn.length() >= 10;
        if (model) {
            d = call.state.deviceOfModel(sn.substring(3, 10));
        }
        if (d == null) {
            return new JSONObject().put("code", "1003").put("message", "暂不支持该设备");
        }
        String cid = model ? null : d.cid;
        String pic = "https://static.example/dev/" + d.dmCode + ".png";
        JSONObject data = new JSONObject().put("sn", sn).put("name", d.name).put("dm_code", d.dmCode)
                .put("dm_name", d.dmName).put("dy_code", d.dyCode).put("dy_name", d.dyName)
                .put("dy_big_code", d.dyBigCode).put("dy_big_name", d.dyBigName).put("devModelCode", d.dmCode)
                .put("net_mode_code", d.netModeCode).put("is_new_network", d.isNewNetwork)
                .put("configNetworkSeq", d.configNetworkSeq).put("hotspot", d.hotspot)
                .put("isbind", cid == null ? "0" : "1").put("onlineStatus", d.online && !model ? "1" : "0")
                .put("masterCid", cid).put("bindUserids", cid == null ? new JSONArray() : new JSONArray().put(cid))
                .put("deviceType", d.deviceType).put("reset_url", d.resetUrl).put("reset_info", d.resetInfo)
                .put("resetHtml", d.resetHtml).put("devPic", pic).put("diagram_url", pic)
                .put("materialCode", sn.length() >= 10 ? sn.substring(3, 10) : "");
        return new JSONObject().put("code", "1000").put("message", "成功").put("data", data);
    }

    static Object uiPackage(Call call, String key) throws Exception {
        CloudState.UiPackage ui = call.state.uiPackages.get(key);
        if (ui == null) {
            return new JSONObject().put("code", "1004").put("message", "没有UI包");
        }
        return new JSONObject().put("code", "1000").put("message", "成功")
                .put("data", new JSONObject().put("uip_url", ui.url).put("code_md5", ui.md5));
    }

    static Object banners(Call call, JSONObject body, User user) throws Exception {
        java.util.List<String> pics = call.state.banners.get(body.optString("devModelCode"));
        if (pics == null) {
            return new JSONObject().put("code", "1004").put("message", "没有引导图");
        }
        JSONArray picList = new JSONArray();
        for (String pic : pics) {
            picList.put(new JSONObject().put("pic_url", pic));
        }
        return new JSONObject().put("code", "1000").put("message", "成功")
                .put("dataList", new JSONArray().put(new JSONObject().put("banner_id", "1").put("picList", picList)));
    }

    static Object deviceList(Call call, JSONObject body, User user) throws Exception {
        JSONArray list = new JSONArray();
        for (Device d : call.state.devicesOf(user.cid)) {
            list.put(new JSONObject().put("sn", d.sn).put("name", d.name).put("dm_code", d.dmCode)
                    .put("dy_big_code", d.dyBigCode).put("familyId", d.familyId).put("onlineStatus", d.online ? "1" : "0"));
        }
        return new JSONObject().put("code", "1000").put("msg", "成功").put("dataList", list);
    }

    static Object bind(Call call, JSONObject body, User user) throws Exception {
        synchronized (call.state) {
            Device d = call.state.devices.get(body.optString("sn"));
            if (d == null) {
                return CloudServer.reply("3004", "设备不存在");
            }
            if (user.cid.equals(d.cid)) {
                return CloudServer.reply("3043", "设备已绑定");
            }
            if (d.cid != null && !(d.shareCode != null && d.shareCode.equals(body.optString("sharecode")))) {
                String phone = call.state.users.get(d.cid).phone;
                return CloudServer.reply("3006", "设备已被他人绑定")
                        .put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
            }
            for (Device unit : call.state.devices.values()) {
                // a multi-split air conditioner's indoor units come with its outdoor unit
                if (unit == d || d.sn.equals(unit.oduSn)) {
                    unit.cid = user.cid;
                    unit.familyId = body.optInt("familyId");
                }
            }
            d.shareCode = null;
            return CloudServer.reply("1000", "绑定成功");
        }
    }

    static Object unbind(Call call, JSONObject body, User user) throws Exception {
        synchronized (call.state) {
            Device d = call.state.devices.get(body.optString("sn"));
            if (d == null || !user.cid.equals(d.cid)) {
                return CloudServer.reply("3070", "设备未绑定");
            }
            d.cid = null;
            d.familyId = 0;
            d.shareCode = null;
            return CloudServer.reply("1000", "解绑成功");
        }
    }

    static Object share(Call call, JSONObject body, User user) throws Exception {
        synchronized (call.state) {
            Device d = call.state.devices.get(body.optString("sn"));
            if (d == null || !user.cid.equals(d.cid)) {
                return CloudServer.reply("3070", "设备未绑定");
            }
            d.shareCode = String.format("%06d", new Random().nextInt(1000000));
            return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("sharecode", d.shareCode));
        }
    }

    static Object secret(Call call, JSONObject body, User user) throws Exception {
        JSONArray list = new JSONArray();
        for (Device d : call.state.devicesOf(user.cid)) {
            list.put(new JSONObject().put("sn", d.sn).put("secret", d.secret));
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("data", list));
    }

    static Object voiceList(Call call) throws Exception {
        String action = call.path.substring(call.path.lastIndexOf('/'));
        JSONArray data = new JSONArray();
        int id = 1;
        for (String command : call.state.voiceLists.get(action)) {
            data.put(new JSONObject().put("id", id++).put("command", command));
        }
        return new JSONObject().put("code", "200").put("data", data);
    }

    /** The user's devices of one category; the user comes from "userid" in the phone block or the body. */
    static Object deviceServerList(Call call, String bigCode) throws Exception {
        JSONObject body = call.json();
        JSONObject phone = body.optJSONObject("phone");
        String userid = phone != null ? phone.optString("userid") : body.optString("userid");
        JSONArray acs = new JSONArray();
        for (Device d : call.state.devicesOf(userid)) {
            if (bigCode.equals(d.dyBigCode)) {
                acs.put(new JSONObject().put("acsn", d.sn).put("acmodel", d.dmCode).put("acnickname", d.name)
                        .put("devicetype", d.dyCode).put("status", d.online ? "1" : "0").put("userid", userid));
            }
        }
        String code = call.state.users.containsKey(userid) ? "0" : "1";
        return new JSONObject().put("server", new JSONObject().put("resultcode", code)
                .put("msg", "0".equals(code) ? "成功" : "用户不存在").put("userid", userid).put("acs", acs));
    }

    static Object waterStatus(Call call) throws Exception {
        Device d = call.state.devices.get(call.json().optString("sn"));
        if (d == null) {
            return new JSONObject().put("result", new JSONObject().put("code", "1").put("msg", "设备不存在"));
        }
        return new JSONObject().put("result", new JSONObject().put("code", "0").put("msg", d.online ? "在线" : "离线"))
                .put("data", new JSONObject().put("sn", d.sn).put("online", d.online));
    }

    /** User-centre route: the body is TEA hex of a JSON object, the answer is quoted TEA hex. */
    static CloudServer.Handler tea(Action handler) {
        return call -> {
            String plain = tea.hex_de(call.body.trim(), TEA_KEY.getBytes(StandardCharsets.UTF_8), TEA_ROUNDS);
            JSONObject body = plain == null ? new JSONObject() : new JSONObject(plain);
            User user = call.state.users.get(body.optString("cid"));
            if (user != null && !user.token.equals(body.optString("token"))) {
                user = null;
            }
            Object answer = user == null ? CloudServer.reply("6005", "登录已失效，请重新登录") : handler.handle(call, body, user);
            return "\"" + tea.hex_en(answer.toString().getBytes(StandardCharsets.UTF_8),
                    TEA_KEY.getBytes(StandardCharsets.UTF_8), TEA_ROUNDS) + "\"";
        };
    }

    static Object getToken(Call call, JSONObject body, User user) throws Exception {
        if (!user.secrt.equals(body.optString("secrt"))) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        call.state.newSecat(user);
        return CloudServer.reply("0x0000", "成功").put("data", new JSONObject().put("cid", user.cid)
                .put("secat", user.secat).put("secrt", user.secrt).put("seExpireTime", user.seExpireTime));
    }

    static Object presigned(Call call, JSONObject body, User user) throws Exception {
        String key = "avatar/" + user.cid + "/" + call.state.now() + ".jpg";
        return CloudServer.reply("0x0000", "成功").put("data", new JSONObject().put("key", key)
                .put("presignURL", "http://avatar.usercloud.example/" + key));
    }

    static Object avatar(Call call, JSONObject body, User user) throws Exception {
        user.iconURL = body.optString("iconURL");
        return CloudServer.reply("0x0000", "成功");
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
