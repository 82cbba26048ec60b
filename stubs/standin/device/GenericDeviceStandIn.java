/* Stand-in for the other appliances on the MQTT channel (heater, water purifier, smart cooker, universal
   and generic devices, TV), as com.pelmevia.device.currency.CurrencyDevice and its subclasses talk to them:
   raw text in, raw text status out. A hex query such as "0801000400000310280F000400000000" is answered
   with the same frame marked as a reply (second byte 02) and the power byte appended; a JSON frame with
   ordercode/ordervalue sets that value; any JSON frame gets {"msgtype":"reinstantstatus","from":sn,"status":{...}}.
   Other text is ignored. */
package standin.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GenericDeviceStandIn extends DeviceStandIn {
    public final Map<String, String> state = new TreeMap<>();

    public GenericDeviceStandIn(String sn) {
        super(sn);
        state.put("power", "0");
    }

    @Override
    public synchronized List<String> answer(String command) {
        List<String> out = new ArrayList<>();
        if (command.matches("08[0-9A-Fa-f]{30}")) {
            out.add(command.substring(0, 2) + "02" + command.substring(4) + ("1".equals(state.get("power")) ? "01" : "00"));
            return out;
        }
        JSONObject in;
        try {
            in = new JSONObject(command);
        } catch (JSONException e) {
            return out;
        }
        if (in.has("ordercode")) {
            String key = in.optInt("ordercode") == 1 ? "power" : in.optString("ordercode");
            state.put(key, in.optString("ordervalue"));
        }
        out.add(status(in.optString("from")));
        return out;
    }

    @Override
    public synchronized String statusReport() {
        return status("");
    }

    private String status(String user) {
        try {
            return new JSONObject().put("msgtype", "reinstantstatus").put("from", sn).put("target", user)
                    .put("status", new JSONObject(state)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
