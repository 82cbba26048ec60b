/*
 * Sends ACTIVITY_LOGIN from the home page and follows each path LoginManager can take: SMS login,
 * one-key login through GYManager, WeChat with a phone bound afterwards, and closing the screen.
 * Every test checks the Recorder answer the page gets. Most also check the user the CloudServer
 * holds for the phone and the login type LoginInfo saved. One-key readiness is set through
 * oneKeyReady before the message, since the tests expect it to decide which screen opens.
 */
package com.syvovio.superapp.login;

import static com.syvovio.superapp.login.LoginTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.login.fragment.OneKeyLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneBindFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsVerifyFragment;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.cloud.CloudServer;
import standin.cloud.CloudState.User;
import standin.mqtt.MqttCloud;

/** The home page asks to log in (ACTIVITY_LOGIN): the login screen LoginManager picks, and the answer the page gets. */
@RunWith(RobolectricTestRunner.class)
public class LoginFromPageTest {
    private CloudServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = startCloud();
        installWechat();
        home = home();
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void smsLoginAnswersThePageWithTheNewUser() throws Exception {
        Recorder page = home.send("{\"action\":\"ACTIVITY_LOGIN\"}");
        LoginActivity login = openStartedLogin();
        assertShown(PhoneSmsLoginFragment.class, login);

        askSmsCode(login, "13900000201");
        assertShown(PhoneSmsVerifyFragment.class, login);
        keyInSms(login, "13900000201");
        await(page::done);

        User user = server.state.userByPhone("13900000201");
        assertTrue(page.ok());
        assertEquals(user.cid, page.json().getJSONObject("data").getString("cid"));
        // A successful login finishes the login activity.
        assertTrue(login.isFinishing());
        assertTrue(UserCenter.isUserOnline);
        // the page's init after the login shows the user
        JSONObject init = home.initData();
        assertTrue(init.getBoolean("isAutoLogin"));
        assertEquals(user.cid, init.getJSONObject("userInfo").getString("cid"));
        LoginInfo saved = LoginInfo.getFromSp(login);
        // An SMS login is saved as type 1 together with the issued period token, the pair
        // AutoLoginTest relies on at the next start.
        assertEquals(1, saved.getLoginType());
        assertEquals("13900000201", saved.getPhoneNumber());
        assertEquals(user.periodToken, saved.getPeriodToken());
        // MQTT connects to the new user only some time after the login, hence the wait before the
        // equality check.
        await(() -> user.cid.equals(MqttCloud.loggedInCid()));
        assertEquals(user.cid, MqttCloud.loggedInCid());
    }

    @Test
    public void oneKeyLoginWithTheOperatorsNumber() throws Exception {
        // The masked number given here is what the one-key screen must display.
        oneKeyReady("139****0202");
        Recorder page = home.send("{\"action\":\"ACTIVITY_LOGIN\"}");
        pass(100);
        LoginActivity login = openStartedLogin();
        assertShown(OneKeyLoginFragment.class, login);
        assertEquals("139****0202", text(login, R.id.tv_phone_number));

        tap(login, R.id.btn_one_login);
        // The privacy box was not ticked, so the tap first asks for consent, which agreePrivacy
        // accepts.
        agreePrivacy();
        // Over a second passes before the operator's confirmation is delivered.
        pass(1100);
        oneKeyConfirms("13900000202");
        await(page::done);

        assertTrue(page.ok());
        assertEquals(server.state.userByPhone("13900000202").cid, page.json().getJSONObject("data").getString("cid"));
        // A one-key login is saved as type 3.
        assertEquals(3, LoginInfo.getFromSp(login).getLoginType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void oneKeyLoginIsPreparedAgainWhenMobileDataComesUp() throws Exception {
        // A failed GYManager init leaves one-key login unprepared; the test then expects a mobile
        // network change to prepare it again.
        GYManager.deliverInitResult(false, new GYResponse(-20200, "{\"errorCode\":-20200}", null));
        ConnectivityManager cm = home.activity.getSystemService(ConnectivityManager.class);
        Network mobile = ShadowNetwork.newInstance(8);
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Every callback the app registered hears the network first as lost, then as having
        // cellular transport.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(mobile);
            callback.onCapabilitiesChanged(mobile, cellular);
        }
        // A wall-clock loop of 50 ms steps for a full second gives the app time to react to the
        // callbacks.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            pass(50);
        }

        // Readiness is delivered only after that second, and the login that follows must open on
        // OneKeyLoginFragment.
        oneKeyReady("139****0204");
        home.send("{\"action\":\"ACTIVITY_LOGIN\"}");
        LoginActivity login = openStartedLogin();
        assertShown(OneKeyLoginFragment.class, login);
    }

    @Test
    public void wechatLoginOfANewAccountBindsThePhoneBySmsCode() throws Exception {
        Recorder page = home.send("{\"action\":\"ACTIVITY_LOGIN\"}");
        LoginActivity login = openStartedLogin();
        // The privacy box is ticked first, so the WeChat tap goes straight to authorization.
        tap(login, R.id.cb_privacy);
        tap(login, R.id.btn_wechat);
        assertEquals("snsapi_userinfo", wechatRequestScope());

        // The cloud does not know this openid, which leads to PhoneBindFragment. There an SMS code
        // for the new number creates the account bound to the openid.
        wechatAuthorizes("wx-code-203", "openid-203");
        await(() -> shown(login) instanceof PhoneBindFragment);
        askSmsCode(login, "13900000203");
        assertShown(PhoneSmsVerifyFragment.class, login);
        keyInSms(login, "13900000203");
        await(page::done);

        assertTrue(page.ok());
        User user = server.state.userByPhone("13900000203");
        assertEquals("openid-203", user.openId);
        assertEquals(user.cid, page.json().getJSONObject("data").getString("cid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void closingTheLoginScreenTellsThePageItWasCancelled() throws Exception {
        Recorder page = home.send("{\"action\":\"ACTIVITY_LOGIN\"}");
        LoginActivity login = openStartedLogin();
        // Back on the first login screen closes it. The page must then hold a finished, failed
        // answer.
        tap(login, R.id.btn_back);
        closeLogin();

        assertTrue(page.done());
        assertFalse(page.ok());
        assertFalse(UserCenter.isUserOnline);
        // Nothing was saved, so the login type stays -1.
        assertEquals(-1, LoginInfo.getFromSp(login).getLoginType());
    }
}
