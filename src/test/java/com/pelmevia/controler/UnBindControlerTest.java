/*
 * Calls UnBindControler.unwrapDevice against the local CloudServer and reduces each outcome to a
 * string. The string is the reply's code when onResponse fires, or "error" when onErrorResponse
 * does. The tests cover a bound device being released, a device not bound to the user, and a
 * request with a stale token.
 */
package com.pelmevia.controler;

import static com.elvalio.net.NetTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.ResponseWrapper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** Unbinding through the controller copy of UnBindControler (DeviceBindMananger.unBindDevice). */
@RunWith(RobolectricTestRunner.class)
public class UnBindControlerTest {
    private static final String SN = "FR06BCD5080000000000007F";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = BindTests.cloud(app, SN);
    }

    @After
    public void tearDown() {
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    private String unbind(String sn) throws InterruptedException {
        String[] result = new String[1];
        // The result array lets the anonymous listener hand its value back to the polling thread.
        new UnBindControler().unwrapDevice(BindTests.CID, sn, "", RequestType.DEVICE, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                result[0] = responseModel.getJsonObject().optString("code");
            }

            @Override
            public void onErrorResponse() {
                result[0] = "error";
            }
        }, "BCD-508");
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void unbindsTheUsersDevice() throws Exception {
        // BindTests.cloud registers the device unbound, so the test binds it to the user in the
        // server state first.
        cloud.state.devices.get(SN).cid = BindTests.CID;
        assertEquals("1000", unbind(SN));
        // A successful unbind answers 1000 and clears the device's cid on the server.
        assertNull(cloud.state.devices.get(SN).cid);
    }

    @Test
    public void aDeviceNotBoundToTheUserIsAnsweredAndOtherCodesAreErrors() throws Exception {
        // An unbound device gets 3070, which still arrives through onResponse as a normal reply.
        assertEquals("3070", unbind(SN));
        // A stale token makes the server answer with a code that ends in onErrorResponse. The
        // shared login is reset in tearDown.
        HttpNetWork.getInstance().userInfo.setToken("stale");
        assertEquals("error", unbind(SN));
    }
}
