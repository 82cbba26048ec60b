/*
 * Tests the last pairing page, where the user names the bound fridge and picks its room before the
 * app moves on to the control page. open() readies the cloud record, subscribes to the app bus and
 * collects the JSON of every toContorlDevice event into toControl, then shows the page and waits
 * for it to load. Tests type and tap, then wait on that list or on the cloud state read back
 * through home.cloud.state, so the assertions see what the page actually sent. tearDown
 * unregisters the subscriber and closes the fixture.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.CID;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.FAMILY_ID;
import static com.syvovio.superapp.binddevice.activity.thirdbind.ThirdBindTests.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.utility.eventbus.BusProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudState;

/** The last pairing page: the device's name and room in the family, then on to its control page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThirdBindTests.PhoneWifi.class, ThirdBindTests.WorkerSleep.class})
public class DeviceOptionActivityTest {
    private ThirdBindTests.Home home;
    // Written by the bus callback while await conditions read it, hence a CopyOnWriteArrayList;
    // staying empty means the control page was never asked for.
    private final List<JSONObject> toControl = new CopyOnWriteArrayList<>();

    @Test
    public void theNameAndRoomPickedGoToTheCloudAndTheControlPageIsAskedFor() throws Exception {
        home = ThirdBindTests.home();
        DeviceOptionActivity page = open();
        ThirdBindTests.type(page, R.id.device_name, "厨房冰箱");
        ThirdBindTests.tapRow("卧室", R.id.tv_room);
        ThirdBindTests.tap(page, R.id.bt_next);
        // The checks below rely on the cloud record already holding the new name and room once the
        // control event has arrived.
        home.await(() -> !toControl.isEmpty());

        assertEquals("厨房冰箱", home.cloudDevice().name);
        // Room id 2 is the id the fixture's family gives the bedroom row picked above.
        assertEquals(2, home.cloudDevice().roomId);
        JSONObject control = toControl.get(0);
        assertEquals(SN, control.getString("sn"));
        assertEquals("厨房冰箱", control.getString("name"));
        assertEquals(2, control.getInt("roomId"));
        assertEquals("卧室", control.getString("roomName"));
    }

    @Test
    public void aNameAnotherDeviceOfTheFamilyHasIsRefused() throws Exception {
        home = ThirdBindTests.home();
        // Another device is moved into the same user and family and given the name typed next, so
        // the new name clashes within the family.
        CloudState.Device ac = home.cloud.state.devices.get("AC01KFR35GW0000000000001");
        ac.cid = CID;
        ac.familyId = FAMILY_ID;
        ac.name = "客厅空调";
        DeviceOptionActivity page = open();
        ThirdBindTests.type(page, R.id.device_name, "客厅空调");
        ThirdBindTests.tap(page, R.id.bt_next);
        home.await(() -> ThirdBindTests.shown("该名称与已有设备重复，请修改") != null);

        // The fridge keeps the name open() waited for, and no control event is posted.
        assertEquals("十字门冰箱", home.cloudDevice().name);
        assertTrue(toControl.isEmpty());
    }

    @Test
    public void aRecommendedRoomIsCreatedWithTheDeviceInIt() throws Exception {
        home = ThirdBindTests.home();
        DeviceOptionActivity page = open();
        // 书房 is offered as a suggestion but is not yet a room of the family; picking it must
        // create the room in the cloud and put the device in it.
        ThirdBindTests.tapRow("书房", R.id.tv_room);
        ThirdBindTests.tap(page, R.id.bt_next);
        home.await(() -> !toControl.isEmpty());

        CloudState.Room study = room("书房");
        assertNotNull(study);
        assertEquals(study.roomId, home.cloudDevice().roomId);
    }

    @Test
    public void aNewRoomAddedWithPlusIsPickedForTheDevice() throws Exception {
        home = ThirdBindTests.home();
        DeviceOptionActivity page = open();
        // The + row opens a new-room dialog outside the page's own views, so its input is found
        // through the dialog's root view.
        ThirdBindTests.tapRow("+", R.id.tv_room);
        ((TextView) ThirdBindTests.shown("新建房间").getRootView().findViewById(R.id.et_input)).setText("阳台");
        ThirdBindTests.tapShown(R.id.tv_confirm);
        // Waits until the room exists in the cloud and its row appears on the page, which is when
        // it becomes the device's selection.
        home.await(() -> room("阳台") != null && ThirdBindTests.shown("阳台") != null);
        assertEquals("添加新房间成功", ThirdBindTests.toast());

        ThirdBindTests.tap(page, R.id.bt_next);
        home.await(() -> !toControl.isEmpty());
        assertEquals(room("阳台").roomId, home.cloudDevice().roomId);
        assertEquals("阳台", toControl.get(0).getString("roomName"));
    }

    @Test
    public void theNameMustBeGivenShortAndOfLettersDigitsOrChinese() throws Exception {
        home = ThirdBindTests.home();
        DeviceOptionActivity page = open();
        // Each case pairs an input with its toast: empty, 13 characters (one over the 12 allowed),
        // and a name with a punctuation mark.
        String[][] cases = {{"", "请输入设备名称"}, {"一二三四五六七八九十一二三", "请输入12个字以内的字符"}, {"冰箱!", "名称只支持中英文及数字"}};
        for (String[] c : cases) {
            ThirdBindTests.type(page, R.id.device_name, c[0]);
            ThirdBindTests.tap(page, R.id.bt_next);
            assertEquals(c[1], ThirdBindTests.toast());
            // Moves time on between cases so each tap gets its own toast.
            home.pass(1600);
        }
        // None of the rejected names reached the cloud.
        assertEquals("十字门冰箱", home.cloudDevice().name);
    }

    /** The page as the pairing leaves it: the fridge bound to the family, its name and rooms loaded. */
    private DeviceOptionActivity open() throws Exception {
        // The fridge is already bound to the test user's family, as pairing leaves it.
        home.cloudDevice().cid = CID;
        home.cloudDevice().familyId = FAMILY_ID;
        ThirdBindTests.save(ThirdBindTests.apFridge());
        // Subscribed before the page is shown so no event is missed; the action name is matched
        // exactly as the page posts it, spelling included.
        BusProvider.getBus().subscribe(this, new RxBus.Callback<CommonEvent>() {
            @Override
            public void onEvent(CommonEvent event) {
                if ("toContorlDevice".equals(event.getActionName())) {
                    toControl.add((JSONObject) event.getData());
                }
            }
        });
        DeviceOptionActivity page = home.show(DeviceOptionActivity.class);
        // Waits for both the device name fetched for the page and the room list, including the
        // suggestion 书房, so tests start from a loaded page.
        home.await(() -> "十字门冰箱".equals(ThirdBindTests.text(page, R.id.device_name)) && ThirdBindTests.shown("书房") != null);
        return page;
    }

    private CloudState.Room room(String name) {
        // Searches the family's rooms in the cloud by name and returns null when there is none,
        // which the await conditions rely on.
        for (CloudState.Room r : home.cloud.state.families.get(FAMILY_ID).rooms) {
            if (r.roomName.equals(name)) {
                return r;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance collecting events posted by later tests.
        BusProvider.getBus().unregister(this);
        if (home != null) {
            home.close();
        }
    }
}
