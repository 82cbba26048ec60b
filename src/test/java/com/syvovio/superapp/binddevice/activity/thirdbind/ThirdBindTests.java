/*
 * Builds the shared world for the pairing page tests and plays the system around them. home()
 * clears the app's process-wide singletons, restarts CloudServer, logs the test user in and
 * returns a Home with the phone on the home router. Tests then save a DeviceInfo variant, open
 * pages through the Home and drive them with tap and the other view helpers. Home.await and
 * Home.pass run the main looper, and on each tick they replay Wi-Fi network callbacks, BLE
 * appliance replies and devices coming online in the cloud state. PhoneWifi and WorkerSleep are
 * Robolectric shadows that tests register through @Config. close() ends pages and pairing helpers
 * so the next test starts clean.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.IppManager;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.AddDevTests;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.MulticastBind;
import com.syvovio.superapp.binddevice.utils.ThirdBindApConnect;
import com.syvovio.superapp.binddevice.utils.ThirdBleBind;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.ipp.IppLan;
import standin.lan.WifiHost;

/**
 * The home the pairing pages meet: the logged-in user and the cloud stand-in, the phone's radios (Wi-Fi on the home
 * router, Bluetooth on, location allowed), the appliance being paired, and what the system and the appliances do
 * while the pages wait (the phone joins a network the app enables, Wi-Fi callbacks, BLE answers, the cloud sees a
 * device that joined the router).
 */
public class ThirdBindTests {
    /**
     * Key of the test user in the cloud state's users map; home() logs in with that user's phone
     * and a password it sets.
     */
    static final String CID = "10001";
    /**
     * Written into the cached family JSON by home().
     */
    static final int FAMILY_ID = 1;
    /**
     * 24 characters long; BleAppliance hashes the SN it is given into its AES key, and a test can
     * list it as a hotspot name in inRange.
     */
    static final String SN = "FR01BCD5080000000000001X";
    /** the cloud's soft-AP fridge and one-key multicast air conditioner, waiting to be added (SN pairs over BLE) */
    static final String AP_SN = "FR01000501000000000000A1";
    static final String KL_SN = "AC08005439000000000000A1";
    static final String DEVICE_AP_PASSWORD = "4000000000";

    /** The singletons of the app's process that outlive a test in this JVM. */
    private static final String[][] SINGLETONS = {
            {"com.syvovio.superapp.binddevice.utils.WifiGlobalManager", "mInstance"},
            {"com.syvovio.superapp.binddevice.utils.BleManagerUtils", "mInstance"},
            {"com.syvovio.superapp.binddevice.utils.ThirdBleBind", "mInstance"},
            {"com.syvovio.superapp.binddevice.utils.ThirdBindApConnect", "mInstance"},
            {"com.syvovio.superapp.binddevice.utils.MulticastBind", "mInstance"},
            {"com.clj.fastble.BleManager", "instance"},
            {"com.syvovio.superapp.utility.cache.SharedPref", "instance"},
            {"com.syvovio.superapp.utility.SpUtil", "sSpUtil"},
            {"com.syvovio.superapp.utility.CommDataUtil", "mInstance"},
            {"com.syvovio.superapp.utility.InNetStatUtil", "instance"},
            {"com.syvovio.superapp.usercenter.UserCenter", "sInstance"},
            {"com.syvovio.superapp.login.LoginManager", "sInstance"},
    };

