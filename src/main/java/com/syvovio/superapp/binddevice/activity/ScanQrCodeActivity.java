/*
 * Camera scanning screen that turns a decoded QR or barcode string into a 24-character serial,
 * then either hands it back to the caller as the "barcode" extra or passes it on toward binding.
 * Each live decode reaches the listener set in initData, which pauses the scanner, beeps and
 * vibrates, and then either returns the raw text (FROM_OTHER) or runs scanResultDecode. Gallery
 * images chosen through the photo button come back in onActivityResult and are handed to the same
 * QRScanView as a bitmap or a file path. scanResultDecode normalizes the serial, looks up device
 * info and picks a toast, setActivityResult or the binding hand-off. The lifecycle methods share
 * the scanner and mediaPlayer: onStart requests camera permission and builds the beep player,
 * onResume restarts scanning, and onPause stops it and releases the player.
 */
package com.syvovio.superapp.binddevice.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.syvovio.scankit.QRScanView;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvQrUtil;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Crc16;
import com.syvovio.superapp.binddevice.utils.DeviceTypeUtil;
import com.syvovio.superapp.binddevice.utils.GatewayUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.router.Router;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

public class ScanQrCodeActivity extends BaseActivity {
    public static final String FROM_ADD_DDEV = "FROM_ADD_DDEV";//从添加设备界面扫一扫
    public static final String FROM_HOME = "FROM_HOME";//首页扫一扫
    public static final String FROM_OTHER = "FROM_OTHER";//其他业务调用扫一扫

    /**
     * Request code for the gallery pick; onActivityResult ignores every other request code.
     */
    private static final int QR_RESULT = 6666;

    /**
     * Applied to both the left and right channels, so the beep plays at 10% of full volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Read from the intent; when true, a provisionable device whose serial is not yet known to
     * GatewayUtils goes to binding instead of being returned.
     */
    private boolean isCanBindDev; //是否是房主
    private String scanFrom;
    /**
     * Optional caller-supplied text for the "unidentified device" toast; when it is empty,
     * dev_unidentification is shown instead.
     */
    private String toastMsg;
    private QRScanView mQRScanView;

    private boolean isOpenLight;
    private ImageView ivOpenLight;
    private LinearLayout mPermissionContainer;
    /**
     * Set once the camera permission request is denied; it stops requestPermission from asking
     * again on later onStart calls and lets onResume show the permission panel.
     */
    private boolean isPermissionRejected;
    /**
     * Set just before leaving for binding, so the delayed scanner restart in the scan listener
     * does not reopen the camera.
     */
    private boolean isScanFinish;

    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every onStart from the ringer mode; vibrate is set to true there too.
     */
    private boolean playBeep;
    private boolean vibrate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without a main activity the screen closes at once; the return keeps the rest of setup
        // from running on a finishing activity.
        if (ActivityUtils.noMainActivity()) {
            finish();
            return;
        }
        // scanFrom may be null; it then matches none of the FROM_ constants, so it takes the same
        // else branches as an unknown source.
        this.scanFrom = getIntent().getStringExtra("scan_from");
        this.isCanBindDev = getIntent().getBooleanExtra("isCanBindDev", false);
        this.toastMsg = getIntent().getStringExtra("scan_toast_msg");
        TextView tvSnTips = findViewById(R.id.tv_scan_sn_tips);
        if (FROM_ADD_DDEV.equals(scanFrom)) {
            tvSnTips.setText("找不到二维码/条形码");
        } else if (FROM_HOME.equals(scanFrom)) {
            tvSnTips.setText("扫描二维码或条形码");
        } else {
            tvSnTips.setText("查看二维码/条形码位置");
        }
        findViewById(R.id.rl_add_dev_title_bar).setBackgroundColor(getColor(com.syvovio.scankit.R.color.transparent));
        mIbBack.setImageTintList(ColorStateList.valueOf(
                getColor(com.apm.applog.R.color.white)));
        mPermissionContainer = findViewById(R.id.ll_need_permission);

