/*
 * Robolectric tests of the TV link as driven through the home page's messages and TvCommUtil: LAN
 * search, connect and bond, heartbeats and screen lock, disconnect, blacklisting, remote keys,
 * page commands, air mouse, voice and NFC tag writing. setUp starts the cloud and the TV object,
 * then drops every TV device from the cloud state. connectedHome() opens the page, sends
 * TV_CONNECT and waits for the bond. Checks read the commands the TV received by number and the
 * page's messages by action. tearDown stops the TV, closes the page and resets the link held by
 * the shared getInstance objects.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.grantWifiNetwork;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.Reply;
import com.syvovio.superapp.utility.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.tv.TvStandIn;

/** The TV link as the home page and the add-device screens drive it: search, connect and bind, keys, commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvCommUtilTest {
    private CloudServer cloud;
    private TvStandIn tv;
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        cloud = TvTestSupport.start();
        tv = TvStandIn.start();
        // The removal holds the cloud.state lock so it cannot interleave with code taking the same
        // lock; afterwards a TV is bound only when a test adds one, as the bound-TV search test
        // does.
        synchronized (cloud.state) {
            cloud.state.devices.values().removeIf(d -> "TV".equals(d.dyBigCode));
        }
    }

    @After
    public void tearDown() {
        // tv stays null if its start threw, so stopping it is guarded.
        if (tv != null) {
            tv.stop();
        }
        if (home != null) {
            home.close();
        }
        TvTestSupport.resetTvLink();
    }

    /** Opens the home page and connects it to the TV as the page does (TV_CONNECT), until the TV bonded the phone. */
    private HomePage connectedHome() throws Exception {
        home = TvTestSupport.openHome();
        // The page names the TV by macAddr only; sn is sent empty.
        home.send(new JSONObject().put("action", "TV_CONNECT")
                .put("deviceInfo", new JSONObject().put("macAddr", tv.mac).put("sn", "")));
        grantWifiNetwork();
        // DEVICE_STATUS_CHANGE carries the TV's bond answer, so waiting for it as well as
        // mIsConnected means the bond, not just the socket, is done.
        await(() -> TvTcpUtil.getInstance().mIsConnected && !home.messages("DEVICE_STATUS_CHANGE").isEmpty(), "TV bond");
        return home;
    }

    @Test
    public void searchReportsAnUnboundTvOnTheLan() {
        List<String> found = new CopyOnWriteArrayList<>();
        // Each hit is recorded as mac|name|fromWifi, so one string comparison checks all three
        // values.
        TvCallBackFind callBack = (mac, name, fromWifi) -> found.add(mac + "|" + name + "|" + fromWifi);
        TvCommUtil.getInstance().registerFindCallBack(callBack);
        try {
            TvCommUtil.getInstance().startFind();
            grantWifiNetwork();
            await(() -> !found.isEmpty(), "TV found");
            assertEquals(tv.mac + "|" + tv.name + "|true", found.get(0));
        } finally {
            // Unregistered in finally because TvCommUtil is shared through getInstance and would
            // otherwise keep reporting into this test's list.
            TvCommUtil.getInstance().unRegisterFindCallBack(callBack);
        }
    }

    @Test
    public void searchShowsABoundTvOnlineOnTheHomePage() throws Exception {
        CloudState.Device bound = cloud.state.addDevice(tv.sn, tv.model, "客厅电视", "TV", "电视", "TV", "tv1");
        // The bound TV carries the real MAC, a cid and family 1, so a search has to match it as
        // already known.
        bound.mac = tv.mac;
        bound.cid = "10001";
        bound.familyId = 1;
        home = TvTestSupport.openHome();
        List<String> found = new CopyOnWriteArrayList<>();
        TvCallBackFind callBack = (mac, name, fromWifi) -> found.add(mac);
        TvCommUtil.getInstance().registerFindCallBack(callBack);
        try {
            TvCommUtil.getInstance().startFind();
            grantWifiNetwork();
            // For a bound TV the page gets DEVICE_STATUS with id set to the MAC and isOnLine true,
            // while the find callback stays empty.
            await(() -> !home.messages("DEVICE_STATUS").isEmpty(), "online status");
            JSONObject status = home.messages("DEVICE_STATUS").get(0);
            assertEquals(tv.mac, status.getString("id"));
            assertTrue(status.getBoolean("isOnLine"));
            assertTrue("a bound TV is not offered for adding", found.isEmpty());
        } finally {
            TvCommUtil.getInstance().unRegisterFindCallBack(callBack);
        }
    }

    @Test
    public void onlyTvsWithTheAssistantAbilityCount() {
        // The TV object's own abilities are not judged old; the value 23 is.
        assertFalse(TvCommUtil.getInstance().isOldTv(tv.abilities));
        assertTrue(TvCommUtil.getInstance().isOldTv(23));
    }

    @Test
    public void pageConnectsToTheTvWhichBondsThePhoneToTheFamily() throws Exception {
        connectedHome();
        // The bond request carries the phone's deviceId, the family name as deviceName, source
        // "13" and the user's cid as pushId.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ1", tv.bond.getString("deviceId"));
        assertEquals("我的家", tv.bond.getString("deviceName"));
        assertEquals("13", tv.bond.getString("source"));
        assertEquals("10001", tv.bond.getString("pushId"));
        // The first TV_CONNECT_STATUS has state 1 (linkFollowsTheTv sees 3 after a disconnect);
        // the bond answer is cmd 282 with bondState 1 inside its data string.
        assertEquals(1, home.messages("TV_CONNECT_STATUS").get(0).getInt("state"));
        JSONObject bond = home.messages("DEVICE_STATUS_CHANGE").get(0);
        assertEquals(282, bond.getInt("cmd"));
        assertEquals(1, new JSONObject(bond.getString("data")).getInt("bondState"));
    }

    @Test
    public void linkFollowsTheTv() throws Exception {
        connectedHome();
        // Five seconds of looper time pass with no traffic from the test, so only heartbeats can
        // keep both ends connected.
        idle(5000);
        assertTrue("heartbeats keep the link", tv.isConnected() && TvTcpUtil.getInstance().mIsConnected);

        // Command 329 with text "true" sets the float util's TV screen lock flag, and "false"
        // clears it.
        tv.send(329, "true");
        await(() -> TvScreenCastFloatUtil.getInstance().isTvScreenLock(), "screen lock");
        tv.send(329, "false");
        await(() -> !TvScreenCastFloatUtil.getInstance().isTvScreenLock(), "screen unlock");

        // On TV_BREAK_CONNECT the phone drops the link; the TV sees it leave and the page's latest
        // TV_CONNECT_STATUS becomes 3.
        home.send(new JSONObject().put("action", "TV_BREAK_CONNECT"));
        await(() -> !tv.isConnected(), "TV sees the phone leave");
        await(() -> lastConnectState() == 3, "page told");
    }

    /**
     * Only the latest status counts, since earlier ones such as the 1 from connecting stay in the
     * list; the result is 0 when none has come, and optInt also gives 0 when state is missing.
     */
    private int lastConnectState() {
        List<JSONObject> states = home.messages("TV_CONNECT_STATUS");
        return states.isEmpty() ? 0 : states.get(states.size() - 1).optInt("state");
    }

    @Test
    public void blacklistedPhoneIsDisconnected() throws Exception {
        // A blacklisted TV answers the bond with bondState 3, and then the link closes on both
        // sides.
        tv.blacklisted = true;
        home = TvTestSupport.openHome();
        home.send(new JSONObject().put("action", "TV_CONNECT")
                .put("deviceInfo", new JSONObject().put("macAddr", tv.mac).put("sn", "")));
        grantWifiNetwork();
        await(() -> !home.messages("DEVICE_STATUS_CHANGE").isEmpty(), "bond answer");
        await(() -> !tv.isConnected(), "link closed");
        assertFalse(TvTcpUtil.getInstance().mIsConnected);
        assertEquals(3, new JSONObject(home.messages("DEVICE_STATUS_CHANGE").get(0).getString("data")).getInt("bondState"));
    }

    @Test
    public void remoteKeysReachTheTv() throws Exception {
        connectedHome();
        // A non-virtual key goes as command 263 with payload {0, keycode, 0} for down and last
        // byte 1 for up, so keycode 19 gives {0,19,0} then {0,19,1}. A virtual key goes as command
        // 262 with JSON text, keycode 24 giving keyCode 2001. The first await keeps the two 263
        // writes in the order that get(0) and get(1) rely on.
        home.send(new JSONObject().put("action", "TV_KEY_CODE").put("keycode", 19).put("isVirtual", false).put("isDown", true));
        await(() -> tv.commands(263).size() == 1, "key down"); // writes run on TvBase's pool
        home.send(new JSONObject().put("action", "TV_KEY_CODE").put("keycode", 19).put("isVirtual", false).put("isDown", false));
        home.send(new JSONObject().put("action", "TV_KEY_CODE").put("keycode", 24).put("isVirtual", true).put("isDown", true));
        await(() -> tv.commands(263).size() == 2 && tv.commands(262).size() == 1, "keys");
        assertArrayEquals(new byte[]{0, 19, 0}, tv.commands(263).get(0).payload);
        assertArrayEquals(new byte[]{0, 19, 1}, tv.commands(263).get(1).payload);
        assertEquals(2001, new JSONObject(tv.commands(262).get(0).text()).getInt("keyCode"));
    }

    @Test
    public void pageCommandReachesTheTvAndTheAnswerComesBack() throws Exception {
        connectedHome();
        // The data string reaches the TV unchanged as command 312, and the TV's answer comes back
        // to the page as a second DEVICE_STATUS_CHANGE after the bond one.
        home.send(new JSONObject().put("action", "TV_CMD_DATA").put("cmd", 312)
                .put("data", "/storage/emulated/0/DocumentScreenSharing/").put("enc", false).put("isCanBle", false));
        await(() -> home.messages("DEVICE_STATUS_CHANGE").size() == 2, "answer");
        assertEquals("/storage/emulated/0/DocumentScreenSharing/", tv.commands(312).get(0).text());
        JSONObject answer = home.messages("DEVICE_STATUS_CHANGE").get(1);
        assertEquals(312, answer.getInt("cmd"));
        assertEquals("ok", answer.getString("data"));
    }

    @Test
    public void airMouseMovesAndClicksOnTheTv() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Both an accelerometer and a gyroscope are added before connecting, so that starting the
        // air mouse can register listeners for them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(gyroscope);
        connectedHome();
        home.send(new JSONObject().put("action", "TV_AIR_MOUSE").put("key", "start"));
        await(() -> !shadowOf(sensors).getListeners().isEmpty(), "sensors on");
        // One gyroscope reading with z at -0.5 is expected to give exactly one move, command 274,
        // whose second byte is 19.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0f, 0f, -0.5f}).setTimestamp(1).build());
        // Each write runs on TvBase's pool, so the moves and taps are sent apart, as a hand makes them.
        await(() -> tv.commands(274).size() == 1, "move");
        // Down and up also go as command 274, with first byte 1 and then 0; stop sends command 277
        // and unregisters the sensor listeners.
        home.send(new JSONObject().put("action", "TV_AIR_MOUSE").put("key", "down"));
        await(() -> tv.commands(274).size() == 2, "down");
        home.send(new JSONObject().put("action", "TV_AIR_MOUSE").put("key", "up"));
        home.send(new JSONObject().put("action", "TV_AIR_MOUSE").put("key", "stop"));
        await(() -> tv.commands(274).size() == 3 && tv.commands(277).size() == 1, "mouse");
        assertEquals(19, tv.commands(274).get(0).payload[1]);
        assertEquals(1, tv.commands(274).get(1).payload[0]);
        assertEquals(0, tv.commands(274).get(2).payload[0]);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void voiceStartsAndStopsOnTheTv() throws Exception {
        // RECORD_AUDIO is granted up front; start then reaches the TV as command 257 and stop as
        // command 258.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        connectedHome();
        home.send(new JSONObject().put("action", "TV_VOICE_CONTROL").put("key", "start"));
        grantWifiNetwork();
        await(() -> tv.commands(257).size() == 1, "voice start");
        home.send(new JSONObject().put("action", "TV_VOICE_CONTROL").put("key", "stop"));
        await(() -> tv.commands(258).size() == 1, "voice stop");
    }

    private static NfcAdapter nfc() {
        // FEATURE_NFC is set before getDefaultAdapter, which returns no adapter on a device
        // without that feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageWritesATvTagWithTheChosenFunction() throws Exception {
        NfcAdapter adapter = nfc();
        shadowOf(adapter).setEnabled(true);
        home = TvTestSupport.openHome();
        // ACTION_CHECK_NFC replies ok when the adapter exists and is enabled; the failure codes
        // are checked in nfcCheckAndWriteErrorsGoBackToThePage.
        assertTrue(home.send(new JSONObject().put("action", "ACTION_CHECK_NFC")).ok());

        Reply write = home.send(new JSONObject().put("action", "ACTION_START_NFC_WRITE").put("type", "live"));
        // Starting the write enables foreground dispatch to the home activity, which then receives
        // the tag through newIntent.
        assertEquals(home.activity, shadowOf(adapter).getEnabledActivity());
        List<NdefMessage> tag = new ArrayList<>();
        home.controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, TvTestSupport.writableTag(tag)));
        // The write reply stays open until the tag arrives. The written record's payload is JSON
        // whose tv_control_type is the chosen type, and the same type is saved under
        // sp_key_tv_nfc_function.
        idle(100);
        assertTrue(write.ok());
        NdefRecord record = tag.get(0).getRecords()[0];
        assertEquals("live", new JSONObject(new String(record.getPayload(), StandardCharsets.UTF_8)).getString("tv_control_type"));
        assertEquals("live", SpUtil.getInstance(home.activity).getString("sp_key_tv_nfc_function", null));
    }

    /** On a phone without NFC the page starting a tag write waits for no tag, and the page goes on. */
    @Test
    public void tagWriteOnAPhoneWithoutNfcLeavesTheHomePageRunning() throws Exception {
        home = TvTestSupport.openHome();
        // Turned off after the page opens and back on in finally, since the flag is static on
        // ShadowNfcAdapter and would otherwise carry into later tests.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        try {
            home.send(new JSONObject().put("action", "ACTION_START_NFC_WRITE").put("type", "live"));
            // Without hardware no tag wait begins, and the page keeps running.
            assertFalse(TvCommUtil.getInstance().mIsNfcWaiting);
            assertFalse(home.activity.isFinishing());
        } finally {
            ShadowNfcAdapter.setNfcHardwareExists(true);
        }
    }

    @Test
    public void nfcCheckAndWriteErrorsGoBackToThePage() throws Exception {
        NfcAdapter adapter = nfc();
        home = TvTestSupport.openHome();
        // The adapter was obtained while the hardware flag was on; a disabled adapter gives code 2
        // and missing hardware gives code 1.
        shadowOf(adapter).setEnabled(false);
        Reply off = home.send(new JSONObject().put("action", "ACTION_CHECK_NFC"));
        assertEquals(2, new JSONObject(off.message()).getInt("code"));

        ShadowNfcAdapter.setNfcHardwareExists(false);
        Reply none = home.send(new JSONObject().put("action", "ACTION_CHECK_NFC"));
        assertEquals(1, new JSONObject(none.message()).getInt("code"));
        ShadowNfcAdapter.setNfcHardwareExists(true);

        shadowOf(adapter).setEnabled(true);
        Reply write = home.send(new JSONObject().put("action", "ACTION_START_NFC_WRITE"));
        // A tag-discovered intent with no EXTRA_TAG fails the pending write with code 3 and a
        // message saying no NFC tag was recognised.
        home.controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        idle(100);
        JSONObject error = new JSONObject(write.message());
        assertFalse(write.ok());
        assertEquals(3, error.getInt("code"));
        assertEquals("未识别到NFC标签", error.getString("msg"));
    }
}
