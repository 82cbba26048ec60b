/*
 * Tests ThirdDevUtils, the singleton that turns serials found nearby into rows on AddDevActivity's
 * list and keeps a blacklist and a per-user bound list in SharedPref as JSON. The first test feeds
 * serials through initFind, getAllDevConfig and findDevGetConfig. The second drives DialogUtil's
 * detail dialog and checks the bus events it posts, and the third posts a bind event and waits for
 * the bound list to change. The helpers name() and info() read one row's text and build minimal
 * DeviceInfo values; tearDown calls BindDeviceTests.closeHome.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.device.DeviceInfo;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.AddDevActivity;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.widget.DialogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdDevUtilsTest {

    @After
    public void tearDown() {
        BindDeviceTests.closeHome();
    }

    /** Devices found nearby are looked up and listed on the add page, each once; a blacklisted one is not. */
    @Test
    public void foundDevicesAreListedButNotBlacklistedOnes() throws Exception {
        CloudServer server = BindDeviceTests.loggedIn();
        String listed = "AC10KFR35GW0000000000001";
        String hidden = "AC10KFR35GW0000000000002";
        BindDeviceTests.device(server, listed, "AIRCONDITION", "sof1", true).dmName = "客厅空调";
        BindDeviceTests.device(server, hidden, "AIRCONDITION", "sof1", true).dmName = "卧室空调";
        AddDevActivity add = Robolectric.buildActivity(AddDevActivity.class).setup().get();
        // initFind links the singleton to this activity before any lookup, so found devices show
        // up on its RecyclerView.
        ThirdDevUtils.getIns().initFind(add);
        // Blacklisting happens before the lookup, which is what keeps this serial off the list and
        // out of mAllFoundSnMap.
        ThirdDevUtils.getIns().addBlacklist(info(hidden, "卧室空调"));

        ThirdDevUtils.getIns().getAllDevConfig(new HashSet<>(Arrays.asList(listed, hidden)));
        // The listed serial is asked for a second time after getAllDevConfig already covered it;
        // the count of one below shows that a repeat is not listed twice.
        ThirdDevUtils.getIns().findDevGetConfig(listed);

        RecyclerView found = add.findViewById(R.id.rv_view);
        BindDeviceTests.await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() > 0);
        // Waits another 500 ms after the first row appears, so a late second row would still be
        // counted.
        BindDeviceTests.pass(500);
        assertEquals(1, found.getAdapter().getItemCount());
        // Only the start is compared, so any text the row adds after the cloud name does not
        // matter.
        assertTrue(name(found, 0).startsWith("客厅空调"));
        assertTrue(ThirdDevUtils.getIns().mAllFoundSnMap.containsKey(listed));
        assertFalse(ThirdDevUtils.getIns().mAllFoundSnMap.containsKey(hidden));
    }

    /** "Never show again" in a found device's details blacklists it and tells the home screen; "add" starts adding it. */
    @Test
    public void detailDialogBlacklistsOrAdds() throws Exception {
        BindDeviceTests.loggedIn();
        AddDevActivity add = Robolectric.buildActivity(AddDevActivity.class).setup().get();
        List<CommonEvent> events = BindDeviceTests.events();
        String sn = "AC10KFR35GW0000000000003";

        DialogUtil.showAutoFindDevDetailDialog(add, info(sn, "设备0003"), 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("SN:" + sn, ((TextView) detail.findViewById(R.id.tv_dev_sn)).getText().toString());
        // "Never show again" opens a confirm dialog, which then becomes the latest dialog; its
        // bt_confirm is what does the blacklisting.
        detail.findViewById(R.id.tv_no_show).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        AppTestSupport.pass(50);

        assertTrue(ThirdDevUtils.getIns().isOnBlacklist(sn));
        // The blacklist is a JSON object keyed by serial, with the device name under "devDmName".
        assertEquals("设备0003", new JSONObject(SharedPref.getInstance().getString(Constant.DEV_BLACKLIST_JSON))
                .getJSONObject(sn).getString("devDmName"));
        // The "addBlacklist" event carries the serial as its data string.
        assertEquals(sn, BindDeviceTests.event(events, "addBlacklist").getDataStr());
        ThirdDevUtils.getIns().removeBlacklist(sn);
        assertFalse(ThirdDevUtils.getIns().isOnBlacklist(sn));

        DialogUtil.showAutoFindDevDetailDialog(add, info(sn, "设备0003"), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_dev).performClick();
        AppTestSupport.pass(50);
        CommonEvent addEvent = BindDeviceTests.event(events, "addDevEvent");
        assertEquals(sn, addEvent.getDataStr());
        // getData carries the last argument that was passed to showAutoFindDevDetailDialog, here
        // 1.
        assertEquals(1, addEvent.getData());
    }

    /** A bind reported on the bus marks the device as bound for this user (kept as "cid-sn"). */
    @Test
    public void boundDevicesAreRememberedPerUser() throws Exception {
        BindDeviceTests.home();
        BindDeviceTests.loggedIn();
        String sn = "AC10KFR35GW0000000000004";
        assertFalse(ThirdDevUtils.getIns().isOnBondedList(sn));

        // The serial travels as the third argument; the bound list is awaited rather than checked
        // at once because it is not updated within this call.
        Kits.postCommonEvent("bindFamilyId", null, sn);
        BindDeviceTests.await(() -> ThirdDevUtils.getIns().isOnBondedList(sn));

        // Keys join the user's CID and the serial, so the same device is recorded separately for
        // each user.
        assertTrue(new JSONObject(SharedPref.getInstance().getString(Constant.DEV_BONDEDLIST_JSON)).has(BindDeviceTests.CID + "-" + sn));
    }

    @SuppressWarnings("unchecked")
    static String name(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_dev_name)).getText().toString();
    }

    /**
     * A minimal DeviceInfo with serial, name and a fixed model code, enough for the blacklist
     * entry and the detail dialog.
     */
    static DeviceInfo info(String sn, String name) {
        DeviceInfo info = new DeviceInfo();
        info.setSn(sn);
        info.setDm_name(name);
        info.setDm_code("M-AC10");
        return info;
    }
}
