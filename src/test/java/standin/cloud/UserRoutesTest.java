package standin.cloud;

import static com.elvalio.net.NetTests.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.elvalio.net.bean.RequestType;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudState.User;

/** The user centre's routes, sent as UserCenter sends them: signed app-server calls and TEA-encrypted user-centre calls. */
@RunWith(RobolectricTestRunner.class)
public class UserRoutesTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        NetTests.syncClock(server);
    }

    @After
    public void logOut() {
        HttpNetWork.getInstance().userInfo = null;
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    /** A signed app-server call (RequestType.APP_SERVER); the raw reply. */
    private static JSONObject app(String action, Object... params) throws Exception {
        RequestWrapper wrapper = new RequestWrapper(RequestType.APP_SERVER);
        wrapper.setAction(action);
        for (int i = 0; i < params.length; i += 2) {
            wrapper.setParam((String) params[i], params[i + 1]);
        }
        return call(wrapper).getJsonObject();
    }

    /** A user-centre call (RequestType.USER_CENTER_API); the decrypted reply. */
    private static ResponseData userCenter(String action, String... params) throws Exception {
        RequestWrapper wrapper = new RequestWrapper(RequestType.USER_CENTER_API);
        wrapper.setAction(action);
        for (int i = 0; i < params.length; i += 2) {
            wrapper.setParam(params[i], params[i + 1]);
        }
        return call(wrapper).getData();
    }

    private static String smsCode(String phone) throws Exception {
        assertEquals("1000", app("sendUserCenterCode", "phone", phone).getString("code"));
        return CloudState.lastSmsCode(phone);
    }

    private static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void passwordLoginIssuesTokensAndLocksAfterFiveWrongPasswords() throws Exception {
        User user = server.state.newUser("13900000101");
        user.password = "secret12";
        assertEquals("0x3000", userCenter("login", "phone", "13900000199", "password", "secret12").getCode());

        ResponseData ok = userCenter("login", "phone", user.phone, "password", "secret12");
        assertEquals("0x0000", ok.getCode());
        assertEquals(user.token, ok.getData().getUserToken());
        assertEquals(user.deviceToken, ok.getData().getDevCenterToken());
        assertEquals("0x0000", userCenter("nickname", "cid", user.cid, "token", user.token, "nickName", "小明").getCode());
        assertEquals("小明", user.nickName);
        String token = user.token;
        assertEquals("0x0000", userCenter("logout", "cid", user.cid, "token", token).getCode());
        assertEquals("6005", userCenter("nickname", "cid", user.cid, "token", token, "nickName", "x").getCode());

        for (int i = 1; i < 5; i++) {
            assertEquals("0x2004", userCenter("login", "phone", user.phone, "password", "wrong123").getCode());
        }
        assertEquals("0x9999", userCenter("login", "phone", user.phone, "password", "wrong123").getCode());
        assertEquals("0x9999", userCenter("login", "phone", user.phone, "password", "secret12").getCode());
    }

    @Test
    public void anSmsCodeIsSentOncePerMinuteAndLogsInOnce() throws Exception {
        String phone = "13900000102";
        String code = smsCode(phone);
        assertEquals("0x10101", app("sendUserCenterCode", "phone", phone).getString("code"));

        assertEquals("3007", app("cuc/userSystem/loginBySmsCode", "phone", phone, "smsCode", wrong(code)).getString("code"));
        JSONObject login = app("cuc/userSystem/loginBySmsCode", "phone", phone, "smsCode", code);
        assertEquals("1000", login.getString("code"));
        User user = server.state.userByPhone(phone);
        assertEquals(user.cid, login.getJSONObject("data").getString("cid"));
        assertEquals(user.periodToken, login.getJSONObject("data").getString("periodToken"));
        assertEquals("3007", app("cuc/userSystem/loginBySmsCode", "phone", phone, "smsCode", code).getString("code"));
    }

    @Test
    public void registerAndResetPasswordTakeTheCheckedSmsCode() throws Exception {
        String phone = "13900000103";
        String code = smsCode(phone);
        assertEquals("0x0000", userCenter("checkPhone", "phone", phone).getCode());
        assertEquals("0x3000", userCenter("resetPassword", "phone", phone, "smsCode", code, "password", "pass1234").getCode());
        assertEquals("0x0044", userCenter("register", "phone", phone, "smsCode", wrong(code), "password", "pass1234").getCode());
        assertEquals("0x2004", userCenter("register", "phone", phone, "smsCode", code, "password", "12345").getCode());
        assertEquals("0x0000", userCenter("register", "phone", phone, "smsCode", code, "password", "pass1234").getCode());
        assertEquals("0x1012", userCenter("checkPhone", "phone", phone).getCode());
        assertEquals("0x0000", userCenter("login", "phone", phone, "password", "pass1234").getCode());

        User user = server.state.newUser("13900000104");
        String resetCode = smsCode(user.phone);
        assertEquals("0x0000", userCenter("checkSmsCode", "phone", user.phone, "smsCode", resetCode).getCode());
        assertEquals("0x0000", userCenter("resetPassword", "phone", user.phone, "smsCode", resetCode, "password", "newpass1").getCode());
        assertEquals("0x0044", userCenter("resetPassword", "phone", user.phone, "smsCode", resetCode, "password", "other123").getCode());
        assertEquals("newpass1", user.password);
    }

    @Test
    public void oneKeyLoginGivesAPeriodCodeThatLogsInAgainOnce() throws Exception {
        String phone = "13900000105";
        JSONObject oneKey = app("cuc/userSystem/loginByOneKey", "token", CloudState.oneKeyToken(phone), "gyuid", "gy105");
        assertEquals("1000", oneKey.getString("code"));
        JSONObject data = oneKey.getJSONObject("data");
        assertEquals(phone, data.getString("phone"));

        JSONObject again = app("cuc/userSystem/loginByToken", "isSmsLogin", false, "cid", data.getString("cid"),
                "secrt", data.getString("secrt"), "periodToken", data.getString("periodToken"));
        assertEquals("1000", again.getString("code"));
        assertNotEquals(data.getString("token"), again.getJSONObject("data").getString("token"));
        assertEquals("6005", app("cuc/userSystem/loginByToken", "isSmsLogin", false, "cid", data.getString("cid"),
                "secrt", data.getString("secrt"), "periodToken", data.getString("periodToken")).getString("code"));
    }

    @Test
    public void aWechatAccountLogsInOnceBoundToAPhone() throws Exception {
        CloudState.wechatCode("wx106a", "openid106");
        JSONObject unbound = app("cuc/userSystem/loginByWechat", "code", "wx106a");
        assertEquals("1001", unbound.getString("code"));
        assertEquals("openid106", unbound.getJSONObject("data").getString("openId"));

        String phone = "13900000106";
        String code = smsCode(phone);
        assertEquals("1000", app("cuc/userSystem/bindWechatByPhone", "phone", phone, "smsCode", code,
                "openId", "openid106").getString("code"));
        CloudState.wechatCode("wx106b", "openid106");
        JSONObject login = app("cuc/userSystem/loginByWechat", "code", "wx106b");
        assertEquals("1000", login.getString("code"));
        assertEquals(phone, login.getJSONObject("data").getString("phone"));

        User other = server.state.newUser("13900000107");
        HttpNetWork.getInstance().userInfo = NetTests.login(other);
        CloudState.wechatCode("wx107a", "openid106");
        assertEquals("3011", app("cuc/userSystem/bindWechat", "cid", other.cid, "code", "wx107a").getString("code"));
        CloudState.wechatCode("wx107b", "openid107");
        assertEquals("1000", app("cuc/userSystem/bindWechat", "cid", other.cid, "code", "wx107b").getString("code"));
        assertEquals("openid107", other.openId);
    }
}
