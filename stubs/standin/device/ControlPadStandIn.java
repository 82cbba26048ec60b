/* Stand-in for a control pad (中控屏) on the MQTT channel: it takes the user the phone hands it,
   {"from_type":"phone_to_control_main","sn","cid","phone","familyId","secat","secrt","atExpireTime","devToken"}
   (com.syvovio.superapp.binddevice.utils.GatewayUtils.sendUserInfoMsg), keeps it as its signed-in user and answers
   {"from_type":"control_main_to_phone","bindSuccess","cid"}: bindSuccess when the token came with its expiry (the
   placeholder the phone sends when it got none has 0). */
package standin.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControlPadStandIn extends DeviceStandIn {
    /** the last user info the phone gave it, null until then */
    public volatile JSONObject user;

    public ControlPadStandIn(String sn) {
        super(sn);
    }

    @Override
    public List<String> answer(String command) {
        try {
            JSONObject in = new JSONObject(command);
            if ("phone_to_control_main".equals(in.optString("from_type"))) {
                user = in;
                return Collections.singletonList(new JSONObject().put("from_type", "control_main_to_phone")
                        .put("bindSuccess", in.optInt("atExpireTime") > 0).put("cid", in.optString("cid")).toString());
            }
        } catch (JSONException ignored) {
        }
        return new ArrayList<>();
    }

    @Override
    public String statusReport() {
        return "{\"from_type\":\"control_main_to_phone\",\"cid\":\"" + (user == null ? "" : user.optString("cid")) + "\"}";
    }
}
