/*
 * Checks UnBindControler's unbinding of a device through the device centre over HTTP. start runs
 * the cloud server and logs in over HTTP as MqttTestSupport.CID; logout clears that login after
 * each test. Every answer is written into answers as "requestType code" or "error". After a
 * successful unbind, the SDK stops listening to the device on its own thread.
 */
package com.pelmevia.device;

import static com.pelmevia.device.MqttTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.ResponseWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.mqtt.ShadowMqttJni;
import standin.mqtt.ShadowSmartPJni;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSmartPJni.class, ShadowMqttJni.class}, instrumentedPackages = {"com.syvovio.smartp", "com.syvovio.smartpmqtt"})
public class UnBindControlerTest {

    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onResponse(ResponseWrapper responseModel) {
            // optString gives an empty string when the answer has no code.
            answers.add(responseModel.getRequestType() + " " + responseModel.getJsonObject().optString("code"));
        }

        @Override
        public void onErrorResponse() {
            answers.add("error");
        }
    };

    // This returns the server's state so a test can bind devices before making its call.
    private CloudState start() throws Exception {
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        HttpNetWork.getInstance().userInfo = NetTests.login(server.state.users.get(MqttTestSupport.CID));
        return server.state;
    }

    @After
    public void logout() {
        // HttpNetWork's userInfo is shared by the whole sandbox, so each test's login is dropped
        // here.
        HttpNetWork.getInstance().userInfo = null;
    }

    /** J22: the device centre unbinds the user's device; the listener hears it and the SDK stops listening to the device. */
    @Test
    public void unbindDevice() throws Exception {
        CloudState state = start();
        // Binding the device to the test user in the cloud state lets the unbind succeed;
        // afterwards the cleared cid shows that the server unbound it.
        state.addDevice("J22-AC", "KFR-35GW", "挂式空调", "AC", "空调", "AIRCONDITION", "kl1").cid = MqttTestSupport.CID;
        MqttTestSupport.addOnline("J22-AC", "AIRCONDITION");

        UnBindControler.getIns().unwrapDevice(MqttTestSupport.CID, "J22-AC", listener, "");

        // The answer and the SDK removal come on different threads, so the test waits for both.
        await(() -> !answers.isEmpty() && !MqttManager.getMqttManager().isDeviceOnline("J22-AC"));
        assertEquals("[" + RequestType.DEVICE_UNBIND_NEW + " 1000]", answers.toString());
        assertNull(state.devices.get("J22-AC").cid);
    }

    /** A device not bound to the user (3070) is answered too, with the SDK left alone; a refused login goes to onErrorResponse. */
    @Test
    public void notBoundAndRefused() throws Exception {
        start();
        // UNB-1 is never bound to the user in the cloud state, so the device centre answers 3070.
        MqttTestSupport.addOnline("UNB-1", "AIRCONDITION");

        UnBindControler.getIns().unwrapDevice(MqttTestSupport.CID, "UNB-1", listener, "TV");
        await(() -> answers.size() == 1);
        // A stale token makes the server refuse the request, which ends in onErrorResponse and not
        // onResponse.
        HttpNetWork.getInstance().userInfo.setToken("stale");
        UnBindControler.getIns().unwrapDevice(MqttTestSupport.CID, "UNB-1", listener, "");
        await(() -> answers.size() == 2);

        assertEquals("[" + RequestType.DEVICE_UNBIND_NEW + " 3070, error]", answers.toString());
        // Neither call unbound the device, so the SDK still lists it.
        assertTrue(MqttManager.getMqttManager().isDeviceOnline("UNB-1"));
    }
}
