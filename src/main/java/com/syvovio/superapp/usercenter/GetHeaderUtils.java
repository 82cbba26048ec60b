/*
 * Picks an avatar image from the album or camera, crops it through the system crop activity,
 * normalizes it to an 800x800 JPEG and hands it to the shared HeardPictuere uploader. changeAvatar
 * starts either path. onActivityResult then moves from pick or capture to crop, and from crop to
 * resize and upload. filePath and mPictureFile carry the current target file between these steps.
 * The upload outcome comes back through upListener and is reported to the stored Cordova callback
 * and as an "avatarCallback" event. The host activity must forward onActivityResult and call
 * onDestroy.
 */
package com.syvovio.superapp.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.hm.logutil.HmLogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class GetHeaderUtils {
    private static final String TAG = "GetHeaderUtils";
    /**
     * Request codes that onActivityResult uses to tell the three external activities apart; each
     * is honored only with RESULT_OK.
     */
    public static final int PHOTO_WITH_CAMERA = 1;
    public static final int PHOTO_WITH_ALBUM = 2;
    public static final int CROP_PHOTO = 3;

    private final BaseActivity mActivity;
    private final HeardPictuere mHeardPictuere;
    /**
     * Name of the most recently generated image file. Each of goAblum, gocarmar and goCropPhoto
     * replaces it, and getStoreDirectory builds its path from it.
     */
    String filePath = "";
    /**
     * Cached target file. getStoreDirectory returns it unchanged while it is non-null, so it must
     * be cleared before a new filePath can take effect.
     */
    public File mPictureFile = null;

    public GetHeaderUtils(BaseActivity mActivity) {
        this.mActivity = mActivity;
        // The uploader is a process-wide singleton. Each instance registers its own listener, which
        // onDestroy removes when the page that made it goes.
        mHeardPictuere = HeardPictuere.getInstanceHeardPictuere();
        mHeardPictuere.setUpHeardpictureListener(upListener);
    }

    /**
     * Type 0 opens the album and type 1 opens the camera after the camera permission is granted.
     * Any other type, or a denied permission, only stores the callback and starts nothing.
     */
    public void changeAvatar(CallbackContext cmd, int type) {
        mCallbackContext = cmd;
        if (type == 0) {
            goAblum();
        } else if (type == 1) {
            PermissionUtil.requestPermission(mActivity, Manifest.permission.CAMERA, true, (granted, showRationale) -> {
                if (granted) {
                    gocarmar();
                }
            });
        }
    }

    /**
     * Set by changeAvatar and answered once per upload outcome by headerCallback.
     */
    private CallbackContext mCallbackContext;

    public void onDestroy() {
        mHeardPictuere.removeHeardpictureListener(upListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_WITH_ALBUM && resultCode == Activity.RESULT_OK) {
            goCropPhoto(data.getData(), false);
        } else if (requestCode == PHOTO_WITH_CAMERA && resultCode == Activity.RESULT_OK) {
            // The capture intent wrote to the cached mPictureFile through EXTRA_OUTPUT, so its
            // content URI is rebuilt here instead of being read from data.
            goCropPhoto(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider",
                    getStoreDirectory()), true);
        } else if (requestCode == CROP_PHOTO && resultCode == Activity.RESULT_OK) {
            // getStoreDirectory now returns the crop output file. setbit rewrites it in place
            // before the same file is uploaded.
            setbit(getStoreDirectory().getAbsolutePath());
            getHeaderPictuere().connectags(getStoreDirectory().getAbsolutePath(), getFilePath());
        }
    }

    /**
     * Relays uploader events to the page. onSuccess reads the icon URL from UserCenter, which
     * modifyHeadImage updates before it notifies listeners.
     */
    private final HeardPictuere.UploadAvatarListener upListener = new HeardPictuere.UploadAvatarListener() {
        @Override
        public void onStart() {
            mActivity.showLoading("正在上传头像...", Color.parseColor("#44000000"));
        }

        @Override
        public void onSuccess() {
            headerCallback(UserCenter.getInstance().getUserInfo().getIconURL());
        }

        @Override
        public void onFailure() {
            headerCallback("");
        }
    };

    /**
     * Builds a 14-digit local timestamp followed by an unpadded random number from 0 to 9999, so
     * the random part is one to four digits. For example, a random value of 7 gives the timestamp
     * followed by "7.jpg".
     */
    public String newFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        Random rand = new Random();
        return format.format(date) + rand.nextInt(10000) + ".jpg";
    }

    public void goAblum() {
        filePath = newFileName();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, PHOTO_WITH_ALBUM);
    }

    public void gocarmar() {
        filePath = newFileName();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Clearing the cache makes getStoreDirectory build a new file from the filePath just
        // generated.
        mPictureFile = null;
        mPictureFile = getStoreDirectory();
        Uri photoOutputUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mPictureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        mActivity.startActivityForResult(intent, PHOTO_WITH_CAMERA);
    }

    public void goCropPhoto(Uri uri, boolean crop) {
        try {
            filePath = newFileName();
            mPictureFile = null;
            mPictureFile = getStoreDirectory();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            // Other manufacturers get an exact 1:1 crop box.
            if (Build.MANUFACTURER.contains("HUAWEI") || Build.MANUFACTURER.contains("HONOR")) {
                //华为/荣耀机型使用接近1:1的裁剪比例
                intent.putExtra("aspectX", 9999);
                intent.putExtra("aspectY", 9998);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // On newer API levels the output is registered in MediaStore with the Pictures file
            // path as its DATA column, and the crop activity writes through the returned content
            // URI. Older levels get a plain file URI.
            if (Build.VERSION.SDK_INT > 29) {
                // 保存图片到Pictures目录下并成功设置uri_data
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, mPictureFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filePath);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                Uri photoOutputUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra("output", photoOutputUri);
            } else {
                intent.putExtra("output", Uri.fromFile(mPictureFile));
            }

            mActivity.startActivityForResult(intent, CROP_PHOTO);
        } catch (Exception e) {
            // Errors are only logged, so no crop result arrives and the Cordova callback is not
            // answered.
            HmLogUtil.e(TAG, e, "goCropPhoto exception");
        }
    }


    /**
     * Returns null only when no file name has been generated yet. A new directory under external
     * storage is created on demand on API levels above 29.
     */
    public File getStoreDirectory() {
        if (mPictureFile != null) return mPictureFile;
        if (!TextUtils.isEmpty(filePath)) {
            if (Build.VERSION.SDK_INT > 29) {// Android 10以上，裁切图片保存在Pictures目录下
                File externalDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }
                mPictureFile = new File(externalDir, filePath);
            } else {
                mPictureFile = new File(mActivity.getExternalCacheDir(), filePath);
            }
            return mPictureFile;
        }
        return null;
    }

    /**
     * The file must exist and its path must end in one of the listed suffixes. The match is
     * case-sensitive and is not anchored at a dot.
     */
    public boolean check(String path) {
        String[] expands = {"png", "jpg", "jpeg",};
        boolean canUse = false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        for (String expand : expands) {
            if (path.endsWith(expand)) {
                canUse = true;
                break;
            }
        }
        return canUse;
    }

    public HeardPictuere getHeaderPictuere() {
        return mHeardPictuere;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Decodes at about 800px, center-crops and scales to 800x800, and applies the EXIF rotation
     * read from the same path. It then overwrites that path with JPEG output. If decoding fails,
     * the file is left untouched.
     */
    public void setbit(String path) {
        Bitmap bt = mHeardPictuere.getimage(mActivity, path, 800f, 800f);

        if (bt != null) {
            Bitmap bp = mHeardPictuere.zoomBitmap(bt, 800, 800);

            int degree = mHeardPictuere.getBitmapDegree(path);
            Bitmap bd = mHeardPictuere.rotateBitmapByDegree(bp, degree);

            try {
                mHeardPictuere.saveMyBitmap(getStoreDirectory().getAbsolutePath(), bd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both outcomes end up here. Failure still calls success, but with an empty url, so callers
     * tell the cases apart by the value.
     */
    private void headerCallback(String url) {
        mActivity.closeLoading();

        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "url", url);
        if (mCallbackContext != null) {
            mCallbackContext.success(object);
        }

        Kits.postCommonEvent("avatarCallback", object);
    }
}
