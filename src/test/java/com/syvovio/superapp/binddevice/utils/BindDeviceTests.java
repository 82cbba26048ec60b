/*
 * Shared setup for the add-device tests under Robolectric. It starts the app against a CloudServer
 * with a logged-in user and a home family, opens the home screen and creates cloud devices. It
 * also records the activities the app starts and the CommonEvents on the bus, and plays nearby
 * Bluetooth devices: advertisers and a BLE pairing module. State is static and tied to the running
 * test. startedIntents belongs to one application instance, and homeScreen belongs to one test, so
 * closeHome must run after any test that called home().
 */
package com.syvovio.superapp.binddevice.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.content.Intent;

import com.blankj.rxbus.RxBus;
import com.elvalio.net.NetTests;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The add-device helpers' tests: the app started with the cloud, a logged-in family owner, the events on the bus. */
public final class BindDeviceTests {
    /**
     * The user that loggedIn logs in, and the owner that binding tests expect on a bound device.
     */
    public static final String CID = "10001";
    /**
     * The family id loggedIn stores as the current family; bound devices are expected to carry it.
     */
    public static final int FAMILY_ID = 1;
    /** the activities the app asked to start in the running test (its application) */
    private static final List<Intent> startedIntents = new ArrayList<>();
    /**
     * The application that startedIntents belongs to; a different one means a new test, and the
     * list is emptied.
     */
    private static Object startedIn;
    /** the home screen of the running test */
    private static ActivityController<MainActivity> homeScreen;

    private BindDeviceTests() {
    }

    /** The app's start, the cloud stand-in, its first user logged in and the home family loaded (as the web page saves it). */
    public static CloudServer loggedIn() throws Exception {
        AppTestSupport.appStart();
        CloudServer server = CloudServer.start();
        NetTests.syncClock(server);
        // Logs in only when no user is online or a different user is, so repeated calls in one
        // test reuse the session.
        if (!UserCenter.isUserOnline || !CID.equals(UserCenter.getInstance().getUserInfo().getCid())) {
            CloudState.User user = server.state.users.get(CID);
            user.password = "secret12";
            JSONObject[] result = new JSONObject[1];
            UserCenter.getInstance().login(user.phone, user.password, r -> result[0] = r);
            // The wait needs both the callback result and the online flag set.
            await(() -> result[0] != null && UserCenter.isUserOnline);
        }
        // The family is set on every call, even when the login was skipped.
        CommDataUtil.getIns().setFamilyInfo(new JSONObject().put("familyId", FAMILY_ID).put("familyName", "我的家").put("isMaster", true));
        return server;
    }

