/*
 * Shows a camera preview with an animated scan line and reports decoded barcode text through
 * ScanResultListener. The camera starts only after both onResume (with camera permission) and
 * surface creation, whichever comes second calling initCamera. initCamera opens the camera and
 * builds a CommonHandler that runs the live decode loop. onPause tears that loop down and closes
 * the camera. decodeBitmap and decodePath instead decode a still image on the calling thread.
 */
package com.syvovio.scankit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.hm.logutil.HmLogUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class QRScanView extends ConstraintLayout {

    private static final String TAG = "QRScanView";
    /**
     * Non-null only while a live decode loop runs; initCamera builds it only when null, and
     * onPause quits and clears it.
     */
    private CommonHandler handler;
    private CameraOperation cameraOperation;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private ScanRectangleView scanRectangleView;
    private SurfaceCallBack surfaceCallBack;
    private boolean isShow = false;

    private ScanResultListener scanResultListener;
    private Context mContext;
    private boolean isSurfaceCreated;

    public QRScanView(Context context) {
        this(context, null);
    }

    public QRScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_qr_scan, this, true);
        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();
        surfaceView = findViewById(R.id.surfaceView);
        scanRectangleView = findViewById(R.id.scan_rectangle);
        adjustSurface();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallBack);
    }

    // Scale the preview to a 1080x1920 aspect ratio and center it by negative margins
    private void adjustSurface() {
        // The 100 ms delay lets layout set the measured size first. The larger scale factor wins,
        // so the preview covers the view and overflows on one axis. For example, a 1080x2400 view
        // gives 1.0 and 1.25, so width becomes 1350 and leftMargin is -(1350-1080)/2 = -135. A
        // 1440x2400 view gives height 2560 and topMargin -80.
        postDelayed(() -> {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
            int w = surfaceView.getMeasuredWidth();
            int h = surfaceView.getMeasuredHeight();
            float l1 = w / 1080.0f;
            float l2 = h / 1920.0f;
            if (l1 > l2) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = (int) (1920.0f * l1);
                int a1 = -(lp.height - h) / 2;
                if (a1 < 0) {
                    lp.topMargin = a1;
                }
            } else {
                lp.width = (int) (1080.0f * l2);
                lp.height = LayoutParams.MATCH_PARENT;
                int a1 = -(lp.width - w) / 2;
                if (a1 < 0) {
                    lp.leftMargin = a1;
                }
            }
            surfaceView.setLayoutParams(lp);
        }, 100);
    }

    public void onResume() {
        // Returning before isShow is set means a later surfaceCreated will not start the camera
        // either.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            HmLogUtil.d(TAG, "onResume error", "没有相机权限");
            return;
        }
        HmLogUtil.d(TAG, "onResume isSurfaceCreated=" + isSurfaceCreated);
        isShow = true;
        surfaceView.setVisibility(VISIBLE);
        if (isSurfaceCreated) {
            initCamera();
        }
    }

    public void onPause() {
        HmLogUtil.d(TAG, "onPause");
        isShow = false;
        surfaceView.setVisibility(GONE);
        scanRectangleView.enableScanning(false);
        // The handler stops the preview and its decode thread before the camera is closed;
        // clearing it lets the next initCamera build a fresh one.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        if (cameraOperation != null) {
            cameraOperation.close();
        }
    }

    public void onDestroy() {
        HmLogUtil.d(TAG, "onDestroy");
        // After this, surface events no longer reach this view and toggleFlashLight finds no
        // camera and does nothing.
        surfaceHolder.removeCallback(surfaceCallBack);
        surfaceHolder = null;
        cameraOperation = null;
        handler = null;
    }

    private void initCamera() {
        HmLogUtil.d(TAG, "initCamera handler == null:" + (handler == null));
        // The timer defers the work and observeOn moves it to the main thread, so the
        // CommonHandler built there uses the main looper and delivers results on it.
        Observable
                .timer(1, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    try {

                        if (handler == null) {
                            // The camera must be open before CommonHandler is built, because its
                            // constructor starts the preview; if open throws, no handler is built
                            // and a later initCamera retries.
                            scanRectangleView.enableScanning(true);
                            cameraOperation.open(surfaceHolder);
                            handler = new CommonHandler(mContext, s -> {
                                if (scanResultListener != null) {
                                    scanResultListener.onScanResult(s);
                                }
                            }, cameraOperation);
                        }
                    } catch (IOException e) {
                        HmLogUtil.d(TAG, "initCamera error", e.getMessage());
                    }
                })
                .subscribe();
    }

    public void decodeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (scanResultListener != null) {
                scanResultListener.onScanResult(null);
            }
            return;
        }
        // Photo mode is on here, unlike the live frame path. The listener gets null for a missing
        // or recycled bitmap, or when no result has text.
        HmsScan[] results = ScanUtil.decodeWithBitmap(mContext, bitmap, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).setPhotoMode(true).create());
        if (results != null && results.length > 0 && results[0] != null && !TextUtils.isEmpty(results[0].getOriginalValue())) {
            if (scanResultListener != null) {
                scanResultListener.onScanResult(results[0].getOriginalValue());
            }
        } else {
            if (scanResultListener != null) {
                scanResultListener.onScanResult(null);
            }
        }
    }

    public void decodePath(String path) {
        // decodeFile returns null for a path it cannot read, which decodeBitmap reports as a null
        // result.
        decodeBitmap(BitmapFactory.decodeFile(path));
    }

    public void toggleFlashLight(boolean open) {
        if (cameraOperation != null) {
            cameraOperation.toggleFlashLight(open);
        }
    }

    public void setScanResultListener(ScanResultListener scanResultListener) {
        this.scanResultListener = scanResultListener;
    }

    public interface ScanResultListener {
        void onScanResult(String str);
    }

    class SurfaceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            HmLogUtil.d(TAG, "surfaceCreated " + isShow);
            // Covers the case where onResume ran before the surface existed.
            isSurfaceCreated = true;
            if (isShow) {
                initCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            HmLogUtil.d(TAG, "surfaceDestroyed");
            isSurfaceCreated = false;
        }
    }

}
