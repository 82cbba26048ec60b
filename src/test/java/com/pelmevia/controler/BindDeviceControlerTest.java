/*
 * Calls BindDeviceControler.bindDeviceNew against the local CloudServer and checks which single
 * Handler message each kind of server answer becomes. Depending on the case, it also checks the
 * bound device's owner and family, the masked phone number of another owner, or the toast shown.
 * BindTests supplies the login, the known fridge and the recorder Handler.
 */
package com.pelmevia.controler;

import static com.elvalio.net.NetTests.await;
import static com.pelmevia.controler.BindTests.whats;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Message;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.RequestType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The bind request to the device centre and the Handler messages its reply codes become. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceControlerTest {
    private static final String SN = "FR05BCD5080000000000006E";
    /**
     * A copy-on-write list, because the recorder adds to it on the main looper while the test
     * thread reads it.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private Application app;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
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

    /**
     * Clears the list, binds, waits for the first message and requires it to be the only one so
     * far. A second message would then fail the size check, or the whats check in the last test.
     */
    private Message bind(String sn) throws InterruptedException {
        messages.clear();
        new BindDeviceControler(app).bindDeviceNew(sn, BindTests.CID, RequestType.DEVICE, "12345678", "",
                BindTests.recorder(messages));
        await(() -> !messages.isEmpty());
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    @Test
    public void bindsTheDeviceToTheUsersHomeFamily() throws Exception {
        // A successful bind arrives as 126, and the server then holds the device under the user
        // and the home family.
        assertEquals(126, bind(SN).what);
        CloudState.Device bound = cloud.state.devices.get(SN);
        assertEquals(BindTests.CID, bound.cid);
        assertEquals(BindTests.FAMILY_ID, bound.familyId);
    }

    @Test
    public void replyCodesBecomeMessages() throws Exception {
        // An sn the server was never given yields 13999.
        assertEquals(13999, bind("FR05BCD5080000000000999Z").what);

        cloud.state.addUser("10002", "13800000002", "邻居");
        cloud.state.devices.get(SN).cid = "10002";
        Message other = bind(SN);
        assertEquals(14000, other.what);
        // When another user owns the device, the message is 14000 and its obj is that user's
        // number masked in the middle: 13800000002 becomes 138****0002.
        assertEquals("138****0002", other.obj);

        cloud.state.devices.get(SN).cid = BindTests.CID;
        // Binding a device the user already owns yields 130 and a toast reading Code:3043.
        assertEquals(130, bind(SN).what);
        assertEquals("Code:3043", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(130), whats(messages));
    }
}