        ivOpenLight = findViewById(R.id.iv_light);
        mQRScanView = findViewById(R.id.qr_scan_view);
        mQRScanView.setScanResultListener(result -> {
            HmLogUtil.d(TAG, "扫描到的二维码是：" + result);
            // Decodes can arrive after finish() has been called, so late results are dropped.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            //二维码结果解析为空
            if (TextUtils.isEmpty(result)) {
                showToast(getString(R.string.scan_qrcode_error));
                return;
            }
            // Pausing first stops the same code from being decoded again while this result is
            // being handled.
            mQRScanView.onPause();
            playBeepSoundAndVibrate();
            // FROM_OTHER callers get the raw decoded text, with no serial extraction and no device
            // lookup.
            if (FROM_OTHER.equals(scanFrom)) {
                setActivityResult(result);
                return;
            }
            scanResultDecode(result);
            //解决重复结果回调
            mQRScanView.postDelayed(() -> {
                if (isScanFinish || isFinishing() || isDestroyed()) {
                    return;
                }
                mQRScanView.onResume();
            }, 1000);
        });
        loadingComplete();
    }

    @OnClick({R.id.rl_input_sn, R.id.tv_goto_auth_camera, R.id.ll_light, R.id.ll_photo})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.tv_goto_auth_camera:
                Kits.Permission.openAppPermissionSetting(this);
                break;
            case R.id.rl_input_sn:
                // 跳转输入溯源码界面
                if (FROM_ADD_DDEV.equals(scanFrom)) {
                    Router.newIntent(this)
                            .to(ScanHelpActivity.class)
                            .launch();
                } else if (FROM_OTHER.equals(scanFrom)) {
                    Router.newIntent(this)
                            .to(QrCodeLocationActivity.class)
                            .launch();
                } else {
                    Router.newIntent(this)
                            .to(ScanHelpNewActivity.class)
                            .launch();
                }
                break;
            case R.id.ll_light:
                //开关闪光灯
                if (!Kits.Permission.hasPermission(this, Manifest.permission.CAMERA)) {
                    showToast("请先打开摄像头权限");
                    return;
                }
                // The flag and icon are flipped first, and then the new flag value is passed to
                // toggleFlashLight.
                if (isOpenLight) {
                    isOpenLight = false;
                    ivOpenLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_light_off));
                } else {
                    isOpenLight = true;
                    ivOpenLight.setImageDrawable(getResources().getDrawable(R.drawable.ic_scan_light_on));
                }
                mQRScanView.toggleFlashLight(isOpenLight);
                break;
            case R.id.ll_photo:
                //进入相册
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, QR_RESULT);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart but returns at once after a denial, so the user is asked only
        // once per activity instance.
        requestPermission();

        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep sounds only in normal ringer mode; in silent or vibrate mode the sound is off
        // but vibration stays on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // onPause releases the player and sets it to null, so it is rebuilt here each time the
        // screen comes back.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Kits.Permission.hasPermission(this, Manifest.permission.CAMERA)) {
            mPermissionContainer.setVisibility(View.GONE);
            if (mQRScanView != null) {
                mQRScanView.onResume();
            }
        } else {
            // With no permission, the panel appears only if the request has been marked as
            // rejected 300 ms later.
            mPermissionContainer.postDelayed(() -> {
                if (isPermissionRejected) {
                    mPermissionContainer.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mQRScanView != null) {
            mQRScanView.onPause();
        }
        if (mediaPlayer != null) {
            // The player is released here, and the field is nulled so that initBeepSound builds a
            // new one on the next onStart.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void requestPermission() {
        if (isPermissionRejected) {
            return;
        }
        // On a grant the scanner starts at once; on a denial only the flag is set, and the panel
        // is left to onResume.
        PermissionUtil.requestPermission(this, Manifest.permission.CAMERA, (aBoolean, s) -> {
            if (aBoolean) {
                mQRScanView.onResume();
            } else {
                isPermissionRejected = true;
            }
        });
    }

    private void scanResultDecode(String resStr) {
        // This is the starting candidate; the steps below may replace it with a serial taken from
        // a longer URL-style code.
        String resStrSn = Kits.QrUitl.getSn(resStr);
        // A scan that matches the current Wi-Fi name leads to a dialog that opens the system Wi-Fi
        // settings, and the code is not treated as a serial.
        if (WifiGlobalManager.getInstance().getWifiName().equals(resStr)) {
            DialogUtil.showCommonDialog(this, "温馨提示", "当前热点为设备自带wifi，请到系统设置中更换其他wifi", "去更换", () -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
            return;
        }
        // Candidates longer than 24 characters are treated as URL-style codes: first the TV check,
        // then the "sn" query parameter.
        if (resStrSn.length() > 24) {
            // The TV check runs only for add-device scans or owners; when it reports a TV code,
            // this method stops.
            if ((FROM_ADD_DDEV .equals(scanFrom) || isCanBindDev) && TvQrUtil.getIns().isTvQr(this, resStrSn)) {
                return;
            }
            String sn = Kits.StringUtil.getParamByUrl(resStrSn, "sn");
            // Requiring more than 3 characters keeps the last-four-character substrings below from
            // going out of range.
            if (!TextUtils.isEmpty(sn) && sn.length() > 3) {
                String checksum = sn.substring(sn.length() - 4);
                String strDecode_half = sn.substring(0, sn.length() - 4);
                // A 24-character sn is used as is. A 28-character sn is 24 data characters plus a
                // 4-character checksum, and the first 24 are kept only if Crc16 of them equals the
                // last 4. Any other length leaves resStrSn unchanged, so it fails the 24-length
                // test below.
                if (sn.length() == 24) {
                    resStrSn = sn;
                } else if (sn.length() == 28) {
                    String checksumCreate = Crc16.ComputeChecksum(strDecode_half);
                    if (checksumCreate.equals(checksum)) {
                        resStrSn = strDecode_half;
                    }
                }
            }
        }
        // Only a candidate of exactly 24 characters is looked up as a device serial.
        if (!TextUtils.isEmpty(resStrSn) && resStrSn.length() == 24) {
            String mSn = resStrSn;
            DeviceTypeUtil.getInstance().requestDevInfo(mSn, false, new DeviceTypeUtil.QueryListener() {
                @Override
                public void onResponse(DeviceInfo deviceInfo) {
                    HmLogUtil.d(TAG,"扫码结果:",
                            "sn:"+mSn,
                            "cid:"+ UserCenter.getInstance().getUserInfo().getCid(),
                            isCanBindDev ? "房主" : "成员",
                            FROM_ADD_DDEV.equals(scanFrom) ? "添加设备界面" : "首页扫一扫",
                            TextUtils.isEmpty(deviceInfo.getDm_code()) ? "不能配网设备" : "可以配网设备",
                            GatewayUtils.isContainsSn(mSn)? "跟我有关系" : "跟我没关系");
                    // A device with no dm_code, or a "TV" big-category code, is treated as not
                    // provisionable: add-device scans get a toast, and other sources get the
                    // serial back.
                    if (TextUtils.isEmpty(deviceInfo.getDm_code()) || "TV".equals(deviceInfo.getDy_big_code())) {
                        // 不支持配网 或者 是电视 sn
                        if (FROM_ADD_DDEV.equals(scanFrom)) {
                            ToastUtils.show(TextUtils.isEmpty(toastMsg) ?
                                    getString(R.string.dev_unidentification) : toastMsg);
                        } else {
                            setActivityResult(mSn);
                        }
                    } else {
                        // Binding is chosen for add-device scans, or for owners scanning a serial
                        // GatewayUtils does not contain; everyone else gets the serial returned.
                        if (FROM_ADD_DDEV.equals(scanFrom) || (isCanBindDev && !GatewayUtils.isContainsSn(mSn))) {
                            // 跳绑定界面
                            ActivityUtils.setIntentResult(mSn, 2);
                            if (mQRScanView != null) {
                                // The flag is set before finish so that the pending delayed
                                // onResume in the scan listener is skipped.
                                isScanFinish = true;
                                mQRScanView.onPause();
                                ScanQrCodeActivity.this.finish();
                            }
                        } else {
                            // 返回sn
                            setActivityResult(mSn);
                        }
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    // Error "-1" shows a timeout toast and "1003" an unsupported-device toast; any
                    // other error falls through to the unidentified toast. In every case the
                    // screen stays open and scanning resumes after the delay.
                    if ("-1".equals(error)) {
                        ToastUtils.show(R.string.service_time_out);
                        return;
                    } else if ("1003".equals(error)) {
                        ToastUtils.show(R.string.dev_notSupportedNow);
                        return;
                    }
                    ToastUtils.show(TextUtils.isEmpty(toastMsg) ? getString(R.string.dev_unidentification) : toastMsg);

                }
            });

        } else {
            // For a non-24-character result, add-device scans get a toast, while other sources
            // receive whatever candidate remains, which may be empty or longer than 24.
            if (FROM_ADD_DDEV.equals(scanFrom)) {
                ToastUtils.show(TextUtils.isEmpty(toastMsg) ?
                        getString(R.string.dev_unidentification) : toastMsg);
            } else {
                setActivityResult(resStrSn);
            }
        }
    }

    /**
     * This is the one exit that carries data back: it stores the value under "barcode" with
     * RESULT_OK and closes the screen.
     */
    private void setActivityResult(String sn) {
        Intent intent = new Intent();
        intent.putExtra("barcode", sn);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Prepares the beep player; when the beep has finished playing, it rewinds to queue up another one.
     */
    private void initBeepSound() {
        // The mediaPlayer == null check keeps repeated onStart calls without an onPause from
        // building a second player.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(player -> player.seekTo(0));

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it, before the player is
                // prepared.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // When loading fails the field stays null, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // A fixed 200 ms vibration on every accepted decode, whether or not the beep played.
            vibrator.vibrate(200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HmLogUtil.d(TAG, "onActivityResult---requestCode---" + requestCode + ",resulrCode---" + resultCode);
        if (requestCode == QR_RESULT) {
            // A missing result intent is reported as a decode failure, while a missing URI below
            // is ignored without a message.
            if (data == null) {
                showToast(getString(R.string.scan_qrcode_error));
                return;
            }
            //获取选择照片的数据视图
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            Bitmap scanBitmap = null;
            try {
                // The first attempt decodes the image stream straight into a bitmap; any exception
                // is logged and leaves scanBitmap null for the fallback.
                InputStream inputStream = getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    scanBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (Exception e) {
                HmLogUtil.d(TAG,"读取图片失败:", e.getMessage());
            }
            if (scanBitmap == null) {
                //部分手机可以直接使用bitmap 部分手机只能获取 图片路径
                String res = null;
                String[] proj = {MediaStore.Images.Media.DATA};
                // The fallback reads the file path from the DATA column; when a path is found,
                // decoding is left to decodePath and this method returns.
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    //将光标移至开头
                    if (cursor.moveToFirst()) {
                        //根据列索引获取图片路径
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (columnIndex >= 0) {
                            res = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                    if (res != null) {
                        mQRScanView.decodePath(res);
                        return;
                    }
                }
            }

            // This is reached with a null bitmap when the cursor or path lookup also failed, which
            // ends in the error toast.
            if (scanBitmap != null) {
                mQRScanView.decodeBitmap(scanBitmap);
            } else {
                showToast(getString(R.string.scan_qrcode_error));
            }
        }
    }
}
