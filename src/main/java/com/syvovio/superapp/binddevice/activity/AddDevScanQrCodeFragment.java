/*
 * Runs the camera QR-code scan tab of AddDevActivity, with a torch toggle, a gallery picker and a
 * beep-and-vibrate confirmation. setUserVisibleHint stores isVisible and then resumes the
 * QRScanView if camera permission is present, asks for permission if it is not, or pauses scanning
 * when the tab is hidden. onResume and onStop repeat the resume and pause on lifecycle changes.
 * Each scan result is ignored while the tab is hidden; otherwise it pauses the scanner and resumes
 * it 500 ms later if the tab is still visible. A non-empty result is reduced by Kits.QrUitl.getSn
 * and handed to ActivityUtils.setIntentResult, while gallery images come back through
 * onActivityResult under code 6666 and are decoded by path.
 */
package com.syvovio.superapp.binddevice.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syvovio.base.util.Cst;
import com.syvovio.scankit.QRScanView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.utility.InNetStatUtil;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;

import java.io.IOException;

public class AddDevScanQrCodeFragment extends Fragment {

    private static final String TAG = "AddDevScanQrCodeFragment";

    /**
     * Set in onAttach by casting the context, so the host must be AddDevActivity. Permission
     * checks, system services and screen launches all go through it.
     */
    AddDevActivity mActivity;

