/* Stand-in for a fridge on the MQTT channel. It answers the JSON frames of
   com.pelmevia.device.fridge.FridgeTcpSessionCommand with devtype "769" and "from" = its sn:
   "instantstatus" -> "reinstantstatus" with the whole state; "order" (ordercode 1025 cold, 1026 freeze,
   1027 variable temperature from ordervalue.tempture value1/value3/value2, 1029 work modes from
   ordervalue.model, 1030 reserved data, 1028 camera) -> "statusBroadCast" with the whole state.
   Text without "msgtype" is custom data and gets a custom-data answer (no "msgtype"). */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FridgeStandIn extends DeviceStandIn {
    public float coldTemp = 5;
    public float variableTemp = -3;
    public float freezeTemp = -18;
    public final Map<Integer, Integer> modes = new TreeMap<>();
    public String resv = "";
    public int photos;

    public FridgeStandIn(String sn) {
        super(sn);
    }

    @Override
    public synchronized List<String> answer(String command) {
        JSONObject in;
        try {
            in = new JSONObject(command);
        } catch (JSONException e) {
            in = null;
        }
        if (in == null || !in.has("msgtype")) {
            return Collections.singletonList("{\"resultcode\":\"ok\",\"resv\":\"" + resv + "\"}");
        }
        String user = in.optString("from");
        List<String> out = new ArrayList<>();
        switch (in.optString("msgtype")) {
            case "instantstatus":
                out.add(status("reinstantstatus", user));
                break;
            case "order":
                JSONObject value = in.optJSONObject("ordervalue");
                JSONObject temp = value == null ? null : value.optJSONObject("tempture");
                switch (in.optInt("ordercode")) {
                    case 1025:
                        coldTemp = (float) temp.optDouble("value1");
                        break;
                    case 1026:
                        freezeTemp = (float) temp.optDouble("value3");
                        break;
                    case 1027:
                        variableTemp = (float) temp.optDouble("value2");
                        break;
                    case 1029:
                        JSONArray model = value.optJSONArray("model");
                        for (int i = 0; model != null && i < model.length(); i++) {
                            JSONObject m = model.optJSONObject(i);
                            modes.put(m.optInt("modeltype"), m.optInt("value"));
                        }
                        break;
                    case 1030:
                        resv = value.optString("resv");
                        break;
                    case 1028:
                        photos++;
                        break;
                    default:
                        return out;
                }
                out.add(status("statusBroadCast", user));
                break;
            default:
                break;
        }
        return out;
    }

    @Override
    public synchronized String statusReport() {
        return status("statusBroadCast", "");
    }

    private String status(String msgtype, String user) {
        try {
            JSONArray model = new JSONArray();
            for (Map.Entry<Integer, Integer> m : modes.entrySet()) {
                model.put(new JSONObject().put("modeltype", m.getKey()).put("value", m.getValue()));
            }
            return new JSONObject().put("msgtype", msgtype).put("devtype", "769").put("from", sn).put("target", user)
                    .put("door", "0").put("fridgetype", "")
                    .put("tempture", new JSONObject().put("value1", coldTemp).put("value2", variableTemp).put("value3", freezeTemp))
                    .put("model", model).put("time", new JSONObject().put("start", 0).put("end", 0))
                    .put("resv", resv).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
