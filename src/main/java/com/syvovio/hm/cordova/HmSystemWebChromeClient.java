/*
 * Serves the page's file inputs with a popup offering the camera or the gallery, then answers the
 * WebView's pending callback with a Uri or null. onShowFileChooser stores the callback and shows
 * the popup. The chosen path starts an activity and sets isLaunch; the owner must route
 * onActivityResult here. If the popup closes with nothing launched, the dismiss listener answers
 * null.
 */
package com.syvovio.hm.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.SaveUtils;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.widget.SelectPicPopup;
import com.hm.logutil.HmLogUtil;

import java.io.File;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class HmSystemWebChromeClient extends SystemWebChromeClient {

    private static final String TAG = "HmSystemWebChromeClient";

    private static final int REQUEST_SELECT_FILE = 1001;
    private static final int REQUEST_TAKE_PHOTO = 1002;

    private final FragmentActivity mActivity;
    /**
     * The page's pending file request, or null when none is waiting; answering it with null means
     * no file was chosen.
     */
    public ValueCallback<Uri[]> mUploadMessage;
    private SelectPicPopup mSelectPicPopup;
    private String mTakePhotoPath;

    //判断是否拉起拍照或者相册
    private boolean isLaunch;

    public HmSystemWebChromeClient(FragmentActivity activity, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        mActivity = activity;
    }

    /**
     * 重写WebView中的正常文件操作，可实现打开本地相册等功能。
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean isAccepted = false;
        // With no activity the request is declined and the callback is not stored.
        if (mActivity == null) {
            return false;
        }

        mUploadMessage = filePathCallback;
        mSelectPicPopup = new SelectPicPopup(mActivity, v -> {
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                /*使用相机*/
                PermissionUtil.requestPermission(mActivity, Manifest.permission.CAMERA, true, (granted, hasRequested) -> {
                    if (granted) {
                        takePhoto();
                    }

                    if (mSelectPicPopup != null && mSelectPicPopup.isShowing()) {
                        mSelectPicPopup.dismiss();
                    }
                });
            } else if (id == R.id.btn_pick_photo) {
                /*使用相册*/
                pickPhoto(fileChooserParams);

                if (mSelectPicPopup != null && mSelectPicPopup.isShowing()) {
                    mSelectPicPopup.dismiss();
                }
            } else {
                if (mSelectPicPopup != null && mSelectPicPopup.isShowing()) {
                    mSelectPicPopup.dismiss();
                }
            }
        });
        mSelectPicPopup.show();
        mSelectPicPopup.setOnDismissListener(dialog -> {
            // Answers null only when no activity was started; after a launch, onActivityResult
            // answers instead.
            if (!isLaunch && mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });

        isAccepted = true;
        return isAccepted;
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into this cache file through the FileProvider Uri. The authority
            // is the package name plus ".fileprovider", which must match a declared provider.
            File file = SaveUtils.newImageFileInAppCache(mActivity);
            mTakePhotoPath = file.getAbsolutePath();
            intent.putExtra("mime_type", "image/jpeg");
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            // Set only after the launch returns, so a failure above leaves it false.
            isLaunch = true;
        }catch (Exception e) {
            HmLogUtil.e(TAG, "take photo error: ", e.getMessage());
        }
    }

    private void pickPhoto(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        try {
            mActivity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            isLaunch = true;
        }catch (Exception e) {
            // Clears the callback and sets isLaunch, so the dismiss listener that follows does
            // nothing.
            mUploadMessage = null;
            ToastUtils.show("打开相册失败");
            isLaunch = true;
            HmLogUtil.e(TAG, "select photo error: ", e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                mUploadMessage = null;
                isLaunch = false;
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) { // 拍照
            if (mUploadMessage != null) {
                // 等待拍照文件写入后再回传结果
                new Thread(() -> {

                    File file = new File(mTakePhotoPath);
                    long length = file.length();
                    int retry = 0;
                    // Polls while the file is still empty, up to five times with a one-second
                    // sleep after each read, so about five seconds at most. A file that is already
                    // non-empty skips the loop.
                    while (length == 0 && retry++ < 5) {
                        File tempFile = new File(mTakePhotoPath);
                        length = tempFile.length();
                        SystemClock.sleep(1000);
                    }


                    final boolean written = length > 0;
                    // Answered on the UI thread with a file Uri of the photo, or with null if the
                    // file stayed empty.
                    mActivity.runOnUiThread(() -> {
                        mUploadMessage.onReceiveValue(written ? new Uri[]{Uri.fromFile(new File(mTakePhotoPath))} : null);
                        mUploadMessage = null;

                    });
                }).start();

                // Reset at once on this thread, before the background wait finishes.
                isLaunch = false;
            }
        } else if ((requestCode == REQUEST_SELECT_FILE || requestCode == REQUEST_TAKE_PHOTO) && resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            isLaunch = false;
        }
    }
}