    private ImageView imgLight;
    /**
     * The torch state shown in the UI. It is flipped first, and then toggleFlashLight is called
     * with the new value.
     */
    private boolean isOpenLight = false;
    /**
     * Written only by setUserVisibleHint. It gates scan results, the delayed resume and the resume
     * in onResume.
     */
    boolean isVisible = false;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed from the ringer mode on each onResume. When it is false the beep is silenced, but
     * the vibration still happens.
     */
    private boolean playBeep;
    private QRScanView mQRScanView;
    /**
     * After the first denial, requestCameraPermission stops asking, and onResume shows the
     * permission panel instead.
     */
    private boolean isPermissionRejected = false;
    private LinearLayout mPermissionContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AddDevActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_dev_scan_qrcode, null);
        mPermissionContainer = view.findViewById(R.id.ll_need_permission);
        /**
         * 打开相机权限
         */
        view.findViewById(R.id.tv_goto_auth_camera).setOnClickListener((v) -> Kits.Permission.openAppPermissionSetting(mActivity));
        /**
         * 打开相册权限
         */
        view.findViewById(R.id.ll_photo).setOnClickListener((v) -> checkStoragePermission());

        imgLight = view.findViewById(R.id.iv_light);
        /**
         * 打开灯
         */
        view.findViewById(R.id.ll_light).setOnClickListener((v) -> {

            //如果没开启相机权限，打开灯是没有效果的，需要提示权限，
            if (!Kits.Permission.hasPermission(mActivity, Manifest.permission.CAMERA)) {
                ToastUtils.show("请先打开摄像头权限");
                return;
            }
            if (isOpenLight) {
                //关闭手电筒
                isOpenLight = false;
                imgLight.setImageResource(R.drawable.ic_scan_light_off);
                imgLight.setBackgroundResource(R.drawable.bg_r500_bg66000000);

            } else {
                //打开手电筒
                isOpenLight = true;
                imgLight.setImageResource(R.drawable.ic_scan_light_on);
                imgLight.setBackgroundResource(R.drawable.bg_r500_bgffffff);
            }
            mQRScanView.toggleFlashLight(isOpenLight);
        });
        /**
         * 查看二维码在产品哪里
         */
        view.findViewById(R.id.iv_scan_sn_tips).setOnClickListener((v) -> {
            Router.newIntent(mActivity).to(ScanHelpActivity.class).requestCode(Cst.ADD_MANUAL).launch();
        });

        mQRScanView = view.findViewById(R.id.qr_scan_view);
        mQRScanView.setScanResultListener(result -> {
            //界面不显示
            if (!isVisible) {
                return;
            }

            // An empty result shows the error toast and records a failed recognition, but it still
            // goes through the pause and delayed resume below.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(getString(R.string.scan_qrcode_error));
                //识别二维码失败
                InNetStatUtil.get().setErrorInfo("Autodiscover", "1");
            }

            // Pausing right away stops further results while this one is handled. The 500 ms
            // resume runs only if the tab is visible at that moment.
            mQRScanView.onPause();
            /**
             * 暂停扫描，500ms 后若界面仍可见则恢复扫描
             */
            mQRScanView.postDelayed(() -> {
                //再次回到了界面
                if (isVisible) {
                    mQRScanView.onResume();
                }
            }, 500);

            if (isVisible && !TextUtils.isEmpty(result)) {
                HmLogUtil.d(TAG, "识别结果: " + result);
                // An empty result is not forwarded after the error toast, and getSn receives the
                // raw string.
                isStartCamera = false;
                // Sound and vibration play before the result is passed on; the value 2 is
                // forwarded unchanged to ActivityUtils.setIntentResult.
                playBeepSoundAndVibrate();
                ActivityUtils.setIntentResult(Kits.QrUitl.getSn(result), 2);
            }

        });
        return view;
    }

    /**
     * Asks for CAMERA until the first denial. A grant resumes the scanner directly, because
     * setUserVisibleHint has already returned by then.
     */
    private void requestCameraPermission() {
        if (isPermissionRejected) {
            return;
        }
        PermissionUtil.requestPermission(mActivity, Manifest.permission.CAMERA, (granted, extra) -> {
            if (granted) {
                HmLogUtil.d(TAG, "requestCameraPermission onResume");
                mQRScanView.onResume();
            } else {
                isPermissionRejected = true;
            }
        });
    }

    private void checkStoragePermission() {
        //第二个参数是需要申请的权限
        PermissionUtil.requestPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE, true, (granted, extra) -> {
            if (granted) {
                Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Code 6666 is the one onActivityResult accepts.
                startActivityForResult(innerIntent, 6666);
            }
        });
    }

    /**
     * 当前的fragment是否在前面显示
     * 这个方法可能会在fragment的生命周期方法之前被调用
     * 所以，当一个fragment第一次被创建时，它的生命周期方法是无法保证被调用的，除非它的user visibility是true
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        HmLogUtil.d(TAG, "setUserVisibleHint " + isVisibleToUser);
        this.isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            //有权限
            if (Kits.Permission.hasPermission(mActivity, Manifest.permission.CAMERA)) {
                HmLogUtil.d(TAG, "setUserVisibleHint onResume");
                mQRScanView.onResume();
            } else {
                requestCameraPermission();
            }
        } else {
            // Leaving the tab pauses the scanner and clears isStartCamera.
            stopCameraScan();
        }
    }

    boolean isStartCamera;

    /**
     * Sets isStartCamera from false to true once. Later calls return early until stopCameraScan,
     * onDestroy or a scan result clears the flag.
     */
    private void startScan(int viewWidth) {
        if (isStartCamera) {
            return;
        }
        isStartCamera = true;
        HmLogUtil.d(TAG, "scanQr----startScan-----");
    }

    @Override
    public void onResume() {
        super.onResume();
        HmLogUtil.d(TAG, "onResume");
        // With permission, the panel is hidden and scanning resumes only for the visible tab.
        // Without it, the panel appears 300 ms later, and only if a denial has been recorded.
        if (Kits.Permission.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            mPermissionContainer.setVisibility(View.GONE);
            if (isVisible) {
                mQRScanView.onResume();
            }
        } else {
            mPermissionContainer.postDelayed(() -> {
                if (isPermissionRejected) {
                    mPermissionContainer.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        // Runs on every resume so that playBeep follows the current ringer mode.
        initBeepSound();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HmLogUtil.d(TAG, "onDestroyView");
        if (mQRScanView != null) {
            // Releases the scanner together with the view; setUserVisibleHint and onResume call
            // into mQRScanView on later visits.
            mQRScanView.onDestroy();
        }
    }

    private void stopCameraScan() {
        HmLogUtil.d(TAG, "stopCameraScan");
        isStartCamera = false;
        if (mQRScanView != null) {
            mQRScanView.onPause();
        }
    }

    @Override
    public void onStop() {
        HmLogUtil.d(TAG, "onStop");
        // Pausing here keeps the camera off while the fragment is stopped; onResume restarts it
        // for the visible tab.
        stopCameraScan();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isStartCamera = false;
        super.onDestroy();
    }

    /**
     * 初始化扫码音频
     */
    private void initBeepSound() {
        AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // The player is built once and kept across resumes. Building it requires a normal ringer
        // mode at that moment.
        if (playBeep && mediaPlayer == null) {
            // 在音乐流上播放提示音
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Rewinds after each play so that the next start plays the beep from the beginning.
            mediaPlayer.setOnCompletionListener((mp) -> mp.seekTo(0));
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped, so playBeepSoundAndVibrate skips the
                // sound and a later onResume builds a new player.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放提示音，和震动
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            try {
                // If start fails with an illegal-state error, the player is released and rebuilt
                // on the next onResume. The 100 ms vibration runs either way.
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery pick started in checkStoragePermission is handled here.
        if (requestCode != 6666) {
            return;
        }
        // A null intent shows the recognition error toast, while a null Uri further down returns
        // without a message.
        if (data == null) {
            //识别二维码失败
            ToastUtils.show(getString(R.string.scan_qrcode_error));
            return;
        }

        Uri selectedImage = data.getData();
        if (selectedImage == null) {
            return;
        }
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // The image's file path is read from the MediaStore DATA column. A missing row or a
        // missing column yields null, and then nothing is decoded.
        Cursor c = mActivity.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
        if (c != null) {
            //是否移动到指定位置
            boolean hasRow = c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = hasRow && columnIndex >= 0 ? c.getString(columnIndex) : null;
            c.close();
            if (picturePath != null) {
                // The file path, not the Uri, is passed to QRScanView for decoding.
                mQRScanView.decodePath(picturePath);
            }
        }
    }
}
