/* Stand-in for a smart plug on the MQTT channel. The plug talks Base64-wrapped JSON: it answers a
   {"msgtype":"reorder","type":"1281",ordercode,ordervalue} frame (as com.pelmevia.device.plug.SocketTcpSessionCommand
   builds it; plain JSON is taken too) with a Base64 "reorder" frame of type "1281", "from" = its sn and
   its switch state in "ordervalue". ordercode 1 switches it ("0"/"1"); 6 (and any other) only asks. */
package standin.device;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlugStandIn extends DeviceStandIn {
    public int power;

    public PlugStandIn(String sn) {
        super(sn);
    }

    @Override
    public synchronized List<String> answer(String command) {
        List<String> out = new ArrayList<>();
        JSONObject in = parse(command);
        if (in == null) {
            try {
                in = parse(new String(Base64.decode(command, Base64.DEFAULT), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                in = null;
            }
        }
        if (in == null || !"reorder".equals(in.optString("msgtype"))) {
            return out;
        }
        if (in.optInt("ordercode") == 1) {
            power = "1".equals(in.optString("ordervalue")) ? 1 : 0;
        }
        out.add(status(in.optString("from"), in.optInt("ordercode")));
        return out;
    }

    @Override
    public synchronized String statusReport() {
        return status("", 6);
    }

    private String status(String user, int orderCode) {
        try {
            String json = new JSONObject().put("msgtype", "reorder").put("type", "1281").put("from", sn).put("target", user)
                    .put("ordertype", "0").put("ordercode", orderCode).put("ordervalue", String.valueOf(power)).toString();
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
