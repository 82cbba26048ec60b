/*
 * Runs the home page's account actions against the CloudServer and MqttCloud helpers. Each test
 * logs in its own phone number and sends a JSON action through Home. It then follows any
 * LoginActivity that action starts by tapping and typing into its fragments. A Recorder collects
 * the page's answer, and await polls because cloud calls, MQTT sessions and activity results
 * finish on other threads. Checks look at the answer, the user record in the cloud state, the
 * LoginInfo saved in preferences and the toasts. MediaStoreOfThePhone records the image insert
 * made during the avatar change.
 */
package com.syvovio.superapp.login;

import static com.syvovio.superapp.login.LoginTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.login.fragment.ChangeBindFragment;
import com.syvovio.superapp.login.fragment.PhoneBindFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsLoginFragment;
import com.syvovio.superapp.login.fragment.PhoneSmsVerifyFragment;
import com.syvovio.superapp.login.fragment.SetPasswordFragment;
import com.syvovio.superapp.login.fragment.VerifyBySmsCodeFragment;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.LoginInfo;
import com.syvovio.superapp.usercenter.UserCenter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

import standin.cloud.CloudServer;
import standin.cloud.CloudState.User;
import standin.mqtt.MqttCloud;

/** The account page's actions on the logged-in user: password, phone, WeChat, nickname, avatar, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountFromPageTest {
    /**
     * Set anew by setUp before every test, while CloudServer.stop runs only once, after the whole
     * class.
     */
    private CloudServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = startCloud();
        // WeChat is installed for every test; bindWechatWithoutWechatTellsThePage removes the
        // package again.
        installWechat();
        home = home();
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void modifyPasswordAfterCheckingTheSmsCode() throws Exception {
        // Each test uses a different number, from 13900000301 to 308, so user records in the cloud
        // stay apart.
        User user = loggedIn(server, "13900000301");
        Recorder page = home.send("{\"action\":\"ACTIVITY_MODIFY_PWD\",\"data\":{\"phone\":\"13900000301\"}}");
        LoginActivity screen = openStartedLogin();
        assertShown(VerifyBySmsCodeFragment.class, screen);
        // The prompt masks the middle four digits: 13900000301 shows as 139****0301.
        assertTrue(text(screen, R.id.tv_phone_prompt).endsWith("139****0301"));

        // The code has to be requested before it is keyed in, and only after that does next move
        // on to the password step.
        tap(screen, R.id.btn_get_code);
        keyInSms(screen, "13900000301");
        tap(screen, R.id.btn_next);
        await(() -> shown(screen) instanceof SetPasswordFragment);
        type(screen, R.id.et_password, "newpass34");
        tap(screen, R.id.btn_set_pwd);
        await(page::done);
        // The page is answered only after the new password is set, and the login screen is closed
        // before the checks.
        closeLogin();

        assertTrue(page.ok());
        assertEquals("newpass34", user.password);
        assertEquals("修改密码成功！", lastToast());
        // The saved LoginInfo must now hold login type 2 and the new password.
        LoginInfo saved = LoginInfo.getFromSp(screen);
        assertEquals(2, saved.getLoginType());
        assertEquals("newpass34", saved.getPassword());
    }

    @Test
    public void changePhoneAfterCheckingTheOldAndTheNewNumber() throws Exception {
        User user = loggedIn(server, "13900000302");
        Recorder page = home.send("{\"action\":\"ACTIVITY_CHANGE_PHONE\",\"data\":{\"phone\":\"13900000302\"}}");
        LoginActivity screen = openStartedLogin();
        assertShown(ChangeBindFragment.class, screen);
        assertEquals("139****0302", text(screen, R.id.tv_phone));

        // The old number is confirmed by SMS first. PhoneBindFragment then asks for the new
        // number, which needs a second SMS code.
        tap(screen, R.id.btn_modify_phone);
        tap(screen, R.id.btn_get_code);
        keyInSms(screen, "13900000302");
        tap(screen, R.id.btn_next);
        await(() -> shown(screen) instanceof PhoneBindFragment);
        askSmsCode(screen, "13900000312");
        assertShown(PhoneSmsVerifyFragment.class, screen);
        keyInSms(screen, "13900000312");
        await(page::done);

        // The new number 13900000312 must appear in the page's answer, the cloud record, the bind
        // screen (as 139****0312) and the saved LoginInfo.
        assertTrue(page.ok());
        assertEquals("13900000312", page.json().getString("phone"));
        assertEquals("13900000312", user.phone);
        assertShown(ChangeBindFragment.class, screen);
        assertEquals("139****0312", text(screen, R.id.tv_phone));
        assertEquals("13900000312", LoginInfo.getFromSp(screen).getPhoneNumber());
    }

    @Test
    public void bindWechatToTheLoggedInAccount() throws Exception {
        User user = loggedIn(server, "13900000303");
        // The request carries the logged-in user's cid, and the app asks WeChat for the
        // snsapi_userinfo scope.
        Recorder page = home.send("{\"action\":\"BIND_WECHAT\",\"data\":{\"cid\":\"" + user.cid + "\"}}");
        assertEquals("snsapi_userinfo", wechatRequestScope());

        // Once WeChat returns code wx-code-303, the binding completes and the user's openId in the
        // cloud becomes openid-303.
        wechatAuthorizes("wx-code-303", "openid-303");
        await(page::done);

        assertTrue(page.ok());
        assertEquals("openid-303", user.openId);
    }

    @Test
    public void changeNickname() throws Exception {
        User user = loggedIn(server, "13900000304");
        Recorder page = home.send("{\"action\":\"ACTIVITY_CHANGE_NAME\",\"data\":{\"name\":\"小明\"}}");
        await(page::done);

        assertEquals("小明", page.json().getString("name"));
        assertEquals("小明", user.nickName);
        // The new nickname must land in the answer, the cloud record and the data object of the
        // login JSON saved by LoginInfo.
        assertEquals("小明", LoginInfo.getLoginJson(home.activity).getJSONObject("data").getString("nickName"));
    }

    @Test
    public void changeAvatarFromTheAlbum() throws Exception {
        // an earlier home page that also asked for an avatar, and then went
        ActivityController<? extends Activity> earlierApp = AppTestSupport.launch();
        // The earlier page's avatar request is still open when that page is destroyed. The last
        // check makes sure its answer does not go to it.
        AppTestSupport.pass(500);
        Recorder earlier = new Home((MainActivity) earlierApp.get()).send("{\"action\":\"ACTIVITY_MODIFY_AVATAR\",\"type\":0}");
        earlierApp.pause().stop().destroy();
        User user = loggedIn(server, "13900000305");
        // The provider is registered under MediaStore.AUTHORITY, so the app's insert for the
        // cropped image is recorded for the checks below.
        MediaStoreOfThePhone mediaStore = Robolectric.setupContentProvider(MediaStoreOfThePhone.class, MediaStore.AUTHORITY);
        Recorder page = home.send("{\"action\":\"ACTIVITY_MODIFY_AVATAR\",\"type\":0}");
        ShadowActivity main = shadowOf(home.activity);
        // The album opens with ACTION_GET_CONTENT. Returning a picked image Uri makes the app
        // start the crop action, with output set to the Uri the media store returned.
        ShadowActivity.IntentForResult album = main.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());

        main.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(mediaStore.inserted, crop.intent.getParcelableExtra("output"));
        // Started activities do not run here, so the test writes a 1000 by 1200 JPEG at quality 90
        // to the DATA path the app gave the media store.
        try (FileOutputStream out = new FileOutputStream(mediaStore.values.getAsString(MediaStore.Images.Media.DATA))) {
            Bitmap.createBitmap(1000, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries no data intent; the app reads the image from the output it chose
        // and uploads it.
        main.receiveResult(crop.intent, Activity.RESULT_OK, null);
        await(page::done);

        String url = page.json().getString("url");
        // The uploaded URL lies under the user's cid and must be stored both in the cloud and in
        // the saved login JSON.
        assertTrue(url, url.startsWith("http://images.example/avatar/" + user.cid + "/"));
        assertEquals(url, user.iconURL);
        assertEquals(url, LoginInfo.getLoginJson(home.activity).getJSONObject("data").getString("iconURL"));
        assertFalse("the page that went is not answered", earlier.done());
    }

    @Test
    public void signOutEndsTheSessionAndTheNextLoginReachesTheHomePage() throws Exception {
        User user = loggedIn(server, "13900000306");
        // Sign-out is sent only once the MQTT login is seen, so that its end can be observed too.
        await(() -> user.cid.equals(MqttCloud.loggedInCid()));
        // The token is copied because the wait below needs the old value to see user.token
        // replaced in the cloud record.
        String token = user.token;
        home.send("{\"action\":\"ACTIVITY_SIGN_OUT\"}");
        // the cloud session and the MQTT session end on their own threads
        await(() -> !token.equals(user.token) && MqttCloud.loggedInCid() == null);

        assertFalse(UserCenter.isUserOnline);
        assertNull(MqttCloud.loggedInCid());
        LoginInfo saved = LoginInfo.getFromSp(home.activity);
        // Signing out sets the saved login type to -1 but keeps the phone number, which the SMS
        // login screen then shows.
        assertEquals(-1, saved.getLoginType());
        assertEquals("13900000306", saved.getPhoneNumber());

        LoginActivity screen = openStartedLogin();
        assertShown(PhoneSmsLoginFragment.class, screen);
        assertEquals("13900000306", input(screen, R.id.et_phone_number));
        askSmsCode(screen, "13900000306");
        keyInSms(screen, "13900000306");
        // the sign-out told the page loginByAuto too, with no user; the new login tells it the user
        await(() -> {
            // The wait holds only once a loginByAuto message carries userInfo with this user's
            // cid.
            JSONObject told = (JSONObject) home.told("loginByAuto");
            JSONObject info = told == null ? null : told.optJSONObject("userInfo");
            return info != null && user.cid.equals(info.optString("cid"));
        });
    }

    @Test
    public void aLoginElsewhereOrAnExpiredLoginSignsOutWithATip() throws Exception {
        User user = loggedIn(server, "13900000308");
        await(() -> user.cid.equals(MqttCloud.loggedInCid()));
        // The account is reported as logged in elsewhere over MQTT. The app must then go offline
        // by itself, show the tip and open the SMS login screen.
        MqttCloud.loginElsewhere(user.cid);
        await(() -> !UserCenter.isUserOnline);

        assertEquals("当前登录已失效，请重新登录", lastToast());
        assertShown(PhoneSmsLoginFragment.class, openStartedLogin());
        // Both the page's init data and the loginByAuto message must report isAutoLogin false
        // after this sign-out.
        assertFalse(home.initData().getBoolean("isAutoLogin"));
        assertFalse(((JSONObject) home.told("loginByAuto")).getBoolean("isAutoLogin"));
        assertEquals(-1, LoginInfo.getFromSp(home.activity).getLoginType());

        // the cloud answers 6005 once the account has logged in on another phone
        loggedIn(server, "13900000308");
        // newTokens gives the user fresh tokens in the cloud while the app keeps the old ones, so
        // the next NET_POST makes the app sign out again.
        server.state.newTokens(user);
        Recorder page = home.send("{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"NET_POST\","
                + "\"URL\":\"https://superapp.homecloud.example/security/saserver/family/queryFamilyList\",\"DATA\":{}}");
        await(() -> page.done() && !UserCenter.isUserOnline);
        assertFalse(home.initData().getBoolean("isAutoLogin"));
    }

    @Test
    public void bindWechatWithoutWechatTellsThePage() throws Exception {
        User user = loggedIn(server, "13900000307");
        // With the WeChat package removed, BIND_WECHAT is answered with code -1 and no request
        // reaches WeChat.
        shadowOf(home.activity.getPackageManager()).removePackage(WECHAT);
        Recorder page = home.send("{\"action\":\"BIND_WECHAT\",\"data\":{\"cid\":\"" + user.cid + "\"}}");

        assertFalse(page.ok());
        assertEquals(-1, page.json().getInt("code"));
        assertNull(wechatRequestScope());
    }

    /** The phone's media store: it files an image under the path the app gives (the crop app then writes there). */
    public static class MediaStoreOfThePhone extends ContentProvider {
        /**
         * Values from the last insert; the test reads their DATA path to know where the crop is
         * meant to write.
         */
        ContentValues values;
        /**
         * Uri returned for that insert: the given Uri with "1" appended, which the crop intent's
         * output must equal.
         */
        Uri inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            this.values = values;
            inserted = Uri.withAppendedPath(uri, "1");
            return inserted;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The other operations do nothing: query gives no cursor, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
