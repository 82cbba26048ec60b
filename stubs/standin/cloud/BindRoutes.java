/* Stand-in for the device centre's bind and unbind calls that com.ralrazo.utils.BindDeviceUtil and
   com.pelmevia.controler.UnBindControler post with the user's "token" header (Service.BIND_DEVICE,
   Service.UNBIND_DEVICE). The body's "phone" block carries sn, familyId, sharecode and vcode; the bind follows the
   rules and state of the super-app's device/bind/v1 (NetRoutes.bind: 1000 bound to the family, 3004 unknown sn,
   3043 already yours, 3006 bound by someone else, here with data.phone as the app reads it); the unbind is the
   device centre's newUnbind (DeviceRoutes.newUnbind: 1000, or 3070 when not bound to you). */
package standin.cloud;

import org.json.JSONObject;

import standin.cloud.CloudServer.Call;
import standin.cloud.CloudState.User;

class BindRoutes {
    static final String BASE = "dcenter.homecloud.example/security/cdc-whitegoods/";

    static void register(CloudServer s) {
        s.route(BASE + "user/newbind/newApp", BindRoutes::newBind);
        s.route(BASE + "user/newUnbind", DeviceRoutes::newUnbind);
    }

    static Object newBind(Call call) throws Exception {
        User user = call.state.userByToken(String.valueOf(call.header("token")));
        if (user == null) {
            return CloudServer.reply("6005", "登录已失效，请重新登录");
        }
        JSONObject phone = call.json().optJSONObject("phone");
        JSONObject answer = (JSONObject) NetRoutes.bind(call, phone == null ? new JSONObject() : phone, user);
        if (answer.has("phone")) {
            answer.put("data", new JSONObject().put("phone", answer.remove("phone")));
        }
        return answer;
    }
}
