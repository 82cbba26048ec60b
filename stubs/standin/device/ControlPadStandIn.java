/* Stand-in for a control pad (中控屏) on the MQTT channel: it takes the user the phone hands it,
   {"from_type":"phone_to_control_main","sn","cid","phone","familyId","secat","secrt","atExpireTime","devToken"}
   (com.syvovio.superapp.binddevice.utils.GatewayUtils.sendUserInfoMsg), keeps it as its signed-in user and
   sends nothing back. */
package standin.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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
