/*
 * Checks TvSupportActivity's list of models as served by the CloudServer after login. It covers
 * the first page of ten, further pages loaded as the list is scrolled to its last row, and a
 * search that filters, colours the matched text and shows the no-data view when nothing matches.
 * Rows are read straight from the adapter, with a fresh view built by getView for each, so no
 * layout pass is needed.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovio.smarthome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The list of TV models the app can bind, from the gateway, searched and paged. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class TvSupportActivityTest {
    private ActivityController<TvSupportActivity> controller;
    private TvSupportActivity page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TvTestSupport.login();
        controller = Robolectric.buildActivity(TvSupportActivity.class).setup();
        page = controller.get();
        list = page.findViewById(R.id.lv_tv_support);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String row(int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds a new row view for position and reads the model code shown in it.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_code)).getText().toString();
    }

    private int rows() {
        // Before the first answer the adapter may be unset, which counts as no rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void showsTheSupportedModels() {
        await(() -> rows() >= 10, "first page");
        assertEquals("43Q8", row(0));
        assertEquals("98Q10", row(9));
        assertEquals(View.GONE, page.findViewById(R.id.tv_support_no_data).getVisibility());
    }

    @Test
    public void scrollingPagesAndSearchFiltersAndHighlights() {
        await(() -> rows() >= 10, "first page");
        // Selecting the last shown row makes the page load the next one; each round waits for the
        // count to grow, and the loop ends once at least 24 rows are shown.
        for (int shown = rows(); shown < 24; shown = rows()) {
            list.setSelection(shown - 1);
            // shown changes with each round, so the lambda needs this effectively final copy.
            int before = shown;
            await(() -> rows() > before, "next page");
        }
        assertEquals("100D8", row(23));

        EditText search = page.findViewById(R.id.et_tv_support_search);
        // The search narrows the list to five rows.
        search.setText("Q10");
        await(() -> rows() == 5, "filtered");
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_code)).getText();
        assertEquals("55Q10", text.toString());
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // In "55Q10" the span runs from 2 to 5, exactly the matched "Q10".
        assertEquals(2, text.getSpanStart(marks[0]));
        assertEquals(5, text.getSpanEnd(marks[0]));

        search.setText("X1");
        await(() -> page.findViewById(R.id.tv_support_no_data).getVisibility() == View.VISIBLE, "no result");
        // With no result, the list container is hidden while the no-data view is shown.
        assertEquals(View.GONE, page.findViewById(R.id.pullToRefresh).getVisibility());
    }
}
