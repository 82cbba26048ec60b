package com.elvalio.net.request;

import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The signed device calls of a logged-in user: bind, list, share, secret, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingRequestsTest {

    private static final String SN = "FR01BCD5080000000000001X";

    @After
    public void logOut() {
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    private static RequestWrapper request(RequestType type, String action) {
        RequestWrapper wrapper = new RequestWrapper(type);
        wrapper.setAction(action);
        wrapper.setParam("sn", SN);
        wrapper.setParam("familyId", 1);
        return wrapper;
    }

    @Test
    public void aBoundDeviceIsListedSharedGivenItsSecretAndUnbound() throws Exception {
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        HttpNetWork.getInstance().userInfo = NetTests.login(server.state.users.get("10001"));

        assertEquals("1000", call(request(RequestType.BIND_DEVICE_NEW, "device/bind/v1")).getJsonObject().getString("code"));
        assertEquals(SN, call(request(RequestType.DEVICE_ALL, "device/list/v1")).getJsons().getJSONObject(0).getString("sn"));
        String shareCode = call(request(RequestType.DEVICE_SHARE, "device/share/v1")).getJsonObject()
                .getJSONObject("data").getString("sharecode");
        assertEquals(shareCode, server.state.devices.get(SN).shareCode);
        assertEquals(server.state.devices.get(SN).secret,
                call(request(RequestType.DEVICE_SEC, "device/secret/v1")).getJsons().getJSONObject(0).getString("secret"));

        assertEquals("1000", call(request(RequestType.DEVICE_UNBIND_NEW, "device/unbind/v1")).getJsonObject().getString("code"));
        assertTrue(server.state.devicesOf("10001").isEmpty());
    }
}
