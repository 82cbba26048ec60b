/* Stand-in for the app server's calls of the app's start (MainActivity, SplashAndAdImgView, MainBusiness): the
   update check installPackage (body {appType, versionCode}: "1000" with data {versionCode, versionName, fileSize,
   content, url, upgradeType} when CloudState.appRelease is newer than the caller, "1000" without data when the
   caller is up to date), the splash ad getNormalStartpage ("1000" with data {picAddr, picLink, displaytime, skip}
   from CloudState.startPage, 1004 when no ad is on) and the configuration codes getCode ("1000" with data, a list of
   {id, code, type, content, htmlContent} from CloudState.appCodes). */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.AppCode;
import standin.cloud.CloudState.AppRelease;
import standin.cloud.CloudState.StartPage;

class AppRoutes {
    /** appType of the Android app */
    static final String ANDROID = "20";

    static void register(CloudServer s) {
        s.route("superapp.homecloud.example/security/saserver/clientservice/installPackage", AppRoutes::installPackage);
        s.route("api.example/security/saserver/ewc2getpage/getNormalStartpage/v1", AppRoutes::startPage);
        s.route("server.example/saserver/api/app/getCode", AppRoutes::codes);
    }

    static Object installPackage(Call call) throws Exception {
        JSONObject body = call.json();
        if (!ANDROID.equals(body.optString("appType"))) {
            return CloudServer.reply("1002", "不支持的应用类型");
        }
        AppRelease r = call.state.appRelease;
        if (r == null || r.versionCode <= body.optInt("versionCode")) {
            return CloudServer.reply("1000", "已是最新版本");
        }
        return CloudServer.reply("1000", "有新版本").put("data", new JSONObject().put("versionCode", r.versionCode)
                .put("versionName", r.versionName).put("fileSize", r.fileSize).put("content", r.content)
                .put("url", r.url).put("upgradeType", r.upgradeType));
    }

    static Object startPage(Call call) throws Exception {
        StartPage ad = call.state.startPage;
        if (ad == null || !ANDROID.equals(call.json().optString("appType"))) {
            return CloudServer.reply("1004", "没有启动页");
        }
        return CloudServer.reply("1000", "成功").put("data", new JSONObject().put("picAddr", ad.picAddr)
                .put("picLink", ad.picLink).put("displaytime", ad.displaytime).put("skip", ad.skip));
    }

    static Object codes(Call call) throws Exception {
        JSONArray data = new JSONArray();
        synchronized (call.state) {
            for (AppCode c : call.state.appCodes.values()) {
                JSONObject item = new JSONObject().put("id", c.id).put("code", c.code).put("type", c.type)
                        .put("content", c.content);
                if (c.htmlContent != null) {
                    item.put("htmlContent", c.htmlContent);
                }
                data.put(item);
            }
        }
        return CloudServer.reply("1000", "成功").put("data", data);
    }
}
