/*
 * Signs a JSON body with RequestFactory.getAppUrl, posts it through HttpNetWork to the local
 * CloudServer, and checks that the server accepts the signature and answers with the model data
 * for the sn. The app clock is synced to the server first. The reply comes back on a callback that
 * the test thread polls for.
 */
package com.elvalio.net.request;

import static com.elvalio.net.NetTests.await;
import static org.junit.Assert.assertEquals;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** URL signing for the web pages' posts (WebNativeUtility.postAPPNetRequest). */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void aWebPostSignedWithGetAppUrlIsAcceptedByTheServer() throws Exception {
        // Syncing before signing matters, because a call signed with a clock far from the server's
        // is answered 60002, as SuppServiceTimeTest shows.
        NetTests.syncClock(CloudServer.start());
        JSONObject body = new JSONObject().put("sn", "AC01KFR35GW0000000000001");
        String url = "https://server.example/security/saserver/api/" + RequestFactory.getAppUrl(body.toString(), "devModel/sn/newApp");

        JSONObject[] reply = new JSONObject[1];
        // The error callback stores an empty object so that the wait below ends on either outcome.
        // optString("code") on that object is then empty, and the first assertion fails instead of
        // the test hanging.
        HttpNetWork.getInstance().requestData(url, body, json -> reply[0] = json, error -> reply[0] = new JSONObject());
        await(() -> reply[0] != null);
        assertEquals("1000", reply[0].optString("code"));
        assertEquals("KFR-35GW", reply[0].getJSONObject("data").getString("dm_code"));
    }
}
