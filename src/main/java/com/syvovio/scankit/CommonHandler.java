/*
 * Runs a continuous barcode decode loop over camera preview frames. The constructor starts a
 * HandlerThread with a decode handler on it, starts the preview and requests a frame. The decode
 * handler reads each frame as width, height and NV21 bytes, turns it into a bitmap and decodes it.
 * Every outcome ends with another restart, so each handled frame is followed by one new request.
 * Decoded text is posted back to this handler, on the constructing thread's looper, which passes
 * it to the callback.
 */
package com.syvovio.scankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hm.logutil.HmLogUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.ByteArrayOutputStream;

public final class CommonHandler extends Handler {

    private static final String TAG = "CommonHandler";

    public interface Callback {
        void onScanResult(String result);
    }

    private final Callback mCallback;
    private final HandlerThread decodeThread;
    private final Handler decodeHandle;
    private static final double DEFAULT_ZOOM = 1.0;
    /**
     * Tolerance for comparing the suggested zoom with 1.0, since a double from the decoder may not
     * equal it exactly.
     */
    private final double epsilon = 1e-6;
    private final CameraOperation mCameraOperation;

    public CommonHandler(Context context, Callback mCallback, CameraOperation mCameraOperation) {
        this.mCallback = mCallback;
        this.mCameraOperation = mCameraOperation;
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandle = new Handler(decodeThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // This runs on the decode thread, so the bitmap conversion and the decode stay off
                // the thread that owns the outer handler.
                HmsScan[] result = decodeSyn(msg.arg1, msg.arg2, (byte[]) msg.obj, context);
                if (result == null || result.length == 0) {
                    restart(DEFAULT_ZOOM);
                    return;
                }
                // No value yet but a suggested zoom: retry with that zoom
                if (TextUtils.isEmpty(result[0].getOriginalValue()) && Math.abs(result[0].getZoomValue() - DEFAULT_ZOOM) > epsilon) {
                    restart(result[0].getZoomValue());
                } else if (!TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // The text goes to the outer handler with the incoming what code, and reaches
                    // the callback only when that code is 0; scanning then restarts at zoom 1.0
                    // instead of stopping.
                    Message message = new Message();
                    message.what = msg.what;
                    message.obj = result[0].getOriginalValue();
                    CommonHandler.this.sendMessage(message);
                    restart(DEFAULT_ZOOM);
                } else {
                    restart(DEFAULT_ZOOM);
                }
            }
        };
        mCameraOperation.startPreview();
        restart(DEFAULT_ZOOM);
    }

    private HmsScan[] decodeSyn(int width, int height, byte[] data, Context context) {
        Bitmap bitmap = convertToBitmap(width, height, data);
        return ScanUtil.decodeWithBitmap(context, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).setPhotoMode(false).create());
    }

    private Bitmap convertToBitmap(int width, int height, byte[] data) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes the full frame at JPEG quality 100, then decodes the bytes back into a Bitmap
        // for the bitmap-based scan API.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream);
        return BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
                byteArrayOutputStream.toByteArray().length);
    }

    @Override
    public void handleMessage(Message message) {
        removeMessages(1);
        if (message.what == 0) {
            if (mCallback != null) {
                mCallback.onScanResult((String) message.obj);
            }
        }

    }

    public void quit() {
        try {
            mCameraOperation.stopPreview();
            // Quitting the looper drops decode messages still queued; the join then waits at most
            // 500 ms for the thread to end.
            decodeHandle.getLooper().quit();
            decodeThread.join(500L);
        } catch (Exception e) {
            HmLogUtil.d(TAG, "quit", e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    public void restart(double zoom) {
        mCameraOperation.callbackFrame(decodeHandle, zoom);
    }

}
