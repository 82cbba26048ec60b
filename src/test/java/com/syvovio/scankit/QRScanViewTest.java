/*
 * Opens ScanQrCodeActivity with the camera permission granted and fires its surface callbacks by
 * hand. It then waits until CameraOperation's camera is previewing and feeds preview frames
 * through the Robolectric camera shadow. Blank frames must leave the scanner open. A frame holding
 * a QR code must finish it with the decoded text in the "barcode" extra. frame and camera are the
 * helpers that build frames and reach the opened camera.
 */
package com.syvovio.scankit;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The camera scan of the QR scan view: preview frames go to the decoder until one holds a code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanViewTest {

    /** A 640x480 NV21 preview frame (the camera's default size) of a QR code holding text, or of a blank wall. */
    static byte[] frame(String text) throws Exception {
        // 640x480 NV21 is a full-size Y plane of 307200 bytes, then interleaved chroma at half
        // resolution of 153600 bytes, 460800 in total.
        int width = 640;
        int height = 480;
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 235 is video-range white and chroma 128 is neutral, so the frame is a plain light
        // grey-white with no colour.
        Arrays.fill(nv21, 0, width * height, (byte) 235);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // QRCodeWriter may return a larger matrix than requested, so placement uses the
            // matrix's real size. At 360x360 the code starts at left 140 and top 60.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
            int left = (width - m.getWidth()) / 2;
            int top = (height - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // Dark modules get luma 16, video-range black. Only the Y plane is
                        // changed, because the neutral chroma needs no edit.
                        nv21[(top + y) * width + left + x] = 16;
                    }
                }
            }
        }
        return nv21;
    }

    /** The camera the view opened, as the hardware sees it. */
    static Camera camera(QRScanView view) throws Exception {
        // Reads the private cameraOperation and camera fields by reflection. The camera is null
        // until the view has opened it.
        Field op = QRScanView.class.getDeclaredField("cameraOperation");
        op.setAccessible(true);
        Field cam = CameraOperation.class.getDeclaredField("camera");
        cam.setAccessible(true);
        return (Camera) cam.get(op.get(view));
    }

    @Test
    public void cameraFramesAreDecodedUntilOneHoldsACode() throws Exception {
        // The scanner needs the cloud and the home page in place before it starts.
        cloud();
        // the scanner is opened from within the app: it closes when the home page is not there
        home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class)
                .putExtra("scan_from", ScanQrCodeActivity.FROM_OTHER).putExtra("isCanBindDev", false);
        ActivityController<ScanQrCodeActivity> c = Robolectric.buildActivity(ScanQrCodeActivity.class, intent).create();
        ((AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ScanQrCodeActivity scanner = c.start().postCreate(null).resume().visible().get();
        QRScanView view = scanner.findViewById(com.syvovio.smarthome.R.id.qr_scan_view);
        SurfaceView surface = view.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so surfaceCreated is called on every registered
        // callback to make the view open the camera.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        await(() -> {
            // Reflection throws checked exceptions, which the polling lambda rethrows as
            // AssertionError.
            try {
                return camera(view) != null && shadowOf(camera(view)).isPreviewing();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Camera camera = camera(view);

        // the camera keeps delivering its preview; the view takes a frame whenever the decoder asks for one
        byte[] wall = frame(null);
        // Five blank frames 100 ms apart give the decoder several chances to find nothing.
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(wall);
            pass(100);
        }
        assertFalse(scanner.isFinishing());

        byte[] code = frame("WIFI:S:home;P:12345678;;");
        await(() -> {
            // The coded frame is sent again on every poll, because the view only takes a frame
            // when the decoder asks for one, so a single send could be ignored.
            shadowOf(camera).invokePreviewCallback(code);
            return scanner.isFinishing();
        });
        // The decoded text is returned to the caller as the "barcode" extra of the result intent.
        assertEquals("WIFI:S:home;P:12345678;;", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
    }
}
