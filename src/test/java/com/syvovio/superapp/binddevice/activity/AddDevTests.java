/*
 * Helpers for the add-device tests, run under Robolectric. start() clears this area's singletons
 * by reflection and starts the cloud server, login() brings user CID online, and home() launches
 * the home page. open() and track() keep an ordered stack of activity controllers in OPENED, with
 * STOPPED marking the pages that a later page has paused and stopped; top() reads that stack to
 * find the page a new one covers, and closeAll() tears it down last first. The tap, touch, tapItem
 * and tapRow helpers find views through AppTestSupport.find and move the clock around each click,
 * while next() and awaitShows() poll in 50 ms steps for up to ten seconds. A test calls cloud() or
 * start() first, then home() if it needs it, then opens pages, and calls closeAll() in @After.
 */
package com.syvovio.superapp.binddevice.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.clj.fastble.BleManager;
import com.syvovio.superapp.binddevice.activity.singleblebind.SingleBleUtil;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.DeviceTypeUtil;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.mqtt.MqttCloud;

/**
 * The add-device area's tests: the cloud with the user logged in and the home family chosen, the home page running
 * (it receives the scan / manual-add results and opens the pairing pages), the phone's switches and permissions.
 */
public final class AddDevTests {
    public static final String CID = "10001";
    public static final int FAMILY_ID = 1;
    /**
     * Every controller this class opened or tracked, in opening order. The list is static, so
     * closeAll must clear it after each test; otherwise top() could pick a page from an earlier
     * test as the one to pause.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    /**
     * Controllers already paused and stopped because a later page covered them; closeAll only
     * destroys these instead of pausing and stopping them a second time.
     */
    private static final List<ActivityController<? extends Activity>> STOPPED = new ArrayList<>();

    private AddDevTests() {
    }

    /**
     * A fresh app process as far as this area's singletons go (they keep the Context and preferences of the app
     * they were made with), the cloud started and user CID logged in with a password, family 1 chosen.
     */
    public static CloudServer cloud() throws Exception {
        // The server must exist before login, which reads the user from its state and logs in
        // against it.
        CloudServer server = start();
        login(server);
        return server;
    }

    /**
     * As cloud(), nobody logged in yet. Robolectric keeps the app's static fields from test to test; the singletons of
     * this area that hold a Context, preferences or what a scan found start afresh, as in a new app process.
     */
    public static CloudServer start() throws Exception {
        // Only the classes listed here are reset; a new singleton in this area that keeps a
        // Context or scan results must be added to this list, or it carries the previous test's
        // state.
        for (Class<?> type : new Class<?>[]{SharedPref.class, WifiGlobalManager.class, BleManager.class, BleManagerUtils.class,
                SingleBleUtil.class, ThirdDevUtils.class, DeviceTypeUtil.class, UserCenter.class}) {
            forget(type);
        }
        // This flag is a boolean field, not a field of type UserCenter, so forget() leaves it
        // alone and it is reset by hand.
        UserCenter.isUserOnline = false;
        PermissionUtil.resetPermissionShowing();
        // The static list in ActivityUtils is emptied so it starts empty, as in a new process.
        ActivityUtils.list.clear();
        AppTestSupport.appStart();
        CloudServer server = CloudServer.start();
        // The clock sync takes the server, so it can only run once the server has started.
        NetTests.syncClock(server);
        return server;
    }

    /** Drops the process-wide instance of a singleton class, so the next getInstance makes a new one. */
    private static void forget(Class<?> type) throws IllegalAccessException {
        // Only static fields whose declared type is exactly the class itself are cleared, for
        // example a static SharedPref field inside SharedPref; a holder declared as another type
        // is left as it is.
        for (Field f : type.getDeclaredFields()) {
            if (f.getType() == type && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                // The target object is null because the field is static.
                f.set(null, null);
            }
        }
    }

    /** User CID logs in with a password, as the login page does, and chooses family 1 on the home page. */
    public static void login(CloudServer server) throws Exception {
        // The server's state must already hold user CID; if it does not, get returns null and the
        // next line fails.
        CloudState.User user = server.state.users.get(CID);
        user.password = "secret12";
        // the broker takes the device token the cloud gives at this login
        MqttCloud.addUser(CID, null);
        // A one-element array, because the lambda can only write to an effectively final variable.
        JSONObject[] result = new JSONObject[1];
        UserCenter.getInstance().login(user.phone, user.password, r -> result[0] = r);
        // Waits for both the reply and the online flag, so neither one arriving first ends the
        // wait early.
        AppTestSupport.await(() -> result[0] != null && UserCenter.isUserOnline);
        // The family is set directly rather than picked in the UI. FAMILY_ID is the key that tests
        // use for per-family cloud data, such as deletedDevices.
        CommDataUtil.getIns().setFamilyInfo(new JSONObject().put("familyId", FAMILY_ID).put("familyName", "我的家"));
    }

