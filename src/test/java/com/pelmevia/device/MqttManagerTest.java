/*
 * Checks MqttManager, the app's single MQTT client, against MqttCloud, which plays the SDK's side
 * through ShadowSmartPJni and ShadowMqttJni. MqttTestSupport logs the client in once per sandbox,
 * so login, the online list, listeners and REPORTS carry over from one test to the next. Each test
 * therefore uses its own device SNs and unregisters its listeners before it ends. The SDK calls
 * back on its own threads, so every check of that work goes through await.
 */
package com.pelmevia.device;

import static com.pelmevia.device.MqttTestSupport.CID;
import static com.pelmevia.device.MqttTestSupport.addOnline;
import static com.pelmevia.device.MqttTestSupport.await;
import static com.pelmevia.device.MqttTestSupport.login;
import static com.pelmevia.device.MqttTestSupport.reportFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.elvalio.net.bean.UserSecretInfo;
import com.syvovio.smartp.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.device.AirConditionerStandIn;
import standin.device.GenericDeviceStandIn;
import standin.mqtt.MqttCloud;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class MqttManagerTest {

    // Records each callback as one line of text in arrival order, so a whole sequence can be
    // compared as a single string; the copy-on-write list lets the SDK's thread add entries while
    // the test thread reads them.
    private static final class Calls implements OnDeviceOnlineListener, CommandReceivedListener {
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onDeviceOnLine(String sn) { calls.add("on " + sn); }
        @Override public void onDeviceOffLine(String sn) { calls.add("off " + sn); }
        @Override public void onDeviceUnbind(String sn) { calls.add("unbind " + sn); }
        @Override public void onUpDeiceList(String sn) { calls.add("list " + sn); }
        @Override public void received(String devid, String strRecvFrame) { calls.add("received " + devid + " " + strRecvFrame); }
        @Override public void onDeviceAdded(String devid) { calls.add("added " + devid); }
    }

    /** J9: login with cid and device token starts the SDK client, which hands over the device list. */
    @Test
    public void loginStartsClientWithDeviceList() {
        // Adding the device before start puts it in the SDK's list at login, so it arrives in the
        // initial hand-over and not through a later online event.
        MqttCloud.addDevice("J9-AC", "AIRCONDITION");
        Calls l = new Calls();
        MqttManager m = MqttManager.getMqttManager();
        m.registerDevOnOfflineListener(l);

        MqttTestSupport.start();

        // the device joins the list before its listeners hear of it, on the SDK's thread
        await(() -> m.isDeviceOnline("J9-AC") && l.calls.contains("on J9-AC"));
        assertTrue(m.isLoginMQTT());
        assertEquals(CID, MqttCloud.loggedInCid());
        // Login also passes the device-list endpoint into the SDK's settings, which MqttCloud
        // records under "deviceList".
        assertEquals("http://dcenter.iotvendor.example:8080/cdc-whitegoods/user/querylist", MqttCloud.setting("deviceList"));
        // The SN is looked up in lower case but was added in upper case, so getDeviceBySn has to
        // match regardless of case.
        assertEquals("AIRCONDITION", m.getDeviceBySn("j9-ac").type);
        // The manager is a singleton and keeps its listeners, so leaving this one registered would
        // add entries to later tests' Calls.
        m.unRegisterDevOnOfflineListener(l);
    }

    /** J10: a command to a device the SDK lists goes over MQTT; to one it does not list, through the cloud's push channel (HTTP), whose answer is handled like a report. */
    @Test
    public void sendCommandOverMqttOrHttp() throws Exception {
        CloudServer.start();
        AirConditionerStandIn ac = (AirConditionerStandIn) addOnline("J10-AC", "AIRCONDITION");
        GenericDeviceStandIn heater = (GenericDeviceStandIn) addOnline("J10-H", "HEATER");
        MqttManager m = MqttManager.getMqttManager();
        // J10-H is still registered with MqttCloud but is no longer listened to by the SDK, so the
        // command to it has to take the HTTP route. The wait is needed because the removal
        // completes on the SDK's thread.
        m.smartPJniDevRemove("J10-H");
        await(() -> !m.isDeviceOnline("J10-H"));

        // The String overload takes a full order message that carries msgtype and target.
        m.sendCommand("{\"msgtype\":\"order\",\"from\":\"" + CID + "\",\"target\":\"J10-AC\",\"ordercode\":1,\"ordervalue\":\"1\"}", "J10-AC");
        // The byte[] overload is given only from, ordercode and ordervalue.
        m.sendCommand(("{\"from\":\"" + CID + "\",\"ordercode\":1,\"ordervalue\":\"1\"}").getBytes(), "J10-H");

        // Both answers arrive as MSG_TYPE_REPORT entries: one from MQTT and one from the HTTP push
        // reply.
        await(() -> reportFor("J10-AC") != null && reportFor("J10-H") != null);
        assertEquals("1", ac.get(AirConditionerStandIn.POWER));
        assertEquals("1", heater.state.get("power"));
        // reportFor gives {devid, property, val}, and index 2 holds the JSON body.
        JSONObject viaHttp = new JSONObject(reportFor("J10-H")[2]);
        assertEquals(CID, viaHttp.getJSONObject("data").getString("target"));
        assertEquals("1", viaHttp.getJSONObject("data").getJSONObject("status").getString("power"));
    }

    /** J11: a device's own status report reaches the in-app report homes (as {"sn","data"}) and the comm listener. */
    @Test
    public void deviceReportReachesListeners() throws Exception {
        AirConditionerStandIn ac = (AirConditionerStandIn) addOnline("J11-AC", "AIRCONDITION");
        MqttManager m = MqttManager.getMqttManager();
        Calls l = new Calls();
        // Only one comm listener is held at a time, and unRegisterCommListener at the end clears
        // it for later tests.
        m.setCommListener(l);
        ac.set(AirConditionerStandIn.POWER, "1");

        // The unit reports its status without being asked, so setting POWER first decides what the
        // report carries.
        MqttCloud.deviceReport("J11-AC");

        await(() -> reportFor("J11-AC") != null && !l.calls.isEmpty());
        JSONObject report = new JSONObject(reportFor("J11-AC")[2]);
        assertEquals("J11-AC", report.getString("sn"));
        assertEquals("1", report.getJSONObject("data").getString("ac0x0001"));
        assertTrue(l.calls.get(0).startsWith("received J11-AC {"));
        m.unRegisterCommListener();
    }

    /** SDK event codes: each goes to the report homes as {"code","data"}, and 1001/1003/10001/10002/2601 to the online listeners. */
    @Test
    public void eventsReachListeners() throws Exception {
        MqttManager m = login();
        Calls l = new Calls();
        m.registerDevOnOfflineListener(l);
        // REPORTS is static and still holds earlier tests' entries, so it is cleared to make
        // indexes 0 to 5 below match the six events in the order they were sent.
        MqttTestSupport.REPORTS.clear();

        MqttCloud.event(MqttCloud.EVENT_THIRD_ONLINE, "{\"sn\":\"Z1\"}");
        MqttCloud.event(MqttCloud.EVENT_THIRD_OFFLINE, "{\"sn\":\"Z1\"}");
        MqttCloud.event(MqttCloud.EVENT_THIRD_UNBIND, "{\"sn\":\"Z1\"}");
        MqttCloud.event(MqttCloud.EVENT_DEVICE_UNBIND, "Z2");
        MqttCloud.event(1003, "Z3");
        // Code 77 is not one of the listener codes, so it reaches only the report homes, here with
        // a JSON array as its data.
        MqttCloud.event(77, "[1,2]");

        // Six events make six reports but only five listener calls, because code 77 gives no
        // callback.
        await(() -> MqttTestSupport.REPORTS.size() == 6);
        assertEquals("[on Z1, off Z1, unbind Z1, unbind Z2, list Z3]", l.calls.toString());
        JSONObject first = new JSONObject(MqttTestSupport.REPORTS.get(0)[2]);
        // For events, slot 0 holds MSG_TYPE_CODE in place of a device id.
        assertEquals(MqttManager.MSG_TYPE_CODE, MqttTestSupport.REPORTS.get(0)[0]);
        assertEquals(10001, first.getInt("code"));
        assertEquals("Z1", first.getJSONObject("data").getString("sn"));
        assertEquals(2, new JSONObject(MqttTestSupport.REPORTS.get(5)[2]).getJSONArray("data").length());
        // Event data that is plain text and not JSON is kept as a string under "data".
        assertEquals("Z2", new JSONObject(MqttTestSupport.REPORTS.get(3)[2]).getString("data"));
        m.unRegisterDevOnOfflineListener(l);
    }

    /** A wrong device key shows as event 5 over MQTT or code 5001 over HTTP; event 8 (key updated) clears it. */
    @Test
    public void secretWrongAndUpdated() {
        CloudServer.start();
        addOnline("SEC-1", "SMARTSOCKET");
        addOnline("SEC-2", "SMARTSOCKET");
        MqttManager m = MqttManager.getMqttManager();
        // J10 uses the same approach: SEC-2 stays registered but is not listened to, so its query
        // goes over HTTP.
        m.smartPJniDevRemove("SEC-2");
        await(() -> !m.isDeviceOnline("SEC-2"));
        // Both keys are made wrong before querying, so one error comes back over MQTT (SEC-1) and
        // one over HTTP (SEC-2).
        MqttCloud.setSecretOk("SEC-1", false);
        MqttCloud.setSecretOk("SEC-2", false);

        String query = "{\"msgtype\":\"reorder\",\"type\":\"1281\",\"ordercode\":6}";
        m.sendCommand(query, "SEC-1");
        m.sendCommand(query, "SEC-2");
        await(() -> m.isSecretErr("SEC-1") && m.isSecretErr("SEC-2"));

        // Making SEC-1's key right again leads MqttCloud to send the key-updated event, which
        // clears the flag without any further command.
        MqttCloud.setSecretOk("SEC-1", true);
        await(() -> !m.isSecretErr("SEC-1"));
    }

    /** J12: on/offline changes from the SDK keep onlineDevices (each device once) and the listeners current; the network type comes from the SDK. */
    @Test
    public void onlineStateFollowsSdk() {
        addOnline("J12-F", "FRIDGE");
        MqttManager m = MqttManager.getMqttManager();
        Calls l = new Calls();
        m.registerDevOnOfflineListener(l);
        // While logged in, the SDK reports network type 0 for this device; after logout the same
        // query gives -1.
        assertEquals(0, m.getSmartPJniDevNetWorkType(m.getDeviceBySn("J12-F")));

        MqttCloud.setOnline("J12-F", false);
        await(() -> !m.isDeviceOnline("J12-F"));
        // Once offline, the device can no longer be found through getDeviceBySn.
        assertNull(m.getDeviceBySn("J12-F"));
        MqttCloud.setOnline("J12-F", true);
        // Checking the size waits until both the off and the on call have arrived.
        await(() -> m.isDeviceOnline("J12-F") && l.calls.size() == 2);

        assertEquals("[off J12-F, on J12-F]", l.calls.toString());

        // a second login: the SDK adds each online device again
        MqttCloud.addUser(CID, MqttTestSupport.TOKEN);
        m.initMqtt(CID, MqttTestSupport.TOKEN);
        // A second "on" shows that the SDK's re-add reached the listeners, while the next line
        // shows that onlineDevices did not gain a duplicate.
        await(() -> l.calls.stream().filter("on J12-F"::equals).count() == 2);
        assertEquals(1, m.onlineDevices.stream().filter(d -> d.sn.equals("J12-F")).count());
        m.unRegisterDevOnOfflineListener(l);
    }

    /** Listening to a device is added and removed through the SDK; a removal named "sdklost" is quiet. */
    @Test
    public void listenDevicesAndQuietLoss() {
        addOnline("LST-1", "HEATER");
        MqttManager m = MqttManager.getMqttManager();
        Calls l = new Calls();
        m.registerDevOnOfflineListener(l);

        m.smartPJniDevRemove("LST-1");
        await(() -> !m.isDeviceOnline("LST-1"));
        m.smartPJniDevAdd("LST-1");
        await(() -> m.isDeviceOnline("LST-1") && l.calls.size() == 2);
        // A Device named "sdklost" is the form of removal that the manager handles without telling
        // listeners.
        Device lost = new Device();
        lost.sn = "LST-1";
        lost.name = "sdklost";
        // This is called directly on the test thread, so the assertions after it need no await.
        m.onDeviceRemove(lost);

        assertFalse(m.isDeviceOnline("LST-1"));
        // The list has no third "off" entry, so the quiet loss gave no callback.
        assertEquals("[off LST-1, on LST-1]", l.calls.toString());
        m.unRegisterDevOnOfflineListener(l);
    }

    /** Upkeep calls reach the SDK only while logged in; logout stops the client and empties the online list. */
    @Test
    public void upkeepOnlyWhileLoggedIn() {
        addOnline("UPK-1", "HEATER");
        MqttManager m = MqttManager.getMqttManager();
        m.setAppFrontBack(1);
        m.setNetworkChange();
        // MqttCloud records setAppFrontBack(1) as "background" "1" and setNetworkChange as
        // "lanSwitching" "1"; the wait shows both reached the SDK while logged in.
        await(() -> "1".equals(MqttCloud.setting("background")) && "1".equals(MqttCloud.setting("lanSwitching")));
        // The device is taken before logout, so that its network type can be asked for afterwards.
        Device dev = m.getDeviceBySn("UPK-1");

        m.userLogout();

        assertFalse(m.isLoginMQTT());
        assertTrue(m.onlineDevices.isEmpty());
        // After logout the network-type query gives -1 even for a device that was known.
        assertEquals(-1, m.getSmartPJniDevNetWorkType(dev));
        // The manager's flag and list change as soon as userLogout returns, but MqttCloud sees the
        // logout on the SDK's thread, so that check is left to last and waits.
        await(() -> MqttCloud.loggedInCid() == null);
    }

    /** Event 3 (the account logged in elsewhere) logs the MQTT client out and drops the user's HTTP login. */
    @Test
    public void kickedOutLogsOut() {
        MqttManager m = login();
        // A non-null userInfo is set so that its removal by the kick-out can be observed.
        HttpNetWork.getInstance().userInfo = new UserSecretInfo();

        MqttCloud.loginElsewhere(CID);

        // the MQTT logout comes first, then the HTTP login is dropped, on the SDK's event thread
        await(() -> !m.isLoginMQTT() && HttpNetWork.getInstance().userInfo == null);
        assertTrue(m.onlineDevices.isEmpty());
    }

    /** Event 4 (token expired) renews the user's access secret at the user centre; a new MQTT token brings the client back. */
    @Test
    public void tokenExpiredRenewsSecret() throws Exception {
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        CloudState.User user = server.state.users.get(CID);
        // An HTTP login is needed so there is an access secret (secat) for the expiry to renew.
        HttpNetWork.getInstance().userInfo = NetTests.login(user);
        String secat = user.secat;
        MqttManager m = login();
        try {
            // MqttCloud sends the token-expired event and keeps "mqtt-token-2" as the next valid
            // token; until the token is renewed, the client stays logged out.
            MqttCloud.expireToken(CID, "mqtt-token-2");
            await(() -> !secat.equals(HttpNetWork.getInstance().userInfo.getSecat()));
            assertNull(MqttCloud.loggedInCid());

            // Giving the client the new token logs it back in without a new initMqtt.
            m.smartPJniRefreshToken("mqtt-token-2");
            await(() -> CID.equals(MqttCloud.loggedInCid()));
        } finally {
            // HttpNetWork is a singleton, so the login is dropped even when an assertion fails.
            HttpNetWork.getInstance().userInfo = null;
        }
    }
}
