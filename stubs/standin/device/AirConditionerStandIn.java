/* Stand-in for an air conditioner (or air cleaner) on the MQTT channel. It answers the JSON frames of
   com.pelmevia.device.ac.AcTcpSessionCommand, all with devtype "1281" and "from" = its sn:
   {"msgtype":"order",ordercode,ordervalue} sets one value and answers "reportstatus" with the whole state;
   "instantstatus" -> "reinstantstatus"; "getGroupSwitch" -> version, soc type and hardware version;
   "getMulityModes" -> "reMulityModes"; "peopleadjust" -> "repeopleadjust". State keys are "ac0x" + the
   order code in hex (ac0x0001 power, ac0x0502 temperature, ac0x0503 mode, ac0x052F version, ...).
   A frame that is not JSON gets a custom-data answer (no "from"). */
package standin.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AirConditionerStandIn extends DeviceStandIn {
    public static final int POWER = 0x0001;
    public static final int TEMPERATURE = 1282;
    public static final int MODE = 1283;
    public static final int WIND_SPEED = 1284;
    public static final int VERSION = 0x052F;
    public static final int MULTI_MODES = 0x0558;
    public static final int UPDATE_URL = 1537;

    private final Map<Integer, String> state = new TreeMap<>();
    public String hardVersion = "1.0";
    public int socType = 1;
    public int people = 2;

    public AirConditionerStandIn(String sn) {
        super(sn);
        state.put(POWER, "0");
        state.put(TEMPERATURE, "26");
        state.put(MODE, "1");
        state.put(WIND_SPEED, "0");
        state.put(VERSION, "1.0.1");
        state.put(MULTI_MODES, "0");
    }

    public synchronized String get(int orderCode) {
        return state.get(orderCode);
    }

    public synchronized void set(int orderCode, String value) {
        state.put(orderCode, value);
    }

    @Override
    public synchronized List<String> answer(String command) {
        JSONObject in;
        try {
            in = new JSONObject(command);
        } catch (JSONException e) {
            return Collections.singletonList("{\"resultcode\":\"ok\"}");
        }
        String user = in.optString("from");
        List<String> out = new ArrayList<>();
        try {
            switch (in.optString("msgtype")) {
                case "order":
                    state.put(in.optInt("ordercode"), in.optString("ordervalue"));
                    out.add(status("reportstatus", user));
                    break;
                case "instantstatus":
                    JSONObject st = new JSONObject(status("reinstantstatus", user));
                    st.put(key(VERSION), "version " + state.get(VERSION));
                    out.add(st.toString());
                    break;
                case "getGroupSwitch":
                    out.add(frame("getGroupSwitch", user).put(key(VERSION), state.get(VERSION))
                            .put("soctype", socType).put("hardVersion", hardVersion).toString());
                    break;
                case "getMulityModes":
                    out.add(frame("reMulityModes", user).put(key(MULTI_MODES), state.get(MULTI_MODES)).toString());
                    break;
                case "peopleadjust":
                    out.add(frame("repeopleadjust", user).put("people", people).toString());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public synchronized String statusReport() {
        return status("reportstatus", "");
    }

    private String status(String msgtype, String user) {
        try {
            JSONObject o = frame(msgtype, user);
            for (Map.Entry<Integer, String> e : state.entrySet()) {
                o.put(key(e.getKey()), e.getValue());
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject frame(String msgtype, String user) throws JSONException {
        return new JSONObject().put("msgtype", msgtype).put("devtype", "1281").put("from", sn).put("target", user);
    }

    private static String key(int orderCode) {
        return String.format("ac0x%04X", orderCode);
    }
}
