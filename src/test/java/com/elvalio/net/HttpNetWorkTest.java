package com.elvalio.net;

import static com.elvalio.net.NetTests.await;
import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

/** Signed cloud calls through HttpNetWork against the cloud stand-in, and the rules every reply goes through. */
@RunWith(RobolectricTestRunner.class)
public class HttpNetWorkTest {

    private static final String AC_SN = "AC01KFR35GW0000000000001";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        NetTests.syncClock(server);
    }

    @After
    public void tearDown() {
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    private static RequestWrapper devModel(RequestType type, String sn) {
        RequestWrapper wrapper = new RequestWrapper(type);
        wrapper.setAction("devModel/sn/newApp");
        wrapper.setParam("sn", sn);
        return wrapper;
    }

    @Test
    public void signedSuperAppCallIsParsedAndGatewayCallGivesTheRawReply() throws Exception {
        ResponseWrapper superApp = call(devModel(RequestType.SUPERAPP, AC_SN));
        assertEquals("1000", superApp.getAppservice().getCode());
        assertEquals("KFR-35GW", superApp.getAppservice().getData().getDm_code());

        ResponseWrapper gateway = call(devModel(RequestType.GATEWAY_SERVER, "XX0000000000000000000000"));
        assertEquals("1003", gateway.getJsonObject().getString("code"));
    }

    @Test
    public void listenersRegisteredForATypeHearItsResultsUntilUnregistered() throws Exception {
        List<ResponseWrapper> heard = new ArrayList<>();
        RequestListener registered = new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                heard.add(responseModel);
            }

            @Override
            public void onErrorResponse() {
            }
        };
        HttpNetWork.getInstance().registerRequestListener(registered, RequestType.APP_SERVER);
        HttpNetWork.getInstance().requestData(devModel(RequestType.APP_SERVER, AC_SN), null);
        await(() -> heard.size() == 1);
        assertEquals("1000", heard.get(0).getJsonObject().getString("code"));

        assertTrue(HttpNetWork.getInstance().unRegisterRequestListener(registered, RequestType.APP_SERVER));
        call(devModel(RequestType.APP_SERVER, AC_SN));
        assertEquals(1, heard.size());
    }

    @Test
    public void aReplySayingTheLoginIsNoLongerValidLogsTheUserOut() throws Exception {
        HttpNetWork.getInstance().userInfo = NetTests.login(server.state.users.get("10001"));
        server.state.newTokens(server.state.users.get("10001")); // logged in on another phone

        ResponseWrapper reply = call(devModel(RequestType.SUPERAPP, AC_SN));
        assertEquals("6005", reply.getAppservice().getCode());
        assertNull(HttpNetWork.getInstance().userInfo);
        assertEquals("nouserlogin", RequestWrapper.getToken());
    }

    @Test
    public void postHandsServerCodesAndNetworkFailuresToTheErrorLisenter() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<String> outcomes = new ArrayList<>();
        HttpNetWork.ErrorLisenter onError = new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String msg) {
                outcomes.add(String.valueOf(code));
            }
        };
        // unsigned call to the signed API: the server answers with its own code
        HttpNetWork.getInstance().post("https://app-server.example/security/saserver/api/devModel/sn/newApp",
                new JSONObject(), (bean, json) -> outcomes.add("success"), onError);
        HttpNetWork.getInstance().post("http://127.0.0.1:" + closedPort + "/nothing", new JSONObject(),
                (bean, json) -> outcomes.add("success"), onError);
        await(() -> outcomes.size() == 2);
        assertTrue(outcomes.toString(), outcomes.containsAll(Arrays.asList("60002", "-1")));
    }
}
