/*
 * Refreshes an expired user-centre token through HttpNetWork and then asks for a presigned avatar
 * upload URL, checking the new secat and the returned key. The login lives on the shared
 * HttpNetWork singleton, so every test clears it afterwards. The refresh finishes later than the
 * call that starts it, so the test polls for it before going on.
 */
package com.elvalio.net.request;

import static com.elvalio.net.NetTests.await;
import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseData;
import com.elvalio.net.bean.UserSecretInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** User-centre calls, whose bodies and replies are TEA-encrypted hex: token refresh and an avatar upload URL. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRequestTest {

    @After
    public void logOut() {
        // userInfo sits on the singleton and would otherwise carry one test's login into the next.
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void theTokenIsRefreshedAndAPresignedUploadUrlIsIssued() throws Exception {
        CloudServer server = CloudServer.start();
        CloudState.User user = server.state.users.get("10001");
        UserSecretInfo info = NetTests.login(user);
        info.setSecat(null); // expired
        HttpNetWork.getInstance().userInfo = info;
        // mSafeTimeStamp is read below as the token's validity time. It is zero here and later
        // than now once the refresh has been applied, which is what the wait looks for.
        HttpNetWork.getInstance().mSafeTimeStamp = 0;

        HttpNetWork.getInstance().getAuthToken();
        // The refresh is polled for rather than assumed done when getAuthToken returns. The next
        // line then shows that the new secat was written into the same info object the test holds.
        await(() -> HttpNetWork.getInstance().mSafeTimeStamp > System.currentTimeMillis());
        assertEquals(user.secat, info.getSecat());

        RequestWrapper presigned = new RequestWrapper(RequestType.USER_CENTER_API);
        presigned.setAction("presigned");
        presigned.setParam("cid", user.cid);
        presigned.setParam("token", user.token);
        // The presigned action is sent on the USER_CENTER_API route, and the code and key are read
        // from the reply's data.
        ResponseData reply = call(presigned).getData();
        assertEquals("0x0000", reply.getCode());
        // The key is per user: it starts with avatar/ followed by the user id 10001.
        assertTrue(reply.getData().getKey().startsWith("avatar/10001/"));
    }
}