    /**
     * A new start of the app with the user of CID logged in, his home family cached, the cloud stand-in running, and
     * the phone on the home router with Bluetooth on and location allowed. The cloud starts afresh; the appliance SN
     * is known to it, unbound and not online.
     */
    static Home home() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            // setAccessible lets the reflective write through whatever access the field declares;
            // set with a null receiver writes the static field.
            f.setAccessible(true);
            f.set(null, null);
        }
        // These statics are not singleton fields in the list above, so the login flag, user info
        // and request timestamp are cleared by hand.
        UserCenter.isUserOnline = false;
        HttpNetWork.getInstance().userInfo = null;
        HttpNetWork.getInstance().mSafeTimeStamp = 0;
        // Stopping first means a server left running by an earlier test does not hand its state to
        // this one.
        CloudServer.stop();
        CloudServer cloud = CloudServer.start();
        AppTestSupport.appStart();
        // Run after both the cloud and the app have started, so the app's clock is matched to the
        // new server.
        NetTests.syncClock(cloud);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CloudState.User user = cloud.state.users.get(CID);
        user.password = "secret12";
        // A one-element array so the callback lambda can set a flag that the await on the next
        // line polls until the login reply has arrived.
        boolean[] loggedIn = new boolean[1];
        UserCenter.getInstance().login(user.phone, "secret12", response -> loggedIn[0] = true);
        NetTests.await(() -> loggedIn[0]);
        assertTrue(UserCenter.isUserOnline);
        // With FAMILY_ID 1 this caches {"familyId":1,"familyName":"我的家"} as the current family.
        SharedPref.getInstance().putString(Constant.CACHE_FAMILY_INFO, "{\"familyId\":" + FAMILY_ID + ",\"familyName\":\"我的家\"}");
        // The device stays offline until a condition registered with goesOnlineWhen turns true in
        // a tick.
        cloud.state.devices.get(SN).online = false;
        Home home = new Home(cloud);
        // started("") drains every start the app made during setup and login into starts, and
        // clear drops them, so started() only reports starts made after the home was built.
        home.started("");
        home.starts.clear();
        return home;
    }

    /** The fridge as the add page saves it before the pairing pages: a hotspot (AP) device of the 2nd pairing generation. */
    static DeviceInfo apFridge() {
        // The three network fields set here on the shared fridge are all that tell the variants
        // apart.
        DeviceInfo info = fridge();
        info.setIs_new_network("1");
        info.setNet_mode_code("sof");
        info.setConfigNetworkSeq("1");
        return info;
    }

    /** The fridge paired over BLE (1st generation, no hotspot). */
    static DeviceInfo bleFridge() {
        DeviceInfo info = fridge();
        info.setIs_new_network("0");
        info.setNet_mode_code("sof1");
        info.setConfigNetworkSeq("3");
        return info;
    }

    /** The fridge paired by multicast quick connect (kl, 2nd generation). */
    static DeviceInfo multicastFridge() {
        DeviceInfo info = fridge();
        info.setIs_new_network("1");
        info.setNet_mode_code("kl2");
        info.setConfigNetworkSeq("3");
        return info;
    }

    /**
     * The fields shared by every variant; each variant then sets is_new_network, net_mode_code and
     * configNetworkSeq.
     */
    private static DeviceInfo fridge() {
        DeviceInfo info = new DeviceInfo();
        info.setSn(SN);
        info.setBindType(1);
        info.setDy_big_code("FRIDGE");
        info.setDy_big_name("冰箱");
        info.setDm_name("十字门冰箱");
        info.setDm_code("BCD-508");
        info.setDevModelCode("BCD-508");
        info.setMaterialCode("BCD5080");
        info.setReset_url("https://static.example/reset/BCD-508.png");
        info.setReset_info("长按冰箱显示屏上的“Wi-Fi”键5秒，听到提示音后松开");
        return info;
    }

    static void save(DeviceInfo info) {
        // Goes through the SharedPref singleton that home() reset, so call it after home() and
        // before opening the page that reads it.
        SharedPref.getInstance().putDeviceInfo(info);
    }

    static DeviceInfo saved() {
        return SharedPref.getInstance().getDeviceInfo();
    }

    static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Fails with the view's resource entry name when the view is missing or hidden, so a test
        // never clicks what the user could not see.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        // Lets the main looper run for 50 ms so the click handler and the work it posts are done
        // before the next assertion.
        AppTestSupport.pass(50);
    }

    /**
     * Sets the text directly, without checking visibility and without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the shown view with this id in the top window that has one (a dialog over the page). */
    static void tapShown(int id) {
        View v = AppTestSupport.find(View.class, view -> view.getId() == id);
        assertTrue("not shown", v != null);
        v.performClick();
        AppTestSupport.pass(50);
    }

    /** A shown TextView with this text, in any window on screen (dialogs too), or null. */
    static TextView shown(String text) {
        return AppTestSupport.find(TextView.class, v -> v.getText().toString().equals(text));
    }

    /** Taps the row of a list in the top window that shows this name (a Wi-Fi list row, a room chip). */
    static void tapRow(String name, int rowId) {
        View v = shown(name);
        // Walks up from the matched text through parent Views until one carries rowId; a parent
        // that is not a View ends the walk with null, and the assertion below fails.
        while (v != null && v.getId() != rowId) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("no row " + name, v != null);
        v.performClick();
        AppTestSupport.pass(50);
    }

    /** The text of the toast shown last. */
    static String toast() {
        return AppTestSupport.toast();
    }

    /** The user presses Back on the page. */
    static void back(Activity page) {
        page.onBackPressed();
        AppTestSupport.pass(50);
    }

    /** The home: the cloud, the phone's Wi-Fi and the appliances; await() plays what happens while the pages wait. */
    static final class Home {
        final CloudServer cloud;
        final WifiManager wifi;
        /**
         * Per SN, the condition that puts it online; tick checks them in registration order, and a
         * second goesOnlineWhen for the same SN replaces the first condition.
         */
        private final Map<String, BooleanSupplier> joined = new LinkedHashMap<>();
        private final List<BleAppliance> bleAppliances = new ArrayList<>();
        /**
         * An identity set, so callbacks are compared by reference and each registered object hears
         * of the network exactly once, whatever its equals does.
         */
        private final Set<ConnectivityManager.NetworkCallback> told = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * getNextStartedActivity removes each intent it returns, so they are kept here and
         * started() can be asked about the same start more than once.
         */
        private final List<Intent> starts = new ArrayList<>();
        /**
         * Every page opened through the home, so close() can tear them all down.
         */
        private final List<ActivityController<?>> pages = new ArrayList<>();

        Home(CloudServer cloud) {
            this.cloud = cloud;
            // The WifiManager the app's own WifiGlobalManager singleton hands out, so scan results
            // and connections set on it are what the app reads.
            wifi = WifiGlobalManager.getInstance().getWifiManager();
            // The scan list holds only the home router before the phone joins it.
            inRange();
            WifiHost.join(wifi, WifiHost.HOME_SSID, WifiHost.HOME_NET_ID);
        }

        /** The networks the phone sees: the home router and the given hotspots (device APs, 24-char SNs). */
        void inRange(String... hotspots) {
            List<android.net.wifi.ScanResult> scan = new ArrayList<>();
            // Each call replaces the whole list, so hotspots listed by an earlier call are
            // dropped. The router is at 2437 MHz and -50 dBm; every hotspot shares one BSSID at
            // 2412 MHz and a stronger -40 dBm.
            scan.add(ShadowScanResult.newInstance(WifiHost.HOME_SSID, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437));
            for (String hotspot : hotspots) {
                scan.add(ShadowScanResult.newInstance(hotspot, "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
            }
            shadowOf(wifi).setScanResults(scan);
        }

        /** The cloud sees the appliance online once it has joined the router. */
        void goesOnlineWhen(String sn, BooleanSupplier joinedRouter) {
            joined.put(sn, joinedRouter);
        }

        /** A BLE appliance near the phone, advertising its SN; it takes the router from the phone and joins it. */
        BleAppliance bleAppliance(String sn, String mac, String routerSsid, String routerPassword) {
            BleAppliance appliance = new BleAppliance(sn, mac, routerSsid, routerPassword);
            bleAppliances.add(appliance);
            // Links the cloud's online flag to the appliance's joined flag, which its tick sets
            // once the frames it decrypts hold the router's SSID and password.
            goesOnlineWhen(sn, () -> appliance.joined);
            return appliance;
        }

        /** Opens a page as the system does for an intent (null: the page's own), created, started and resumed. */
        <T extends Activity> ActivityController<T> open(Class<T> page, Intent intent) {
            // The controller is kept for close(); next() passes the app's own intent here, so that
            // page receives the extras the app sent.
            ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
            pages.add(controller);
            return controller;
        }

        <T extends Activity> T show(Class<T> page) {
            return open(page, null).get();
        }

        /** The last start of this page (class name) since the home was made, or null. */
        Intent started(String page) {
            return started(i -> i.getComponent() != null && page.equals(i.getComponent().getClassName()));
        }

        /** The last start of a page for this action (a system screen), or null. */
        Intent startedAction(String action) {
            return started(i -> action.equals(i.getAction()));
        }

        private Intent started(Predicate<Intent> match) {
            // Moves every pending start out of the shadow application's queue into starts, oldest
            // first.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                starts.add(i);
            }
            // Searches newest first, so the most recent matching start wins.
            for (int i = starts.size() - 1; i >= 0; i--) {
                if (match.test(starts.get(i))) {
                    return starts.get(i);
                }
            }
            return null;
        }

        Intent started(Class<?> page) {
            return started(page.getName());
        }

        /** The app started anew on its home page, and the scanner handing the page the scanned sn. */
        void scan(String sn) throws Exception {
            AddDevTests.home();
            ActivityUtils.setIntentResult(sn, 2);
        }

        /** Opens the page the app started last of this class, once it has. */
        <T extends Activity> T next(Class<T> page) {
            // Waits for the start and then opens the page with that very intent.
            await(() -> started(page) != null);
            return open(page, started(page)).get();
        }

        CloudState.Device cloudDevice(String sn) {
            return cloud.state.devices.get(sn);
        }

        /** Ends what the test left running: the pages, the pairing helpers' threads and timers, the IPP core. */
        void close() {
            for (ActivityController<?> page : pages) {
                try {
                    // A page the test already destroyed may throw here; that is ignored so the
                    // helpers below are still stopped.
                    page.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already gone
                }
            }
            AddDevTests.closeAll();
            ThirdBleBind.getInstance().stopBind();
            ThirdBindApConnect.getInstance().stopBind();
            MulticastBind.getInstance().stopBind();
            MulticastBind.getInstance().release();
            BleManagerUtils.getInstance().stopScan();
            IppManager.getInstance().stopIpp();
            IppLan.reset();
            // Puts this static back to 60 so a value set during a test does not carry into later
            // tests.
            Kits.inNetConfig.BIND_ALL_TIME = 60;
        }

        /** The network the phone is on. */
        String ssid() {
            // Android reports a UTF-8 SSID inside double quotes; they are stripped so it compares
            // with plain names such as WifiHost.HOME_SSID.
            return wifi.getConnectionInfo().getSSID().replace("\"", "");
        }

        /** The phone is on this network (5G when frequency is above 4900 MHz). */
        void on(String ssid, int netId, int frequency) {
            WifiHost.join(wifi, ssid, netId);
            // The frequency is set on the connection info after the join, then stored back; for
            // example 2412 reports 2.4 GHz and 5180 reports 5G.
            WifiInfo info = wifi.getConnectionInfo();
            shadowOf(info).setFrequency(frequency);
            shadowOf(wifi).setConnectionInfo(info);
        }

        /** The phone is on no network. */
        void notConnected() {
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        }

        /** The user switches Wi-Fi in the system settings; the system tells the apps. */
        void wifiSwitch(boolean on) {
            // The state is set before the broadcast so receivers that ask getWifiState see the new
            // value; the 50 ms pass then lets them run.
            shadowOf(wifi).setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            AppTestSupport.pass(50);
        }

        /** The user switches the phone's hotspot on or off. */
        void hotspot(boolean on) {
            ((PhoneWifi) Shadow.extract(wifi)).hotspot = on;
        }

        CloudState.Device cloudDevice() {
            return cloud.state.devices.get(SN);
        }

        /** Runs the app (main looper and its threads) and the home around it until done, or fails after 30 s. */
        void await(BooleanSupplier done) {
            // done is checked before each round, so a condition that already holds returns at once
            // without a tick. The limit is wall-clock time, not Robolectric's clock.
            for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
                AppTestSupport.pass(50);
                tick();
            }
            // Repeats the check after the loop, so a timeout fails the test here.
            assertTrue(done.getAsBoolean());
        }

        /** Runs the app and the home for ms. */
        void pass(long ms) {
            // ms of zero or less runs nothing; otherwise whole 50 ms rounds run until the time is
            // up, so the total can overshoot by one round.
            for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
                AppTestSupport.pass(50);
                tick();
            }
        }

        private void tick() {
            // the system: a Wi-Fi network is up, so each Wi-Fi callback the app registered hears of it once
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            Set<ConnectivityManager.NetworkCallback> registered = shadowOf(cm).getNetworkCallbacks();
            // Forgets callbacks the app has unregistered, so the same object registered again is
            // told of the network again.
            told.retainAll(registered);
            // A network id of -1 means no connection, so nothing is told while notConnected()
            // holds; callbacks registered meanwhile hear of the network once the phone joins one.
            int netId = wifi.getConnectionInfo().getNetworkId();
            for (ConnectivityManager.NetworkCallback callback : registered) {
                if (netId != -1 && told.add(callback)) {
                    callback.onAvailable(ShadowNetwork.newInstance(netId));
                }
            }
            // Appliances answer before the online check below, so one that joins the router in
            // this tick is online in the same tick.
            for (BleAppliance appliance : bleAppliances) {
                appliance.tick();
            }
            for (Map.Entry<String, BooleanSupplier> e : joined.entrySet()) {
                if (e.getValue().getAsBoolean()) {
                    // Nothing here ever sets a device back offline, even if its condition later
                    // turns false.
                    cloud.state.devices.get(e.getKey()).online = true;
                }
            }
        }
    }

    /**
     * The phone's Wi-Fi as the system runs it: a network the app enables (attemptConnect) is joined at once when it
     * is in range (in the scan list); the home network, which the app did not add, is always in range.
     */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        @RealObject
        private WifiManager realWifi;
        /** the phone's own hotspot (tethering) switch */
        boolean hotspot;

        @Implementation
        protected boolean isWifiApEnabled() {
            return hotspot;
        }

        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // super records the enable and gives its result; a join is only attempted when it
            // succeeded and attemptConnect was asked.
            boolean enabled = super.enableNetwork(netId, attemptConnect);
            WifiConfiguration config = getWifiConfiguration(netId);
            // No configuration for netId means the app never added that network, and it is taken
            // as the home network. Configured SSIDs carry quotes, which are stripped before
            // comparing with scan results.
            String ssid = config == null ? WifiHost.HOME_SSID : config.SSID.replace("\"", "");
            if (enabled && attemptConnect) {
                // The network is joined under the app's netId only when its SSID is in the current
                // scan list; otherwise the phone stays where it was.
                for (android.net.wifi.ScanResult result : getScanResults()) {
                    if (result.SSID.equals(ssid)) {
                        WifiHost.join(realWifi, ssid, netId);
                        break;
                    }
                }
            }
            return enabled;
        }
    }

    /**
     * SystemClock as on a phone: sleep() blocks the app's worker threads for the time asked, as Android does
     * (Robolectric only moves its clock on, so their polling loops would end at once); the main thread keeps
     * Robolectric's clock.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class WorkerSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main looper's thread the call only moves Robolectric's clock on, so delayed
            // messages come due without the test waiting in real time.
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
                return;
            }
            long end = System.currentTimeMillis() + millis;
            boolean interrupted = false;
            // left is recomputed from the wall clock after each Thread.sleep, so an interrupt does
            // not shorten the wait: sleep(200) interrupted at 60 ms sleeps about 140 ms more.
            for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                // Sets the interrupt flag again so the calling thread can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * An appliance with a BLE pairing module, on Robolectric's Bluetooth shadows: it advertises its SN as local name,
     * offers the pairing service 000018aa with the characteristic 00002aaa (write, indicate), takes the phone's
     * pairing frames (2: router MAC and SSID, 3: password, AES/CBC with the MD5 of its SN as key and IV; 4: check),
     * acknowledges them with an indication longer than 4 bytes, and, when they are the router's, joins the router and
     * reports 20 00 00 06 (online); wrong ones it reports as 30 00 00 08 (authentication failed).
     */
    static final class BleAppliance {
        static final UUID SERVICE = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
        static final UUID CHARACTERISTIC = UUID.fromString("00002aaa-0000-1000-8000-00805f9b34fb");
        /**
         * The standard Client Characteristic Configuration descriptor, which a central writes to
         * turn indications on.
         */
        static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        /**
         * Five bytes long, so the app can tell it from the four-byte status reports sent after it.
         */
        static final byte[] ACK = {1, 0, 2, 0, 0};

        final String sn;
        final String routerSsid;
        final String routerPassword;
        final BluetoothDevice device;
        volatile String ssid;
        volatile String password;
        volatile boolean joined;
        /**
         * Null until the app connects; until then tick does nothing and disconnected() is false.
         */
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;
        /**
         * The last write already answered; identical bytes written again are not answered a second
         * time.
         */
        private byte[] lastFrames;

        BleAppliance(String sn, String mac, String routerSsid, String routerPassword) {
            this.sn = sn;
            this.routerSsid = routerSsid;
            this.routerPassword = routerPassword;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            device = adapter.getRemoteDevice(mac);
            // From here on, a connectGatt to this device calls connected with the new
            // BluetoothGatt.
            shadowOf(device).setGattConnectionInterceptor(this::connected);
            byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
            // Two advertising structures: flags, then the complete local name, each led by a
            // length byte that counts its type byte. A 24-character SN gives a name length byte of
            // 25 and a 29-byte record.
            byte[] record = ByteBuffer.allocate(5 + name.length).put(new byte[]{2, 1, 6, (byte) (name.length + 1), 9}).put(name).array();
            ScanResult advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
            // Kept in the scanner for scans started later, and also handed to callbacks already
            // registered, so a page that is scanning now sees the appliance at once.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(1, advert);
            }
        }

        private void connected(BluetoothGatt g) {
            gatt = g;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            // The service must be discoverable before the link is reported; otherwise the app's
            // service discovery would not find the pairing characteristic.
            shadowOf(g).addDiscoverableService(service);
            // Lets the app's setCharacteristicNotification on this characteristic succeed.
            shadowOf(g).allowCharacteristicNotification(characteristic);
            // Reports the link as connected to the callback the app passed to connectGatt.
            shadowOf(g).notifyConnection(device.getAddress());
        }

        /** Reads what the phone wrote last and answers new pairing frames. */
        void tick() {
            // Only the latest write is seen; anything written between two ticks and then
            // overwritten is never answered.
            byte[] written = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
            // Only writes of at least 4 bytes that begin with frame 2 are pairing frames worth
            // answering.
            if (written == null || written.length < 4 || written[0] != 2 || Arrays.equals(written, lastFrames)) {
                return;
            }
            lastFrames = written;
            try {
                // The 16-byte MD5 of the SN serves as both the AES-128 key and the CBC IV.
                byte[] key = MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.UTF_8));
                ByteBuffer frames = ByteBuffer.wrap(written);
                // Frames are read in order from one buffer, 2 and then 3; a wrong command byte or
                // a failed decrypt is rethrown as IllegalStateException, which fails the tick.
                byte[] snData = decrypt(frame(frames, 2), key);
                // The decrypted frame 2 holds the SSID length at byte 6 and the SSID from byte 7
                // on; a length of 6 reads bytes 7 to 12.
                ssid = new String(snData, 7, snData[6], StandardCharsets.UTF_8);
                password = new String(decrypt(frame(frames, 3), key), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            indicate(ACK);
            // Recomputed for every new write, so a later wrong write sets joined back to false,
            // although the cloud keeps the device online.
            joined = ssid.equals(routerSsid) && password.equals(routerPassword);
            indicate(joined ? new byte[]{0x20, 0, 0, 6} : new byte[]{0x30, 0, 0, 8});
        }

        /** The phone closed the GATT link. */
        boolean disconnected() {
            return gatt != null && shadowOf(gatt).isClosed();
        }

        private static byte[] frame(ByteBuffer frames, int command) {
            // Each frame is a command byte, one skipped byte, an unsigned length byte and that
            // many data bytes; the buffer's position moves past it so the next call reads the
            // following frame.
            if (frames.get() != command) {
                throw new IllegalStateException("frame " + command + " expected");
            }
            frames.get();
            // The & 0xFF keeps lengths of 128 to 255 from turning negative.
            byte[] data = new byte[frames.get() & 0xFF];
            frames.get(data);
            return data;
        }

        private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            // doFinal also strips the PKCS5 padding; a wrong key or corrupted data usually fails
            // here with a padding error.
            return cipher.doFinal(data);
        }

        private void indicate(byte[] value) {
            characteristic.setValue(value);
            // setValue comes first, so a callback that reads the characteristic's value gets the
            // same bytes; the callback runs on the calling thread.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        }
    }

}
