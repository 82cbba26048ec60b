/*
 * Covers the model search page opened from the hub's search box. One test finds a fridge model by
 * a query with spaces around it and expects the home page to start the reset page with that
 * model's serial. The other checks one row per model code, that the multi-split row opens its own
 * guide, the empty-result and blank-query states, and that the search button closes the page.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.awaitShows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The model search (DevSearchActivity), opened from the hub's search box. */
@RunWith(RobolectricTestRunner.class)
public class DevSearchActivityTest {

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    /**
     * Tapping the hub's search box opens this page instead of typing in the hub.
     */
    private static DevSearchActivity openSearch() {
        AddDevActivity hub = open(AddDevActivity.class);
        tap(R.id.et_search);
        // Opened with the intent the hub started, so its extras carry over.
        return open(DevSearchActivity.class, next(hub, DevSearchActivity.class));
    }

    @Test
    public void aFoundModelStartsPairingFromTheResetPage() throws Exception {
        CloudServer server = cloud();
        server.state.addDevice("***1000501**************", "BCD-508", "十字门冰箱", "FRIDGE", "冰箱", "FRIDGE", "sof1");
        // The home page must run, because it starts the reset page after a result is picked.
        MainActivity home = home();
        DevSearchActivity search = openSearch();

        ((EditText) search.findViewById(R.id.et_search)).setText(" 十字门 ");
        // The query has spaces around it, yet the result shows, so the spaces do not stop the
        // match.
        awaitShows("BCD-508WQ");
        assertTrue(shows("508升十字对开门"));

        tapRow("BCD-508WQ");
        // Started by the home page, not by the search page.
        next(home, DeviceResetActivity.class);
        assertEquals("***1000501**************", SharedPref.getInstance().getDeviceInfo().getSn());
    }

    @Test
    public void resultsShowOneRowPerModelCodeAndTheMultiSplitOpensItsGuide() throws Exception {
        cloud();
        DevSearchActivity search = openSearch();
        EditText text = search.findViewById(R.id.et_search);
        ListView list = search.findViewById(R.id.lv_search);

        text.setText("KFR");
        awaitShows("KFR-26GW");
        // Two rows for this query, one per model code.
        assertEquals(2, list.getAdapter().getCount());

        // A new query replaces the previous results.
        text.setText("中空");
        awaitShows("ZKXDL-3");
        assertFalse(shows("KFR-26GW"));
        tapRow("ZKXDL-3");
        // This row opens its guide from the search page itself, not through the home page.
        next(search, XdlAddGuideActivity.class);

        text.setText("洗碗机");
        // Waits, because the no-result layout appears only after the reply.
        AppTestSupport.await(() -> search.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // A blank query is checked with no wait: the no-result layout and the clear button hide at
        // once.
        text.setText("  ");
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ib_clear).getVisibility());

        tap(R.id.tv_search);
        // With the query blank, the search button closes the page.
        assertTrue(search.isFinishing());
    }
}
