package com.elvalio.net.request;

import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;

import com.elvalio.net.bean.DeviceClient;
import com.elvalio.net.bean.DeviceService;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.cloud.CloudServer;

/** Calls to the device server: the "server" block (air conditioner) and the "result" block (water purifier). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest {

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void deviceServerRepliesBecomeADeviceService() throws Exception {
        CloudServer server = CloudServer.start();
        server.state.devices.get("AC01KFR35GW0000000000001").cid = "10001";

        RequestWrapper acList = new RequestWrapper(RequestType.DEVICE_AC);
        acList.setAction("getdevicelist");
        DeviceClient client = new DeviceClient();
        client.setUserid("10001");
        acList.setDevice(client);
        DeviceService acs = call(acList).getDeviceService();
        assertEquals("0", acs.getResultcode());
        assertEquals("AC01KFR35GW0000000000001", acs.getAcs().get(0).getAcsn());

        RequestWrapper water = new RequestWrapper(RequestType.DEVICE_WATERPURIFIER);
        water.setAction("getstatus");
        water.setData(Collections.singletonMap("sn", "WP01RO500000000000000001"));
        DeviceService status = call(water).getDeviceService();
        assertEquals("0", status.getResultcode());
        assertEquals("在线", status.getMsg());
    }
}
