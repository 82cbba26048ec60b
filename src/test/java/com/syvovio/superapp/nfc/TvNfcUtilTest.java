/*
 * Exercises the NFC path to a family TV. Each test starts a TvStandIn and opens the home page,
 * hands in the page's device list with familyTvs, and then delivers an NFC intent to
 * NfcTouchActivity with touch. The function saved in SpUtil and the tag's tv_control_type decide
 * which command is sent, and the tests count the commands the TvStandIn records by number.
 * BlockingSleep shadows sleeps during these tests. tearDown stops the TV, closes the home page and
 * drops the TV link, so each test starts unconnected.
 */
package com.syvovio.superapp.nfc;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.grantWifiNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.utility.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.tv.TvStandIn;

/** An NFC touch as Android delivers it (NfcTouchActivity) while the home page shows the family's devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvNfcUtilTest {
    /**
     * Started fresh before each test; its sn and mac are what familyTvs reports, so a lookup by
     * tv.mac finds it.
     */
    private TvStandIn tv;
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        home = TvTestSupport.openHome();
    }

    @After
    public void tearDown() {
        tv.stop();
        home.close();
        // The NFC connection is held by TvCommUtil.getInstance() from one test to the next, so it
        // is dropped here together with the TV link.
        TvCommUtil.getInstance().nfcDisconnect();
        TvTestSupport.resetTvLink();
    }

    /** The home page hands in the family's devices (ACTIVITY_FAMILY_DEVS), as it does after loading them. */
    private void familyTvs(String... macs) throws Exception {
        JSONArray devs = new JSONArray();
        for (String mac : macs) {
            // Every entry shares the TvStandIn's sn but gets its own mac and name, so only the
            // entry whose mac is tv.mac leads to the running TV.
            devs.put(new JSONObject().put("categoryid", "TV").put("sn", tv.sn).put("name", "客厅电视 " + mac)
                    .put("macAddr", mac).put("onlineState", true));
        }
        home.send(new JSONObject().put("action", "ACTIVITY_FAMILY_DEVS").put("familyDevs", devs));
    }

    /** The phone touches a tag carrying json (a blank tag when null); Android starts the app's NFC activity with it. */
    private static void touch(JSONObject json) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, TvTestSupport.writableTag(new ArrayList<>()));
        // Without json the intent stays TECH_DISCOVERED with only a tag, which the app handles as
        // a blank tag; with json it becomes NDEF_DISCOVERED and carries one application/json
        // record.
        if (json != null) {
            intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{
                    new NdefMessage(NdefRecord.createMime("application/json", json.toString().getBytes(StandardCharsets.UTF_8)))});
        }
        Robolectric.buildActivity(NfcTouchActivity.class, intent).setup();
    }

    private void saveFunction(String type) {
        ContentValues saved = new ContentValues();
        saved.put("sp_key_tv_nfc_function", type);
        SpUtil.getInstance(home.activity).putValues(saved);
    }

    /** Row position of the list on the popup shown last, as the user sees it. */
    private static View row(int listId, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // A row that has not been laid out has no child view, so the adapter builds the view for
        // that position instead.
        return list.getChildCount() > position ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tvTagSendsTheSavedFunctionToTheFamilysTv() throws Exception {
        familyTvs(tv.mac);
        saveFunction("live");

        touch(new JSONObject().put("tv_control_type", "live"));
        // The Wi-Fi grant follows the touch, and the command is awaited because it reaches the TV
        // asynchronously.
        grantWifiNetwork();
        await(() -> tv.commands(305).size() == 1, "live command on the TV");
        // One live touch yields exactly one command 305 and one command 329 on the TV.
        assertEquals(1, tv.commands(329).size());
        await(() -> "动作发送成功".equals(TvTestSupport.lastToast()), "toast");
    }

    @Test
    public void blankTagIsWrittenWithTheFunctionChosenOnThePopup() throws Exception {
        // Both the NFC system feature and an enabled adapter are set before the blank tag is
        // touched.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        familyTvs(tv.mac);

        touch(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(TvTestSupport.dialogText().contains("选择要执行的功能"));
        // Row 1 of the function list is clicked, and the tag written afterwards holds "live", so
        // that row stands for the live function.
        row(R.id.lv_function_list, 1).performClick();
        popup.findViewById(R.id.tv_write).performClick();
        List<NdefMessage> written = new ArrayList<>();
        // The write happens on the next tag the home activity sees, delivered as a new intent;
        // writableTag stores whatever is written in the given list.
        home.controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, TvTestSupport.writableTag(written)));
        // Runs the write and lets the result text appear in the dialog before it is checked.
        TvTestSupport.idle(100);
        assertTrue(TvTestSupport.dialogText().contains("写入成功"));
        assertEquals("live", new JSONObject(new String(written.get(0).getRecords()[0].getPayload(),
                StandardCharsets.UTF_8)).getString("tv_control_type"));
    }

    @Test
    public void withSeveralTvsTheChosenOneGetsTheFunction() throws Exception {
        // The first mac belongs to no running TV; tv.mac comes second, so its row in the device
        // list is row 1.
        familyTvs("A4:E6:15:2B:8C:99", tv.mac);
        saveFunction("mute");

        touch(new JSONObject().put("tv_control_type", "mute"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(TvTestSupport.dialogText().contains("静音"));
        grantWifiNetwork();
        await(() -> TvCommUtil.getInstance().getTvDevice(tv.mac) != null, "TV found");
        row(R.id.lv_dev_list, 1).findViewById(R.id.tv_choose).performClick();
        await(() -> tv.commands(276).size() == 1, "mute on the TV");
        // Mute reaches the TV as command 276 with the text "0".
        assertEquals("0", tv.commands(276).get(0).text());
        // The popup closes once the command has been sent, and the success toast is checked after
        // that.
        await(() -> !popup.isShowing(), "popup closes");
        assertEquals("动作发送成功", TvTestSupport.lastToast());
    }
}
