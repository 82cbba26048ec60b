/*
 * Drives the shared page actions through a WebViewActivity. Each test sends an action JSON with
 * send and then checks the Reply the page gets, the toast shown, the activity started or the
 * stored preferences. Actions that go to the CloudServer started by cloud() answer later, so those
 * tests await reply.answered before reading the result. Phone state is set through Robolectric
 * shadows before the action is sent, because the action reads it when it runs: location switch,
 * geocoder result, SIM state and granted permissions.
 */
package com.syvovio.superapp.uimanager;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.syvovio.superapp.devcontrol.DevControlTests.Reply;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.devcontrol.UdeskWebViewActivity;
import com.syvovio.superapp.main.WebTests;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.utility.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The actions every web screen shares (WebNativeUtility.commAction), sent by a page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebNativeUtilityTest {

    @Test
    public void netPostSendsThePagesRequestAndAnswersWithTheResult() throws Exception {
        CloudServer server = cloud();
        WebViewActivity page = webPage();
        // NET_POST posts DATA to the full URL the page gives. A known path comes back with RESULT
        // true and the server's body under DATA, holding code "1000".
        Reply ok = send(page, "{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"NET_POST\","
                + "\"URL\":\"https://superapp.example/security/saserver/time/getTime\",\"DATA\":{}}");
        await(ok::answered);
        assertTrue(ok.json().getBoolean("RESULT"));
        assertEquals("1000", ok.json().getJSONObject("DATA").getString("code"));

        // A path the server does not serve still gets an answer, with RESULT false.
        Reply failed = send(page, "{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"NET_POST\","
                + "\"URL\":\"https://superapp.example/no/such/api\",\"DATA\":{}}");
        await(failed::answered);
        assertFalse(failed.json().getBoolean("RESULT"));
    }

    @Test
    public void superNetPostSignsTheRequestForTheAppServer() throws Exception {
        cloud();
        // Unlike NET_POST, SUPER_NET_POST takes a path without a host. The reply still comes from
        // the server started by cloud(), so the action resolves the path against the app server.
        Reply reply = send(webPage(), "{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"SUPER_NET_POST\","
                + "\"URL\":\"uipackage/manager/get/uipackagecom\",\"DATA\":{\"key\":\"AIRCONDITION\"}}");
        await(reply::answered);
        JSONObject data = reply.json().getJSONObject("DATA");
        assertEquals("the stand-in checks time and sign", "1000", data.getString("code"));
        assertEquals("0f343b0931126a20f133d67c2b018a3b", data.getJSONObject("data").getString("code_md5"));
    }

    @Test
    public void userInfoAndToastCallsOfThePage() throws Exception {
        CloudServer server = cloud();
        // The login happens before webPage(), so GET_USER_INFO reports isonline true and this
        // user's cid.
        CloudState.User user = login(server);
        WebViewActivity page = webPage();
        JSONObject info = send(page, "{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"GET_USER_INFO\"}").json();
        assertTrue(info.getBoolean("isonline"));
        // userInfo arrives as a JSON string inside the reply, so it is parsed a second time to
        // read cid.
        assertEquals(user.cid, new JSONObject(info.getString("userInfo")).getString("cid"));

        // Two different actions show a toast. SHOW_TOAST under ACTIVITY_UTILITY reads the key
        // "text", while ACTION_SHOW_NATIVE_TOAST reads "message".
        send(page, "{\"action\":\"ACTIVITY_UTILITY\",\"key\":\"SHOW_TOAST\",\"text\":\"保存成功\"}");
        assertEquals("保存成功", toast());
        send(page, "{\"action\":\"ACTION_SHOW_NATIVE_TOAST\",\"message\":\"已复制\"}");
        assertEquals("已复制", toast());
    }

    @Test
    public void storageKeepsValuesForThePage() throws Exception {
        WebViewActivity page = webPage();
        // type selects the operation: 1 stores value under key, 2 answers with the stored value as
        // reply text, and 3 removes it.
        send(page, "{\"action\":\"ACTION_STORAGE_HANDLE\",\"type\":1,\"key\":\"h5_city\",\"value\":\"绵阳\"}");
        assertEquals("绵阳", send(page, "{\"action\":\"ACTION_STORAGE_HANDLE\",\"type\":2,\"key\":\"h5_city\"}").text());
        send(page, "{\"action\":\"ACTION_STORAGE_HANDLE\",\"type\":3,\"key\":\"h5_city\"}");
        // After type 3, the key is gone from the page's SpUtil preferences, which shows those
        // preferences are where the values live.
        assertNull(SpUtil.getInstance(page).getString("h5_city", null));
    }

    /** The phone's geocoding service (a network service) answering for where the phone is. */
    @Implements(Geocoder.class)
    public static class GeocoderAtHome {
        /**
         * Static, so the test sets the list before sending the action. The shadow returns it
         * whatever coordinates and maxResults are asked for.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @Config(shadows = GeocoderAtHome.class)
    public void locationIsReportedAsProvinceCityAndDistrict() throws Exception {
        // a permission request of a screen of an earlier test in this JVM may still be pending
        com.syvovio.superapp.binddevice.utils.PermissionUtil.resetPermissionShowing();
        WebViewActivity page = webPage();
        LocationManager lm = page.getSystemService(LocationManager.class);
        // With the location switch off, the action answers at once with the failure text. That
        // happens before any permission or fix is in place.
        shadowOf(lm).setLocationEnabled(false);
        Reply off = send(page, "{\"action\":\"ACTIVITY_GET_LOCATION\"}");
        assertEquals("定位失败，GPS开关未打开", off.text());

        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.47);
        fix.setLongitude(104.68);
        fix.setAccuracy(10);
        // The simulated fix becomes the shadow LocationManager's current location for the GPS
        // provider.
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("四川省");
        address.setLocality("绵阳市");
        // No sub-locality is set on the Address, and only this address line contains "涪城区". The
        // district asserted below is therefore taken from this line.
        address.setAddressLine(0, "四川省绵阳市涪城区高新路1号");
        GeocoderAtHome.addresses = Collections.singletonList(address);
        // The permission is granted only now, so the switched-off request above failed on the GPS
        // switch alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Reply on = send(page, "{\"action\":\"ACTIVITY_GET_LOCATION\"}");
        await(on::answered);
        assertEquals("四川省", on.json().getString("province"));
        assertEquals("绵阳市", on.json().getString("city"));
        assertEquals("涪城区", on.json().getString("district"));
    }

    @Test
    public void pickerAnswersWithTheChosenRows() throws Exception {
        WebViewActivity page = webPage();
        Reply reply = send(page, "{\"action\":\"ACTIVITY_SHOW_NATIVEPICKER\",\"pickerTitle\":\"风速\","
                + "\"columns\":[[\"低\",\"中\",\"高\"]],\"units\":[\"档\"],\"currentValue\":[2],\"btnStr\":\"确定\"}");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Confirm is pressed without scrolling, so the preselected row is what gets answered.
        picker.findViewById(R.id.tv_confirm).performClick();
        await(reply::answered);
        // The reply message is a JSON array with one chosen row index per column, here [2].
        assertEquals(2, new JSONArray(reply.last().getMessage()).getInt(0));
        assertFalse(picker.isShowing());
    }

    @Test
    public void systemLinksOpenTheirAppOnlyWhenItIsThere() throws Exception {
        WebViewActivity page = webPage();
        // The weixin scheme has no app to open it in this environment. The action shows a toast
        // and starts nothing.
        send(page, "{\"action\":\"ACTION_OPEN_SYSTEM_URL\",\"url\":\"weixin://dl/business\"}");
        assertEquals("请先安装微信", toast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // An https link is handed to the system as an ACTION_VIEW intent carrying the URL
        // unchanged.
        send(page, "{\"action\":\"ACTION_OPEN_SYSTEM_URL\",\"url\":\"https://shop.example/item/1\"}");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/item/1"), view.getData());
    }

    @Test
    public void callDialsTheNumberWhenCallingIsAllowed() throws Exception {
        WebViewActivity page = webPage();
        // Both conditions are set first: the CALL_PHONE permission and a ready SIM. With them, the
        // action places the call directly with ACTION_CALL and a tel: Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(page.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        send(page, "{\"action\":\"TELEPHONE_CALL\",\"phone\":\"4008111666\"}");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008111666"), call.getData());
    }

    @Test
    public void permissionApplyAnswersForKnownPermissions() throws Exception {
        WebViewActivity page = webPage();
        // A permissionCode outside the known set answers with a text instead of requesting
        // anything.
        assertEquals("未定义的权限", send(page, "{\"action\":\"ACTION_PERMISSION_APPLY\",\"permissionCode\":\"SMS\"}").text());
        // CAMERA is already granted, so the apply answers ok without a dialog to press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(send(page, "{\"action\":\"ACTION_PERMISSION_APPLY\",\"permissionCode\":\"CAMERA\"}").ok());
    }

    @Test
    public void otherScreensAndPlainAnswers() throws Exception {
        WebViewActivity page = webPage();
        // ACTION_CALL_UDESK opens UdeskWebViewActivity and gives it the page's url.
        send(page, "{\"action\":\"ACTION_CALL_UDESK\",\"url\":\"https://udesk.example/im\"}");
        Intent udesk = shadowOf(page).getNextStartedActivity();
        assertEquals(UdeskWebViewActivity.class.getName(), udesk.getComponent().getClassName());

        assertTrue(send(page, "{\"action\":\"ACTION_GET_MSG_STATUS\"}").json().has("msgStatus"));
        // ACTIVITY_LOGIN is not handled by this screen. It is still answered: ok, with an empty
        // JSON object.
        Reply plain = send(page, "{\"action\":\"ACTIVITY_LOGIN\"}");
        assertTrue("actions the screen does not do still get an answer", plain.ok());
        assertEquals(0, plain.json().length());

        // ACTIVITY_CONTROL_FINISH finishes the hosting activity.
        send(page, "{\"action\":\"ACTIVITY_CONTROL_FINISH\"}");
        assertTrue(page.isFinishing());
    }
}