    /** Location, camera and Bluetooth granted; location, Wi-Fi and Bluetooth switched on. */
    public static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        // All runtime permissions are granted at once on the application's shadow, so every page
        // sees them as already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiGlobalManager.getInstance().openWifi();
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * The home page of a user who agreed to the privacy terms before, started from the launcher. When the user is
     * logged in, the app starts as a new process does: nothing in memory, the home page logs in again with the login
     * kept on the phone (it waits for that).
     */
    public static MainActivity home() throws Exception {
        // Stored before launch so the home page does not ask for the privacy terms again.
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        // Read before the singleton is forgotten below, because that step sets the flag to false.
        boolean loggedIn = UserCenter.isUserOnline;
        if (loggedIn) {
            // The user's session is dropped from memory, so the launched home page has to log in
            // again from what the phone kept.
            forget(UserCenter.class);
            UserCenter.isUserOnline = false;
            HttpNetWork.getInstance().setLoginStateChange(true);
        }
        ActivityController<? extends Activity> home = AppTestSupport.launch();
        OPENED.add(home);
        if (loggedIn) {
            // When nobody was logged in, there is no login to wait for.
            AppTestSupport.await(() -> UserCenter.isUserOnline);
        }
        // 200 ms of clock lets the home page's start-up work run before the test goes on.
        AppTestSupport.pass(200);
        return (MainActivity) home.get();
    }

