/*
 * Puts a PullToRefreshLayout holding a RecyclerView into an AppCompat activity, drags it downward
 * with synthetic touch events, and checks whether the refresh listener fires. showLayout builds
 * the layout and records a refresh in the refreshed flag. drag sends one down, ten moves and one
 * up, then lets the main looper run for a second. Distances are dp times the display density: 200
 * dp passes the refresh trigger and 40 dp does not.
 */
package com.syvovio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The pull-to-refresh of the device lists, in an androidx activity themed from the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    /**
     * A one-element array, so the lambda in showLayout can set it; JUnit makes a new instance per
     * test, so the flag starts false each time.
     */
    private final boolean[] refreshed = new boolean[1];

    private PullToRefreshLayout showLayout() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set before the views are created; AppCompat views need an AppCompat
        // theme.
        activity.setTheme(R.style.AppTheme);
        PullToRefreshLayout layout = new PullToRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefreshListener(() -> refreshed[0] = true);
        // 480 by 800 pixels gives the layout a fixed size to be pulled within.
        activity.setContentView(layout, new FrameLayout.LayoutParams(480, 800));
        assertEquals("SmartHome", activity.getString(R.string.app_name));
        // one resource table for every R package the code imports
        assertEquals(R.string.app_name, com.syvovio.base.R.string.app_name);
        assertEquals(R.string.app_name, org.apache.cordova.R.string.app_name);
        return layout;
    }

    private void drag(PullToRefreshLayout layout, float distance) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps move the finger from y 10 to 10 plus distance, 10 ms apart. For
            // example, 40 dp at density 1 is 4 px per step.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        // Idling the main looper for a second lets the release animation and any refresh callback
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullingPastTheTriggerRefreshes() {
        PullToRefreshLayout layout = showLayout();
        float density = layout.getResources().getDisplayMetrics().density;
        drag(layout, 200 * density);
        assertTrue(refreshed[0]);
    }

    @Test
    public void aShortPullSpringsBackWithoutRefreshing() {
        PullToRefreshLayout layout = showLayout();
        float density = layout.getResources().getDisplayMetrics().density;
        drag(layout, 40 * density);
        assertFalse(refreshed[0]);
        // After the short pull the child at index 1 must be back at top 0.
        assertEquals(0, layout.getChildAt(1).getTop());
    }
}
