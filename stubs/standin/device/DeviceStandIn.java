/* Base of the plain appliance stand-ins that stand behind the MQTT stand-in (standin.mqtt.MqttCloud) in place
   of real appliances: each answers the command frames the app sends with the frames the appliance sends back,
   computed from a small state. */
package standin.device;

import java.util.List;

public abstract class DeviceStandIn {
    public final String sn;

    protected DeviceStandIn(String sn) {
        this.sn = sn;
    }

    /** The frames the appliance sends back for one command frame (none when it ignores it). */
    public abstract List<String> answer(String command);

    /** The status frame the appliance sends when its state changes by itself. */
    public abstract String statusReport();
}
