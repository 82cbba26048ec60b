/*
 * Drives LoginActivity screens directly, mostly starting from smsLoginScreen, with users seeded
 * straight into the CloudServer's state. Each rule is thus checked without the home page in
 * between. The tests cover field-level error tips for password login, resetting a forgotten
 * password by SMS code, the consent and slider steps that guard code requests, and the resend wait
 * and clipboard offer on the code screen. They also cover one-key fallbacks, WeChat accounts
 * already bound or new, and changing the phone after a password check. Where the cloud answers
 * asynchronously, the test polls with await before asserting.
 */
package com.syvovio.superapp.login;

import static com.syvovio.superapp.login.LoginTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.login.fragment.ChangeBindFragment;
import com.syvovio.superapp.login.fragment.ForgetPasswordFragment;
import com.syvovio.superapp.login.fragment.OneKeyLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneBindFragment;
import com.syvovio.superapp.login.fragment.PhonePwdLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsVerifyFragment;
import com.syvovio.superapp.login.fragment.SetPasswordFragment;
import com.syvovio.superapp.login.fragment.VerifyByPwdFragment;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.CloudState.User;

/** The login screens' own rules: password login, forgotten password, SMS codes, one-key and WeChat branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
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
    public void passwordLogin() throws Exception {
        // The user exists only on the cloud and is not logged in. The password set here is what
        // the login must match.
        User user = server.state.newUser("13900000501");
        user.password = "secret12";
        LoginActivity screen = smsLoginScreen();
        tap(screen, R.id.btn_pwd_login);
        assertShown(PhonePwdLoginFragment.class, screen);

        type(screen, R.id.et_phone_number, "13900000501");
        type(screen, R.id.et_password, "secret12");
        tap(screen, R.id.btn_login);
        // Consent is asked at the login tap because the box was not ticked.
        agreePrivacy();
        await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(user.cid, UserCenter.getInstance().getUserInfo().getCid());
        LoginInfo saved = LoginInfo.getFromSp(screen);
        // Type 2 and the password are saved for the next start.
        assertEquals(2, saved.getLoginType());
        assertEquals("secret12", saved.getPassword());
    }

    @Test
    public void passwordLoginErrorsAreShownAtTheirField() throws Exception {
        server.state.newUser("13900000502").password = "secret12";
        LoginActivity screen = smsLoginScreen();
        tap(screen, R.id.btn_pwd_login);
        // Ticking the box here sends every later login tap straight to validation.
        tap(screen, R.id.cb_privacy);

        // Ten digits fail a local check, so the tip is read at once without waiting.
        type(screen, R.id.et_phone_number, "1390000050");
        type(screen, R.id.et_password, "secret12");
        tap(screen, R.id.btn_login);
        assertEquals(string(R.string.phone_invalid), tip(screen, R.id.phone_error_tip_view));

        // A well-formed number the cloud lacks is refused by the cloud, so its tip arrives
        // asynchronously.
        type(screen, R.id.et_phone_number, "13900000599");
        tap(screen, R.id.btn_login);
        await(() -> tip(screen, R.id.phone_error_tip_view) != null);
        assertEquals(string(R.string.phone_not_exist), tip(screen, R.id.phone_error_tip_view));

        type(screen, R.id.et_phone_number, "13900000502");
        // Five characters are under the six-character minimum, and an empty password has its own
        // tip. Both are read at once, without waiting.
        type(screen, R.id.et_password, "12345");
        tap(screen, R.id.btn_login);
        assertEquals("密码至少6个字符", tip(screen, R.id.pwd_error_tip_view));
        type(screen, R.id.et_password, "");
        tap(screen, R.id.btn_login);
        assertEquals("请先输入密码", tip(screen, R.id.pwd_error_tip_view));

        // A long enough wrong password reaches the cloud and comes back as authority_error at the
        // password field. The user stays offline.
        type(screen, R.id.et_password, "wrongpw1");
        tap(screen, R.id.btn_login);
        await(() -> tip(screen, R.id.pwd_error_tip_view) != null);
        assertEquals(string(R.string.authority_error), tip(screen, R.id.pwd_error_tip_view));
        assertFalse(UserCenter.isUserOnline);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        User user = server.state.newUser("13900000503");
        user.password = "oldpass1";
        LoginActivity screen = smsLoginScreen();
        tap(screen, R.id.btn_pwd_login);
        type(screen, R.id.et_phone_number, "13900000503");
        // The number typed on the password screen carries over to the forgotten password screen.
        tap(screen, R.id.btn_forget_psw);
        assertShown(ForgetPasswordFragment.class, screen);
        assertEquals("13900000503", input(screen, R.id.et_phone_number));

        tap(screen, R.id.btn_get_sms);
        await(() -> shown(screen) instanceof PhoneSmsVerifyFragment);
        keyInSms(screen, "13900000503");
        // Once the code is accepted, a new password is set. The flow then returns to password
        // login with the same number filled in.
        await(() -> shown(screen) instanceof SetPasswordFragment);
        type(screen, R.id.et_password, "newpass2");
        tap(screen, R.id.btn_set_pwd);
        await(() -> shown(screen) instanceof PhonePwdLoginFragment);

        assertEquals("newpass2", user.password);
        assertEquals("设置密码成功！", lastToast());
        assertEquals("13900000503", input(screen, R.id.et_phone_number));
    }

    @Test
    public void forgottenPasswordOfAnUnregisteredNumberLeadsToSmsLogin() throws Exception {
        LoginActivity screen = smsLoginScreen();
        tap(screen, R.id.btn_pwd_login);
        tap(screen, R.id.btn_forget_psw);
        type(screen, R.id.et_phone_number, "13900000598");
        // The cloud reports the number unknown. A dialog offers SMS login instead, and no code is
        // issued for that number.
        tap(screen, R.id.btn_get_sms);
        await(() -> showing(R.id.bt_confirm));

        assertEquals(string(R.string.phone_not_exist), dialogText(R.id.tv_content));
        dialog().findViewById(R.id.bt_confirm).performClick();
        pass(100);
        assertShown(PhoneSmsLoginFragment.class, screen);
        assertNull(CloudState.lastSmsCode("13900000598"));
    }

    @Test
    public void noCodeIsSentWithoutConsentOrTheSlider() throws Exception {
        LoginActivity screen = smsLoginScreen();
        type(screen, R.id.et_phone_number, "13900000504");
        tap(screen, R.id.btn_get_sms);
        // Disagreeing closes the consent dialog without sending anything.
        dialog().findViewById(R.id.policy_disagree).performClick();
        pass(100);
        assertFalse(showing(R.id.policy_agree));

        tap(screen, R.id.btn_get_sms);
        // Agreeing brings up the slider check. Backing out of it leaves SMS login in place, and no
        // code is recorded for the number.
        agreePrivacy();
        dialog().findViewById(R.id.btn_back).performClick();
        pass(100);

        assertFalse(showing(R.id.slide_verify_view));
        assertShown(PhoneSmsLoginFragment.class, screen);
        assertNull(CloudState.lastSmsCode("13900000504"));
    }

    @Test
    public void aWrongCodeIsRefusedAndANewCodeWaitsAMinute() throws Exception {
        LoginActivity screen = smsLoginScreen();
        askSmsCode(screen, "13900000505");
        // the resend waits for the countdown that starts once the code is sent
        await(() -> !view(screen, R.id.btn_resend_sms).isEnabled());
        keyIn(screen, wrongCode("13900000505"));
        await(() -> tip(screen, R.id.code_error_tip_view) != null);

        assertEquals(string(R.string.sms_code_error), tip(screen, R.id.code_error_tip_view));
        assertShown(PhoneSmsVerifyFragment.class, screen);
        assertFalse(UserCenter.isUserOnline);

        // Going back and asking again during the wait is refused with the get_sms_frequently
        // toast.
        tap(screen, R.id.btn_back);
        askSmsCode(screen, "13900000505");
        await(() -> string(R.string.get_sms_frequently).equals(lastToast()));
        assertEquals(string(R.string.get_sms_frequently), lastToast());
    }

    @Test
    public void aCodeCopiedToTheClipboardIsOfferedAndLogsIn() throws Exception {
        LoginActivity screen = smsLoginScreen();
        askSmsCode(screen, "13900000506");
        String code = sms("13900000506");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the issued code makes the code screen offer it in tv_copy_sms_code. Tapping the
        // offer completes the login.
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", code));
        await(() -> visible(screen, R.id.tv_copy_sms_code));
        assertEquals(code, text(screen, R.id.tv_copy_sms_code));

        tap(screen, R.id.tv_copy_sms_code);
        await(screen::isFinishing);
        assertEquals(server.state.userByPhone("13900000506").cid, UserCenter.getInstance().getUserInfo().getCid());
    }

    @Test
    public void oneKeyLoginStaysAfterTheUserLeavesTheOperatorPageAndFallsBackToSmsOtherwise() throws Exception {
        // LoginManager is initialised on the application and one-key is made ready before
        // gotoOneKeyLogin, so the screen opens on OneKeyLoginFragment.
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        oneKeyReady("139****0507");
        LoginManager.getInstance().gotoOneKeyLogin(RuntimeEnvironment.getApplication());
        LoginActivity screen = openStartedLogin();
        tap(screen, R.id.cb_privacy);

        tap(screen, R.id.btn_one_login);
        // After this failure the one-key screen stays. Other login then opens SMS login on top of
        // it, so back returns to one-key.
        oneKeyFails(-20301);
        assertShown(OneKeyLoginFragment.class, screen);
        tap(screen, R.id.tv_other_login);
        assertShown(PhoneSmsLoginFragment.class, screen);
        tap(screen, R.id.btn_back);
        assertShown(OneKeyLoginFragment.class, screen);

        tap(screen, R.id.btn_one_login);
        // After this failure the flow falls back to SMS login alone, so back finishes the activity
        // instead of returning to one-key.
        oneKeyFails(-20202);
        assertShown(PhoneSmsLoginFragment.class, screen);
        tap(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBoundWechatAccountLogsInAtOnce() throws Exception {
        User user = server.state.newUser("13900000508");
        // Setting openId binds the account in advance. WeChat authorization with the same openid
        // then logs in without a bind step, saving type 4.
        user.openId = "openid-508";
        installWechat();
        LoginActivity screen = smsLoginScreen();
        tap(screen, R.id.cb_privacy);
        tap(screen, R.id.btn_wechat);
        wechatAuthorizes("wx-code-508", "openid-508");
        await(screen::isFinishing);

        assertEquals(user.cid, UserCenter.getInstance().getUserInfo().getCid());
        assertEquals(4, LoginInfo.getFromSp(screen).getLoginType());
    }

    @Test
    public void aNewWechatAccountIsBoundByOneKeyWhenTheNumberIsKnown() throws Exception {
        installWechat();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        oneKeyReady("139****0509");
        LoginManager.getInstance().gotoOneKeyLogin(RuntimeEnvironment.getApplication());
        LoginActivity screen = openStartedLogin();
        tap(screen, R.id.cb_privacy);
        tap(screen, R.id.btn_wechat);
        wechatAuthorizes("wx-code-509", "openid-509");
        // For a new openid with one-key ready, the one-key screen is reused to bind the number,
        // with its other-login link relabelled for binding another number.
        await(() -> "绑定其他手机号".equals(text(screen, R.id.tv_other_login)));

        tap(screen, R.id.btn_one_login);
        pass(1100);
        oneKeyConfirms("13900000509");
        await(screen::isFinishing);
        assertEquals("openid-509", server.state.userByPhone("13900000509").openId);
    }

    @Test
    public void changePhoneByPasswordRefusesTheSameOrARegisteredNumber() throws Exception {
        // The test expects this logged-in account to accept secret12 at the password check below.
        loggedIn(server, "13900000510");
        server.state.newUser("13900000520");
        // A bare Recorder takes the page's place, so changePhone can be called on LoginManager
        // directly.
        Recorder page = new Recorder();
        LoginManager.getInstance().changePhone(RuntimeEnvironment.getApplication(), "13900000510", page);
        LoginActivity screen = openStartedLogin();
        assertShown(ChangeBindFragment.class, screen);
        tap(screen, R.id.btn_modify_phone);
        tap(screen, R.id.btn_pwd_verify);
        assertShown(VerifyByPwdFragment.class, screen);

        type(screen, R.id.et_password, "wrongpw1");
        tap(screen, R.id.btn_verify);
        await(() -> tip(screen, R.id.pwd_error_tip_view) != null);
        assertEquals(string(R.string.authority_error), tip(screen, R.id.pwd_error_tip_view));
        type(screen, R.id.et_password, "secret12");
        tap(screen, R.id.btn_verify);
        await(() -> shown(screen) instanceof PhoneBindFragment);

        // The current number is refused locally with a toast. A number already registered gets a
        // dialog instead, and in neither case is the page answered.
        type(screen, R.id.et_phone_number, "13900000510");
        tap(screen, R.id.btn_get_sms);
        assertEquals(string(R.string.phone_new_tip), lastToast());
        type(screen, R.id.et_phone_number, "13900000520");
        tap(screen, R.id.btn_get_sms);
        await(() -> showing(R.id.bt_confirm));
        assertEquals(string(R.string.new_phone_login_title), dialogText(R.id.tv_content));
        assertFalse(page.done());
    }
}
