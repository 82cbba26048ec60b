/* Stand-in for the cloud APIs of the TV link: the TV voice service's "is this TV bound" check by Wi-Fi MAC
   (queryTvIsBindByMac {mac} -> data true while a binding for that MAC exists), its binding of a TV to the user's
   family (hdDeviceBindByApp, the user from the "token" in the body as postWithTokenTv sends it: 1000 bound, 3043
   already bound to this user, 3006 bound by someone else, 6005 for a token that is no longer valid; the TV is kept
   in CloudState as a device with sn = tvId, dyBigCode "TV" and its mac), and the gateway's list of supported TV
   models (getTvModels {queryKey, current}: code "200", data {records [{model}], pages, current, total}, PAGE_SIZE
   models a page, filtered by queryKey ignoring case). */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Device;
import standin.cloud.CloudState.User;

class TvRoutes {
    static final int PAGE_SIZE = 10;
    /** The TV models the gateway lists as supported. */
    static final List<String> MODELS = new ArrayList<>(Arrays.asList(
            "43Q8", "50Q8", "55Q8", "65Q8", "75Q8", "55Q10", "65Q10", "75Q10", "85Q10", "98Q10",
            "55G7", "65G7", "75G7", "86G7", "32A3", "43A3", "50A5", "55A5", "65A5", "75A5",
            "55D8", "65D8", "75D8", "100D8"));

    static void register(CloudServer s) {
        s.route("voice.tvservice.example/ml-auth/newApp/queryTvIsBindByMac", TvRoutes::isBound);
        s.route("voice.service.example/auth/hdDeviceBindByApp", TvRoutes::bindTv);
        s.route("gateway.homecloud.example/gateway/elecard/devHdMaterial/getTvModels", TvRoutes::models);
    }

    static Object isBound(Call call) throws Exception {
        String mac = call.json().optString("mac");
        synchronized (call.state) {
            return CloudServer.reply("1000", "成功").put("data", tvByMac(call.state, mac) != null);
        }
    }

    static Object bindTv(Call call) throws Exception {
        JSONObject body = call.json();
        User user = call.state.userByToken(body.optString("token"));
        if (user == null || !user.cid.equals(body.optString("cid"))) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        String tvId = body.optString("tvId");
        synchronized (call.state) {
            Device tv = call.state.devices.get(tvId);
            if (tv != null && tv.cid != null) {
                return user.cid.equals(tv.cid) ? CloudServer.reply("3043", "设备已绑定")
                        : CloudServer.reply("3006", "设备已被其他用户绑定");
            }
            if (tv == null) {
                String model = body.optString("model");
                tv = call.state.addDevice(tvId, model, body.optString("deviceName"), "TV", "电视", "TV", "tv1");
            }
            tv.name = body.optString("deviceName");
            tv.mac = body.optString("mac");
            tv.cid = user.cid;
            tv.familyId = body.optInt("familyId");
            return CloudServer.reply("1000", "绑定成功");
        }
    }

    static Object models(Call call) throws Exception {
        JSONObject body = call.json();
        String key = body.optString("queryKey").toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (String model : MODELS) {
            if (model.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(model);
            }
        }
        int current = Math.max(1, body.optInt("current", 1));
        JSONArray records = new JSONArray();
        for (int i = (current - 1) * PAGE_SIZE; i < Math.min(found.size(), current * PAGE_SIZE); i++) {
            records.put(new JSONObject().put("model", found.get(i)));
        }
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return CloudServer.reply("200", "成功").put("data", new JSONObject().put("records", records)
                .put("pages", pages).put("current", current).put("total", found.size()));
    }

    private static Device tvByMac(CloudState state, String mac) {
        for (Device d : state.devices.values()) {
            if (d.cid != null && d.mac != null && d.mac.equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }
}
