/*
 * Checks what a fresh start does with the login saved by the previous run. Each test logs in,
 * calls restart, builds the home page again and waits for UserCenter, then reads the page's init
 * data and the saved LoginInfo. An SMS login should come back through its period token and a
 * password login through its token. A login whose tokens the cloud replaced in the meantime should
 * be dropped with a tip.
 */
package com.syvovio.superapp.login;

import static com.syvovio.superapp.login.LoginTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.cloud.CloudState.User;

/** The saved login and the automatic login when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void afterAnSmsLoginTheNextStartLogsInWithThePeriodCode() throws Exception {
        User user = smsLoggedIn(server, "13900000401");
        // restart comes after the login, so the new Home sees only what was saved.
        restart();
        Home home = home();
        await(() -> UserCenter.isUserOnline);

        JSONObject init = home.initData();
        assertTrue(init.getBoolean("isAutoLogin"));
        assertEquals(user.cid, init.getJSONObject("userInfo").getString("cid"));
        LoginInfo saved = LoginInfo.getFromSp(home.activity);
        assertEquals(1, saved.getLoginType());
        // After the automatic login the saved type is still 1, and the period token equals the
        // cloud user's current one.
        assertEquals(user.periodToken, saved.getPeriodToken());
    }

    @Test
    public void afterAPasswordLoginTheNextStartLogsInWithThePassword() throws Exception {
        User user = loggedIn(server, "13900000402");
        restart();
        Home home = home();
        await(() -> UserCenter.isUserOnline);

        JSONObject init = home.initData();
        assertTrue(init.getBoolean("isAutoLogin"));
        // The token held by UserCenter must be the cloud user's token from the password login.
        assertEquals(user.token, UserCenter.getInstance().getUserInfo().getToken());
    }

    @Test
    public void aLoginReplacedOnAnotherPhoneIsDroppedAtStart() throws Exception {
        User user = smsLoggedIn(server, "13900000403");
        // New tokens on the cloud make the saved period token stale before the restart, as a login
        // on another phone would.
        server.state.newTokens(user);
        restart();
        Home home = home();
        // Waits on the tip rather than the online flag, because the flag is false both before and
        // after the refused login.
        await(() -> "当前登录已失效，请重新登录".equals(lastToast()));

        assertEquals("当前登录已失效，请重新登录", lastToast());
        assertFalse(UserCenter.isUserOnline);
        assertEquals(-1, LoginInfo.getFromSp(RuntimeEnvironment.getApplication()).getLoginType());
        assertFalse(home.initData().getBoolean("isAutoLogin"));
    }
}
