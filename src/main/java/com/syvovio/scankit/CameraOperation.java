package com.syvovio.scankit;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hm.logutil.HmLogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 相机操作：打开/关闭、预览、按需取一帧预览数据(NV21)交给解码线程、闪光灯
 */
public class CameraOperation {

    private static final String TAG = "CameraOperation";
    private static final double DEFAULT_ZOOM = 1.0;
    private Camera camera = null;
    private Camera.Parameters parameters = null;
    private boolean isPreview = false;
    private final FrameCallback frameCallback = new FrameCallback();

    /**
     * 打开后置相机，预览显示到holder上
     */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        if (camera == null) {
            throw new IOException("open camera failed");
        }
        parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void close() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            isPreview = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !isPreview) {
            camera.startPreview();
            isPreview = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && isPreview) {
            camera.stopPreview();
            frameCallback.setHandler(null);
            isPreview = false;
        }
    }

    /**
     * 取下一帧预览数据，发给handler：what=0，arg1=宽，arg2=高，obj=NV21数据
     *
     * @param zoom 解码建议的放大倍数，1.0为不放大
     */
    public synchronized void callbackFrame(Handler handler, double zoom) {
        if (camera == null || !isPreview) {
            return;
        }
        frameCallback.setHandler(handler);
        if (Math.abs(zoom - DEFAULT_ZOOM) > 1e-6 && parameters.isZoomSupported()) {
            parameters.setZoom(convertZoom(zoom));
            camera.setParameters(parameters);
        }
        camera.setOneShotPreviewCallback(frameCallback);
    }

    /**
     * 倍数转换为相机的zoom等级(取最接近的)
     */
    private int convertZoom(double zoom) {
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return 0;
        }
        int target = (int) (zoom * 100);
        int index = 0;
        for (int i = 0; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(index) - target)) {
                index = i;
            }
        }
        return Math.min(index, parameters.getMaxZoom());
    }

    public synchronized void toggleFlashLight(boolean open) {
        if (camera == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } else {
            HmLogUtil.d(TAG, "toggleFlashLight", "不支持闪光灯");
        }
    }

    class FrameCallback implements Camera.PreviewCallback {
        private Handler handler;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null && data != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                Message message = handler.obtainMessage(0, size.width, size.height, data);
                message.sendToTarget();
                handler = null;
            }
        }
    }
}
