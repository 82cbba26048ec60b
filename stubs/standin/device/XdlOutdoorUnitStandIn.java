/* Stand-in for the outdoor unit of a multi-split air conditioner (中空小多联, ZKXDL) on the MQTT channel: it passes
   commands on to its indoor units, addressed by the last digit of their sn. A command frame
   {"msgId", "act":"cmd", "cmd":[{"addr","id","data"}]} sets each addressed unit's value and is answered
   {"src":"dev", "msgId", "act":"rsp", "num", "cmd":[{"addr","id","data"}]} with the values the units have now;
   other frames are ignored. */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XdlOutdoorUnitStandIn extends DeviceStandIn {
    /** indoor unit address -> value id ("switch", ...) -> value */
    public final Map<Integer, Map<String, Object>> units = new TreeMap<>();

    public XdlOutdoorUnitStandIn(String sn) {
        super(sn);
    }

    @Override
    public synchronized List<String> answer(String command) {
        List<String> out = new ArrayList<>();
        try {
            JSONObject in = new JSONObject(command);
            JSONArray cmd = in.optJSONArray("cmd");
            if (!"cmd".equals(in.optString("act")) || cmd == null) {
                return out;
            }
            JSONArray now = new JSONArray();
            for (int i = 0; i < cmd.length(); i++) {
                JSONObject c = cmd.getJSONObject(i);
                Map<String, Object> unit = units.computeIfAbsent(c.getInt("addr"), a -> new TreeMap<>());
                unit.put(c.getString("id"), c.get("data"));
                now.put(new JSONObject().put("addr", c.getInt("addr")).put("id", c.getString("id")).put("data", c.get("data")));
            }
            out.add(new JSONObject().put("src", "dev").put("msgId", in.optInt("msgId")).put("act", "rsp")
                    .put("num", now.length()).put("cmd", now).toString());
        } catch (JSONException ignored) {
            // not a frame of this unit
        }
        return out;
    }

    @Override
    public synchronized String statusReport() {
        JSONArray now = new JSONArray();
        try {
            for (Map.Entry<Integer, Map<String, Object>> unit : units.entrySet()) {
                for (Map.Entry<String, Object> v : unit.getValue().entrySet()) {
                    now.put(new JSONObject().put("addr", unit.getKey()).put("id", v.getKey()).put("data", v.getValue()));
                }
            }
            return new JSONObject().put("src", "dev").put("act", "rpt").put("num", now.length()).put("cmd", now).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
