/*
 * Covers the QR and barcode scanner fed with gallery pictures. photo() draws a real QR image with
 * ZXing and saves it as a PNG, and pick() taps the album button and returns that picture as the
 * gallery's result. The scanner helpers build the page through AddDevTests.track so the page below
 * is paused first, and they set the ringer to vibrate between create and start. The tests check
 * that a device code sends pairing through the home page, that a valid checksum is cut off the
 * serial, that non-device codes are refused or returned raw, the device-hotspot warning, and that
 * the scanner closes when no home page exists.
 */
package com.syvovio.superapp.binddevice.activity;

import static com.syvovio.superapp.binddevice.activity.AddDevTests.cloud;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.home;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.next;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.open;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.phoneReady;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.shows;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.tap;
import static com.syvovio.superapp.binddevice.activity.AddDevTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceResetActivity;
import com.syvovio.superapp.binddevice.utils.Crc16;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The QR / barcode scanner (ScanQrCodeActivity), decoding pictures the user picks from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeActivityTest {
    /**
     * The serial of a device the cloud knows.
     */
    private static final String AC = "AC01KFR35GW0000000000001";

    @After
    public void closeAll() {
        AddDevTests.closeAll();
    }

    /** A photo of a QR code holding text, in the gallery. */
    private static Uri photo(String text) throws Exception {
        // The UTF-8 bytes are read back as ISO-8859-1, the charset ZXing's QR writer uses by
        // default, so each byte is stored unchanged and a reader decoding UTF-8 gets the original
        // text, Chinese included.
        BitMatrix m = new QRCodeWriter().encode(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
                BarcodeFormat.QR_CODE, 400, 400);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules are drawn opaque black and the rest opaque white, so a decoder sees
                // full contrast.
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The file goes in the app's cache directory, so the file Uri points to something the page
        // can open.
        File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The user taps "album" and picks the photo of a code. */
    private static void pick(ScanQrCodeActivity scanner, String code) throws Exception {
        tap(R.id.ll_photo);
        // Takes the gallery request off the queue, which also proves the scanner asked for a
        // result.
        ShadowActivity.IntentForResult gallery = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Delivers the picked picture's Uri as a successful result, as the gallery would.
        shadowOf(scanner).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo(code)));
        // Lets the decoding and any work it posts run.
        AppTestSupport.pass(100);
    }

    private static ScanQrCodeActivity scanner(String from, boolean canBind) {
        return scanner(new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class)
                .putExtra("scan_from", from).putExtra("isCanBindDev", canBind));
    }

    /**
     * The scanner of a phone set to vibrate: no beep (Robolectric's MediaPlayer plays only the sources a test
     * describes to it, and the beep is no part of these jobs).
     */
    private static ScanQrCodeActivity scanner(Intent intent) {
        // Built only up to create, so track pauses and stops the page below before this page
        // starts.
        ActivityController<ScanQrCodeActivity> c = AddDevTests.track(Robolectric.buildActivity(ScanQrCodeActivity.class, intent).create());
        ((AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // visible() attaches the window, so AppTestSupport.find can see the page's views.
        c.start().postCreate(null).resume().visible();
        AppTestSupport.pass(50);
        return c.get();
    }

    @Test
    public void aDeviceCodeFromTheAddDevicePageStartsItsPairingFromTheHomePage() throws Exception {
        cloud();
        phoneReady();
        MainActivity home = home();
        AddDevActivity hub = open(AddDevActivity.class);
        tap(R.id.ll_scan_dev);
        // Built from the hub's intent, which keeps the extras saying where the scan came from.
        ScanQrCodeActivity scanner = scanner(next(hub, ScanQrCodeActivity.class));
        assertTrue(shows("找不到二维码/条形码"));

        pick(scanner, "https://qr.example/d?model=KFR-35GW&sn=" + AC);

        // The scanner closes first; the home page then starts the reset page.
        AppTestSupport.await(scanner::isFinishing);
        next(home, DeviceResetActivity.class);
        assertEquals(AC, SharedPref.getInstance().getDeviceInfo().getSn());
    }

    @Test
    public void aSnWithItsChecksumIsReturnedShortAndAWrongChecksumKeepsTheWholeText() throws Exception {
        cloud();
        phoneReady();
        home();
        ScanQrCodeActivity scanner = scanner(ScanQrCodeActivity.FROM_HOME, false);
        // The serial is followed by its Crc16 checksum; with a matching checksum, the scanner
        // returns only the serial.
        pick(scanner, "https://qr.example/d?sn=" + AC + Crc16.ComputeChecksum(AC));
        AppTestSupport.await(scanner::isFinishing);
        assertEquals(AC, shadowOf(scanner).getResultIntent().getStringExtra("barcode"));

        // A checksum that does not match, so the scanner returns the whole text unchanged.
        String wrong = "https://qr.example/d?sn=" + AC + "0000";
        scanner = scanner(ScanQrCodeActivity.FROM_HOME, false);
        pick(scanner, wrong);
        AppTestSupport.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(wrong, shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void codesThatAreNoDeviceAreRefusedOnTheAddDevicePageAndReturnedRawToOtherPages() throws Exception {
        cloud();
        phoneReady();
        home();
        ScanQrCodeActivity scanner = scanner(ScanQrCodeActivity.FROM_ADD_DDEV, false);
        // A serial this short is not taken as a device: a toast shows and the scanner stays open
        // for another try.
        pick(scanner, "https://qr.example/d?sn=AB");
        assertFalse(scanner.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dev_unidentification), toast());

        pick(scanner, "https://qr.example/d?sn=ZZ99UNKNOWN0000000000001");
        // Waits, because this toast comes only after the cloud answers about the unknown serial.
        AppTestSupport.await(() -> RuntimeEnvironment.getApplication().getString(R.string.dev_notSupportedNow).equals(toast()));
        assertFalse(scanner.isFinishing());

        scanner = scanner(ScanQrCodeActivity.FROM_OTHER, false);
        // A scanner opened from other pages shows a different hint.
        assertTrue(shows("查看二维码/条形码位置"));
        pick(scanner, "WIFI:S:home;P:12345678;;");
        // Checked with no wait, so the scanner hands back the raw text and closes while handling
        // the pick.
        assertTrue(scanner.isFinishing());
        assertEquals("WIFI:S:home;P:12345678;;", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
    }

    @Test
    public void theDevicesOwnHotspotNameAsksToChangeWifi() throws Exception {
        cloud();
        phoneReady();
        home();
        // The phone is on a Wi-Fi network whose name is the device's own serial.
        WifiInfo connected = new WifiInfo.Builder().setSsid(AC.getBytes(StandardCharsets.UTF_8)).build();
        shadowOf(WifiGlobalManager.getInstance().getWifiManager()).setConnectionInfo(connected);
        ScanQrCodeActivity scanner = scanner(ScanQrCodeActivity.FROM_ADD_DDEV, false);

        pick(scanner, AC);
        assertTrue(shows("当前热点为设备自带wifi，请到系统设置中更换其他wifi"));
        tap("去更换");
        // The dialog's button opens the system Wi-Fi settings, and the scanner stays open.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(scanner).getNextStartedActivity().getAction());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void withoutTheHomePageTheScannerClosesAtOnce() throws Exception {
        cloud();
        phoneReady();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class)
                .putExtra("scan_from", ScanQrCodeActivity.FROM_ADD_DDEV);
        // a page that finishes in onCreate is not started by Android
        assertTrue(Robolectric.buildActivity(ScanQrCodeActivity.class, intent).create().get().isFinishing());
    }
}