    /** The activity the intent opens over the page on top, which Android pauses and stops, created and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The covered page must be found before the new controller is added, because afterwards
        // top() would return the new page itself.
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            // The order follows Android: the page below is paused, the new page is created and
            // resumed, and only then is the page below stopped.
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        if (below != null) {
            below.stop();
            STOPPED.add(below);
        }
        // Lets work the new page posts during start-up run.
        AppTestSupport.pass(50);
        return controller.get();
    }

    /** Keeps a page the test built itself, to close it with the others; the page below is paused and stopped. */
    public static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            // The controller the test passes in may be only partly built (the scanner helper
            // passes one that is only created), so the page below is paused and stopped before the
            // test moves its page on.
            below.pause().stop();
            STOPPED.add(below);
        }
        OPENED.add(controller);
        return controller;
    }

    /** The page on top: the last one opened that is still running. */
    private static ActivityController<? extends Activity> top() {
        // Searches from the newest page back. For example, with OPENED holding home, hub and
        // scanner, home and hub in STOPPED and the scanner finishing, no page is running, so the
        // result is null and the next open() pauses nothing.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = OPENED.get(i);
            if (!STOPPED.contains(c) && !c.get().isFinishing() && !c.get().isDestroyed()) {
                return c;
            }
        }
        return null;
    }

    /**
     * Closes what the test opened, last first, as the user leaving the app would (the app keeps discovery listeners
     * and scans in process-wide singletons until its pages are destroyed).
     */
    public static void closeAll() {
        // Last first, so each page is torn down before the one it covered.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = OPENED.get(i);
            try {
                if (c.get().isDestroyed()) {
                    continue;
                }
                // Pages in STOPPED were paused and stopped when they were covered, so they are
                // only destroyed.
                if (!STOPPED.contains(c)) {
                    c.pause().stop();
                }
                // The catch below is per page, so a failure on one page still lets the rest be
                // destroyed.
                c.destroy();
            } catch (RuntimeException e) {
                // a page that is already partly gone
            }
        }
        // Both lists are cleared here so the next test starts with no pages.
        OPENED.clear();
        STOPPED.clear();
        // the cloud replies still on their way (the category list...) reach the closed pages now, not the next test
        for (int i = 0; i < 10; i++) {
            try {
                AppTestSupport.pass(50);
            } catch (RuntimeException e) {
                // a cloud reply that reached a page closed before it came
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        // An intent naming the class itself with no extras, which suits pages that need no input.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the activity to start the page of that class, skipping others it started before. */
    public static Intent next(Activity from, Class<? extends Activity> page) {
        // Each getNextStartedActivity removes one intent from the activity's queue, so intents
        // skipped here are gone for later calls of next.
        ShadowActivity shadow = shadowOf(from);
        Intent[] found = new Intent[1];
        List<String> others = new ArrayList<>();
        // The deadline is 10000 ms of wall time; each round also moves the app's clock by 50 ms so
        // the activity can get to its start call.
        for (long end = System.currentTimeMillis() + 10000; found[0] == null && System.currentTimeMillis() < end; ) {
            for (Intent i = shadow.getNextStartedActivity(); i != null && found[0] == null; i = shadow.getNextStartedActivity()) {
                // The match is by exact class name of an explicit component; an intent with no
                // component is listed among the others and never matches.
                if (i.getComponent() != null && page.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                } else {
                    others.add(String.valueOf(i));
                }
            }
            AppTestSupport.pass(50);
        }
        assertNotNull(page.getSimpleName() + " not started by " + from.getClass().getSimpleName() + "; it started " + others, found[0]);
        return found[0];
    }

    /** Taps the shown view of the screen (windows included) whose text is exactly this. */
    public static void tap(String text) {
        // Only a view whose whole text equals the argument matches; a longer text containing it
        // does not.
        TextView v = AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString()));
        assertNotNull("nothing shows \"" + text + "\"; the screen shows " + texts(), v);
        tapView(v);
    }

    /** Taps the shown view with this id. */
    public static void tap(int id) {
        View v = AppTestSupport.find(View.class, t -> t.getId() == id);
        // The id's resource name makes the failure message readable.
        assertNotNull("no shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
        tapView(v);
    }

    private static void tapView(View v) {
        // a throttled click (RxView) waits for the first tap after 0; let the clock move first
        AppTestSupport.pass(10);
        v.performClick();
        // Lets work the click posted run before the test checks what it did.
        AppTestSupport.pass(50);
    }

    /** A finger on the view and off again (a real tap: the view is pressed while its click runs). */
    public static void touch(String text) {
        TextView v = AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString()));
        assertNotNull("nothing shows \"" + text + "\"", v);
        // Both events share one down time. The up event comes 50 ms later, so the view is pressed
        // while its click runs.
        long t = SystemClock.uptimeMillis();
        // The point is the view's centre in its own coordinates; on a view with no size it is 0,0.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.pass(100);
    }

    /** Taps the row of a shown list or grid that shows this text. */
    public static void tapItem(String text) {
        // Requiring an AdapterView parent skips the same text shown outside a list, such as a
        // title.
        TextView v = AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString()) && list(t) != null);
        assertNotNull("no list row shows \"" + text + "\"", v);
        AdapterView<?> list = list(v);
        // getPositionForView gives the adapter position, but getChildAt counts only from the first
        // visible row. For example, with first visible position 3 and position 5, the row is child
        // 2.
        int position = list.getPositionForView(v);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        AppTestSupport.pass(10);
        // performItemClick reaches the list's item-click listener with the row's position and id,
        // as a real tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppTestSupport.pass(50);
    }

    /** Taps the row (of a list or recycler view that handles taps on its rows) that shows this text. */
    public static void tapRow(String text) {
        // Only texts that row() can place inside an AdapterView or RecyclerView row are
        // candidates.
        TextView v = AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString()) && row(t) != null);
        assertNotNull("no list row shows \"" + text + "\"; the screen shows " + texts(), v);
        tapView(row(v));
    }

    /** What a finger on the text hits: the nearest view that handles taps, inside a list row. */
    private static View row(View v) {
        // Walks up from the text and keeps the lowest ancestor with a click listener. It stops at
        // the view that is the list's direct child and returns that listener-holding view, or the
        // row itself if none was found.
        View tapped = null;
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (tapped == null && row.hasOnClickListeners()) {
                tapped = row;
            }
            if (row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView) {
                return tapped != null ? tapped : row;
            }
        }
        // The text is not inside a list or recycler view.
        return null;
    }

    /**
     * The nearest AdapterView ancestor. A RecyclerView is not an AdapterView, so texts in recycler
     * rows give null here.
     */
    private static AdapterView<?> list(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                return (AdapterView<?>) p;
            }
        }
        return null;
    }

    /** The texts shown on the screen, top window first (for failure messages). */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The predicate always answers false, so find visits every shown text view and the texts
        // are gathered as a side effect; empty texts are left out.
        AppTestSupport.find(TextView.class, t -> {
            if (t.getText().length() > 0) {
                texts.add(t.getText().toString());
            }
            return false;
        });
        return texts;
    }

    /** Waits until a shown view has this text. */
    public static void awaitShows(String text) {
        for (long end = System.currentTimeMillis() + 10000; !shows(text) && System.currentTimeMillis() < end; ) {
            AppTestSupport.pass(50);
        }
        // The final check runs again after the deadline, so text that appears in the last step
        // still passes.
        assertTrue("\"" + text + "\" not shown; the screen shows " + texts(), shows(text));
    }

    /** Whether a shown view of the screen has exactly this text (trailing spaces of an icon span aside). */
    public static boolean shows(String text) {
        // Only trailing spaces are stripped (a text shown with two trailing spaces still matches);
        // leading spaces must match exactly.
        return AppTestSupport.find(TextView.class, t -> text.equals(t.getText().toString().replaceAll(" +$", ""))) != null;
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return AppTestSupport.toast();
    }

    /** The confirm button of the app's confirm dialog. */
    public static void confirm() {
        // The dialog must be shown, or tap(int) fails its assertion.
        tap(R.id.bt_confirm);
    }
}
