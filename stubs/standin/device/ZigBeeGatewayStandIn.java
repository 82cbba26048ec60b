/* Stand-in for a ZigBee gateway on the MQTT channel, as com.syvovio.superapp.binddevice.utils.ZigBeeUtil talks to
   it: {"method":"command","payload":{"open_network":""},...} opens the network for joining, and each child waiting
   to join (join()) is then reported as {"method":"command","payload":{"type":<typeId>,"data":[{"mac":...,
   "typeId":...,"endpoint":1,"nodeId":...}]}} (the cloud names it when it is bound); a child that joins while the
   network is open is reported at once. "close_network" closes it; "bind_success":[mac,...] marks those children as
   bound to the user. */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.mqtt.MqttCloud;

public class ZigBeeGatewayStandIn extends DeviceStandIn {
    /** children waiting to join: mac -> typeId */
    private final Map<String, String> waiting = new LinkedHashMap<>();
    public final Set<String> bound = ConcurrentHashMap.newKeySet();
    public volatile boolean networkOpen;

    public ZigBeeGatewayStandIn(String sn) {
        super(sn);
    }

    /** A child of this type is put in pairing mode next to the gateway. */
    public void join(String mac, String typeId) {
        synchronized (this) {
            waiting.put(mac, typeId);
            if (!networkOpen) {
                return;
            }
        }
        MqttCloud.report(sn, childFrame(mac, typeId).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public synchronized List<String> answer(String command) {
        List<String> out = new ArrayList<>();
        JSONObject payload;
        try {
            JSONObject in = new JSONObject(command);
            payload = "command".equals(in.optString("method")) ? in.optJSONObject("payload") : null;
        } catch (JSONException e) {
            return out;
        }
        if (payload == null) {
            return out;
        }
        if (payload.has("open_network")) {
            networkOpen = true;
            for (Map.Entry<String, String> child : waiting.entrySet()) {
                out.add(childFrame(child.getKey(), child.getValue()));
            }
        } else if (payload.has("close_network")) {
            networkOpen = false;
        } else if (payload.has("bind_success")) {
            JSONArray macs = payload.optJSONArray("bind_success");
            for (int i = 0; macs != null && i < macs.length(); i++) {
                bound.add(macs.optString(i));
                waiting.remove(macs.optString(i));
            }
        }
        return out;
    }

    @Override
    public String statusReport() {
        return "{\"method\":\"status\",\"payload\":{\"network\":" + networkOpen + "}}";
    }

    private static String childFrame(String mac, String typeId) {
        try {
            JSONObject child = new JSONObject().put("mac", mac).put("typeId", typeId).put("endpoint", 1)
                    .put("nodeId", mac.substring(Math.max(0, mac.length() - 4)));
            return new JSONObject().put("method", "command").put("payload", new JSONObject().put("type", typeId)
                    .put("data", new JSONArray().put(child))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