    /** The home screen as a returning user sees it: consent given, guide seen, the page mounted (the splash gone). */
    public static MainActivity home() throws Exception {
        AppTestSupport.appStart();
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, AppInfo.getVersionCode());
        homeScreen = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launcherIntent()).setup();
        MainActivity home = homeScreen.get();
        // The page-mounted action is sent as the web page would send it, then the test waits until
        // the splash view stops showing.
        page(home, new JSONObject().put("action", "ACTION_WEB_PAGE_MOUNTED"));
        await(() -> !home.mSplashAndAdImgView.isShowing());
        return home;
    }

    /** Closes the home screen of this test (call it after a test that started one). */
    public static void closeHome() {
        // Skips a screen that is already destroyed and forgets it, so a second call, or one in a
        // test without home(), does nothing.
        if (homeScreen != null && !homeScreen.get().isDestroyed()) {
            homeScreen.pause().stop().destroy();
        }
        homeScreen = null;
    }

    /** The home page sends an action to native code (cordova.exec ToNativeBridge sendDataToNative). */
    public static Object page(MainActivity home, JSONObject action) throws Exception {
        HmCordovaWebView webView = home.findViewById(R.id.webView);
        return new AppTestSupport.WebPage(webView).exec("ToNativeBridge", "sendDataToNative", action);
    }

    /** A device the cloud knows, unbound; online as given. */
    public static CloudState.Device device(CloudServer server, String sn, String bigCode, String netMode, boolean online) {
        // The model is "M-" plus the first four characters of sn, and the name is "设备" plus sn
        // from index 20. For AC03KFR35GW0000000000003 that gives M-AC03 and 设备0003. sn needs at
        // least 20 characters or substring throws. bigCode fills three fields.
        CloudState.Device d = server.state.addDevice(sn, "M-" + sn.substring(0, 4), "设备" + sn.substring(20), bigCode,
                bigCode, bigCode, netMode);
        d.online = online;
        return d;
    }

    public static void await(BooleanSupplier done) {
        AppTestSupport.await(done);
    }

    public static void pass(long ms) {
        // Waits by wall-clock time, calling AppTestSupport.pass(50) until ms have elapsed.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            AppTestSupport.pass(50);
        }
    }

    /** The activity of this class that the app asked to start last in this test, null when none. */
    public static Intent started(Class<? extends Activity> type) {
        // Robolectric builds a new application for each test, so a different application means the
        // list holds another test's intents and must be cleared.
        if (startedIn != RuntimeEnvironment.getApplication()) {
            startedIn = RuntimeEnvironment.getApplication();
            startedIntents.clear();
        }
        Intent next;
        // getNextStartedActivity removes each intent from the shadow's queue, so the intents are
        // kept in startedIntents for later calls and for starts().
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startedIntents.add(next);
        }
        // Searches from the end so the latest matching start wins; intents without a component are
        // skipped.
        for (int i = startedIntents.size() - 1; i >= 0; i--) {
            Intent intent = startedIntents.get(i);
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** How many times the app asked to start an activity of this class in this test. */
    public static int starts(Class<? extends Activity> type) {
        // Called first to reset the list for a new test and to drain new starts into it.
        started(type);
        int n = 0;
        for (Intent intent : startedIntents) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    /** The text of the toast shown last. */
    public static String toast() {
        return AppTestSupport.toast();
    }

    /** Bluetooth on and its permissions granted, as on the phone. */
    public static BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is enabled and the three permissions are granted to the application,
        // so the app's checks pass.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        return adapter;
    }

    /** A device nearby advertises: every running BLE scan hears its flags and local name, or its manufacturer data. */
    public static BluetoothDevice advertise(String mac, String localName, int manufacturer, byte[] data, int rssi) {
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The 62 bytes hold the flags, name and manufacturer entries; a longer name or data
        // overflows the buffer. Little-endian order writes the manufacturer id low byte first.
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        // Each entry is length, type, value, and the length counts the type byte; the flags entry
        // is 2, 0x01, 0x06.
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        if (localName != null) {
            byte[] name = localName.getBytes(StandardCharsets.US_ASCII);
            // Complete local name, type 0x09: a name of ABC gives 4, 0x09, A, B, C. Characters
            // outside ASCII are written as ?.
            record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        }
        if (data != null) {
            // Manufacturer data, type 0xFF: the length adds 3 for the type byte and the two-byte
            // id, so 4 data bytes give a length of 7.
            record.put((byte) (data.length + 3)).put((byte) 0xFF).putShort((short) manufacturer).put(data);
        }
        // Only the bytes written are parsed, not the unused rest of the buffer.
        byte[] bytes = Arrays.copyOf(record.array(), record.position());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, SystemClock.elapsedRealtimeNanos());
        // Walks a copy of the registered callbacks, so a callback that stops its scan while
        // handling the result does not change the list being walked.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        AppTestSupport.pass(50);
        return device;
    }

    public static BluetoothDevice advertise(String mac, String localName, int rssi) {
        return advertise(mac, localName, 0, null, rssi);
    }

    /**
     * A Wi-Fi module with BLE pairing: service 000018aa, characteristic 00002aaa that the phone writes the Wi-Fi
     * frames to and that indicates the module's replies. It accepts the phone's connection at once.
     */
    public static final class BleModule {
        static final UUID SERVICE = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
        static final UUID CHARACTERISTIC = UUID.fromString("00002aaa-0000-1000-8000-00805f9b34fb");
        static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        public final String mac;
        /**
         * Set in the connection interceptor and read by the test through written and indicate;
         * volatile so the test thread sees the values once they are set.
         */
        private volatile BluetoothGatt gatt;
        private volatile BluetoothGattCharacteristic characteristic;

        public BleModule(String mac) {
            this.mac = mac;
            BluetoothDevice device = bluetoothOn().getRemoteDevice(mac);
            // The interceptor runs when the app connects to this MAC. It builds the service the
            // app will discover, allows notifications on the characteristic, keeps gatt and
            // characteristic, and then reports the connection.
            shadowOf(device).setGattConnectionInterceptor(g -> {
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
                // The 00002902 descriptor is the one the app writes to turn indications on.
                c.addDescriptor(new BluetoothGattDescriptor(CCC,
                        BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
                service.addCharacteristic(c);
                shadowOf(g).addDiscoverableService(service);
                shadowOf(g).allowCharacteristicNotification(c);
                characteristic = c;
                gatt = g;
                shadowOf(g).notifyConnection(mac);
            });
        }

        /** The last frames the phone wrote, null until it wrote. */
        public byte[] written() {
            return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        }

        /** The module indicates a reply. */
        public void indicate(byte... value) {
            // Needs a connection first, since gatt is null before it; the reply goes straight to
            // the app's GATT callback.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            AppTestSupport.pass(50);
        }

        /** The router SSID and password in the frames the phone wrote (frames 2 and 3, AES with MD5(sn) as key and IV). */
        public String[] wifi(String sn) throws Exception {
            byte[] frames = written();
            byte[] key = MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.UTF_8));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            // The frames are read this way: byte 2 holds the ciphertext length of frame 2, which
            // starts at byte 3. After decryption, byte 6 holds the SSID length and the SSID starts
            // at byte 7.
            int len2 = frames[2] & 0xFF;
            byte[] ssidData = aes.doFinal(frames, 3, len2);
            String ssid = new String(ssidData, 7, ssidData[6] & 0xFF, StandardCharsets.UTF_8);
            // Frame 3 follows directly. With len2 of 16 it begins at 19, its length byte is at 21
            // and its ciphertext at 22, and all of its plaintext is the password.
            int at3 = 3 + len2;
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            String pwd = new String(aes.doFinal(frames, at3 + 3, frames[at3 + 2] & 0xFF), StandardCharsets.UTF_8);
            return new String[]{ssid, pwd};
        }
    }

    /** Every CommonEvent posted on the app's bus from now on. */
    public static List<CommonEvent> events() {
        List<CommonEvent> events = new CopyOnWriteArrayList<>();
        // A fresh owner for the subscription; it is never unsubscribed, so the copy-on-write list
        // keeps collecting while the test reads it.
        Object owner = new Object();
        BusProvider.getBus().subscribe(owner, new RxBus.Callback<CommonEvent>() {
            @Override
            public void onEvent(CommonEvent event) {
                events.add(event);
            }
        });
        return events;
    }

    /**
     * Returns the first event with that action name, or null when none has come yet.
     */
    public static CommonEvent event(List<CommonEvent> events, String action) {
        for (CommonEvent e : events) {
            if (action.equals(e.getActionName())) {
                return e;
            }
        }
        return null;
    }
}
