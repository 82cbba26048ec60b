/*
 * Covers the model list of one category, reached by tapping a category in the hub's grid. The
 * first test adds a model record to the cloud, checks the title and the row count, filters the
 * list by model text, then taps a model and expects the home page to start the reset page with
 * that record's serial stored as found manually. The second test searches for a text that matches
 * nothing and follows the hint's link to the scanner.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapItem;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The models of one category (DevManualActivity), opened from the hub's category grid. */
@RunWith(RobolectricTestRunner.class)
public class DevManualActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    /**
     * The hub builds the intent for the model page, and opening with that intent keeps its extras,
     * such as the chosen category.
     */
    private static DevManualActivity openAirConditioners() {
        AddDevActivity hub = open(AddDevActivity.class);
        awaitShows("挂式空调");
        tapItem("挂式空调");
        return open(DevManualActivity.class, next(hub, DevManualActivity.class));
    }

    @Test
    public void modelsAreGroupedByCodeAndFilteredAndAModelStartsPairingFromTheResetPage() throws Exception {
        CloudServer server = cloud();
        // the cloud's record of the model whose material code is 8005439
        server.state.addDevice("***8005439**************", "KFR-35GW", "挂式空调", "AC", "空调", "AIRCONDITION", "kl1");
        // The home page must be running, because it is the page that starts the reset page after a
        // model is picked.
        MainActivity home = home();
        DevManualActivity models = openAirConditioners();
        assertEquals("选择型号", ((TextView) models.findViewById(R.id.tv_title)).getText().toString());
        ListView list = models.findViewById(R.id.lv_devs);
        // Two rows, one per model code, for this category.
        assertEquals(2, list.getAdapter().getCount());

        EditText search = models.findViewById(R.id.et_search);
        // Lower case finds the upper-case model, so the filter ignores case.
        search.setText("kfr-26");
        // Lets the filter's result reach the list.
        AppTestSupport.pass(50);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows("KFR-26GW"));
        search.setText("变频");
        AppTestSupport.pass(50);
        assertFalse(shows("KFR-26GW"));

        tapRow("KFR-35GW/BP3");
        next(home, DeviceResetActivity.class);
        DeviceInfo pairing = SharedPref.getInstance().getDeviceInfo();
        // The stored serial is that of the cloud record added above, not the model name shown on
        // the row.
        assertEquals("***8005439**************", pairing.getSn());
        assertEquals("FIND_MANUAL", pairing.getFindWay());
        // After the tap, CommDataUtil counts the serial with code 8005441 in the same model set as
        // code 8005439.
        assertTrue(CommDataUtil.getIns().isInSameModelSet("***8005441**************", "8005439"));
    }

    @Test
    public void noMatchShowsTheHintWhoseLinkOpensTheScanner() throws Exception {
        cloud();
        DevManualActivity models = openAirConditioners();
        ((EditText) models.findViewById(R.id.et_search)).setText("没有这个型号");
        AppTestSupport.pass(50);
        assertEquals(View.VISIBLE, models.findViewById(R.id.ll_no_result).getVisibility());
        assertEquals(View.GONE, models.findViewById(R.id.lv_devs).getVisibility());

        TextView hint = models.findViewById(R.id.tv_no_result);
        // The hint's text is Spanned, and its first clickable span is the link.
        ClickableSpan[] link = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        assertEquals("去扫码添加", hint.getText().subSequence(((Spanned) hint.getText()).getSpanStart(link[0]),
                ((Spanned) hint.getText()).getSpanEnd(link[0])).toString());
        // Calling the span's onClick directly does what a tap on the link does.
        link[0].onClick(hint);
        // The scanner is told it was opened from the add-device flow, so it treats codes as
        // devices to add.
        assertEquals("FROM_ADD_DDEV", next(models, ScanQrCodeActivity.class).getStringExtra("scan_from"));
    }
}
