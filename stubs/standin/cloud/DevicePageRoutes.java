/* Stand-in for the cloud APIs the device control pages (devcontrol) call:
   - the detail of a device's UI package (ewc2/uipackage/detailPlus: uiUrl and md5Code of CloudState.uiPackages by
     material, 1004 when there is none);
   - the weather of a city (weather/getWeatherByCity {cityName}: CloudState.weather, 1004 for a city it does not know);
   - the message-push settings of a device (signed sendMsg/configList, updateConfig, resetConfig: CloudState.msgKinds,
     each on unless the user turned it off in CloudState.msgSettings, which reset forgets);
   - the device centre's nickname change as the control pages call it (the same as ThirdBindRoutes.modifyNickname);
   - the sleep music list (sleepac/getMusicList: CloudState.music);
   - an article for a local page (article/findArticleById {id}: CloudState.articles, 1004 when there is none) and its
     view count (article/updateArticle4View {id});
   - the provisioning statistics the app reports (appNetworkData/reportData: kept in CloudState.inNetReports). */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.Article;
import standin.cloud.CloudState.MsgKind;
import standin.cloud.CloudState.Music;
import standin.cloud.CloudState.UiPackage;
import standin.cloud.CloudState.User;
import standin.cloud.CloudState.Weather;

/**
 * Each handler reads or changes CloudState while holding its monitor and builds the JSON reply
 * after leaving it, answering "1000" on success and "1004" when the requested item is missing.
 * Message settings are keyed "cid/sn", so one user's choices never reach another's. A kind with no
 * stored choice reads as "1", so a reset simply drops the key.
 */
class DevicePageRoutes {

    static void register(CloudServer s) {
        s.route("app-api.example/security/saserver/ewc2/uipackage/detailPlus", DevicePageRoutes::uiDetail);
        s.route("api.example/security/saserver/weather/getWeatherByCity", DevicePageRoutes::weather);
        NetRoutes.api(s, "sendMsg/configList/v1", NetRoutes.loggedIn(DevicePageRoutes::msgConfigs));
        NetRoutes.api(s, "sendMsg/updateConfig/v1", NetRoutes.loggedIn(DevicePageRoutes::updateMsgConfigs));
        NetRoutes.api(s, "sendMsg/resetConfig/v1", NetRoutes.loggedIn(DevicePageRoutes::resetMsgConfigs));
        s.route("devcenter.example/security/cdc-whitegoods/user/modifydevicenickname", ThirdBindRoutes::modifyNickname);
        s.route("music.example/security/saserver/sleepac/getMusicList", DevicePageRoutes::musicList);
        s.route("api.service.example/security/saserver/article/findArticleById", DevicePageRoutes::article);
        s.route("api.service.example/security/saserver/article/updateArticle4View", DevicePageRoutes::articleViewed);
        s.route("gateway.example/gateway/appnetwork/api/appNetworkData/reportData", DevicePageRoutes::inNetReport);
    }

    static Object musicList(Call call) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (call.state) {
            for (Music m : call.state.music) {
                list.put(new JSONObject().put("name", m.name).put("url", m.url));
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    static Object article(Call call) throws Exception {
        Article a;
        synchronized (call.state) {
            a = call.state.articles.get(call.json().optString("id"));
        }
        if (a == null) {
            return CloudServer.reply("1004", "文章不存在");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("id", a.id).put("title", a.title)
                .put("content", a.content).put("views", a.views));
    }

    static Object articleViewed(Call call) throws Exception {
        synchronized (call.state) {
            Article a = call.state.articles.get(call.json().optString("id"));
            if (a == null) {
                return CloudServer.reply("1004", "文章不存在");
            }
            a.views++;
        }
        return CloudServer.reply("1000", "成功");
    }

    static Object inNetReport(Call call) throws Exception {
        synchronized (call.state) {
            call.state.inNetReports.add(call.body);
        }
        return CloudServer.reply("1000", "成功");
    }

    static Object uiDetail(Call call) throws Exception {
        UiPackage ui;
        synchronized (call.state) {
            ui = call.state.uiPackages.get(call.json().optString("material"));
        }
        if (ui == null) {
            return CloudServer.reply("1004", "没有UI包");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("uiUrl", ui.url).put("md5Code", ui.md5));
    }

    static Object weather(Call call) throws Exception {
        Weather w;
        synchronized (call.state) {
            w = call.state.weather.get(call.json().optString("cityName"));
        }
        if (w == null) {
            return CloudServer.reply("1004", "没有该城市的天气");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("weather", w.weather).put("hum", w.hum)
                .put("realTimeTemp", w.realTimeTemp).put("WD", w.windDirection).put("wind_speed", w.windSpeed)
                .put("pm25", w.pm25).put("level", w.level));
    }

    static Object msgConfigs(Call call, JSONObject body, User user) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (call.state) {
            Map<Integer, String> chosen = call.state.msgSettings.get(user.cid + "/" + body.optString("sn"));
            for (MsgKind k : call.state.msgKinds) {
                String send = chosen == null || !chosen.containsKey(k.smtId) ? "1" : chosen.get(k.smtId);
                list.put(new JSONObject().put("cid", user.cid).put("is_send", send).put("smt_code", k.smtCode)
                        .put("smt_id", k.smtId).put("smt_name", k.smtName));
            }
        }
        return CloudServer.reply("1000", "成功").put("dataList", list);
    }

    static Object updateMsgConfigs(Call call, JSONObject body, User user) throws Exception {
        JSONArray list = body.optJSONArray("configList");
        synchronized (call.state) {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                call.state.msgSettings.computeIfAbsent(user.cid + "/" + c.optString("sn"), k -> new LinkedHashMap<>())
                        .put(c.optInt("smt_id"), c.optString("is_send"));
            }
        }
        return CloudServer.reply("1000", "成功");
    }

    static Object resetMsgConfigs(Call call, JSONObject body, User user) throws Exception {
        synchronized (call.state) {
            call.state.msgSettings.remove(user.cid + "/" + body.optString("sn"));
        }
        return CloudServer.reply("1000", "成功");
    }
}
