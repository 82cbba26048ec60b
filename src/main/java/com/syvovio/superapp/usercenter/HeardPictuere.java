/*
 * Process-wide singleton that uploads a prepared avatar file and offers bitmap helpers for
 * decoding, square cropping, EXIF rotation and JPEG saving. An upload runs as a chain of
 * asynchronous calls: connectags checks the file and notifies onStart, then a pre-signed URL
 * request is made, then upPicture sends an HTTP PUT of the file bytes, and finally modifyHeadImage
 * records the resulting icon URL with the account service. Any failing step notifies every
 * registered UploadAvatarListener with onFailure, and only the last step sends onSuccess.
 * mUserInfo and mImageFile hold the state that these steps share.
 */
package com.syvovio.superapp.usercenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import com.syvovio.superapp.SuperApplictacion;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.RequestListener;
import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HeardPictuere {
    public static final String TAG = "HeardPictuere";
    private static HeardPictuere mHeardPictuere;
    /**
     * Registered listeners. Every event of an upload goes to all of them, so several open pages
     * all receive the same outcome.
     */
    private final ArrayList<UploadAvatarListener> listl = new ArrayList<>();
    private UserInfo mUserInfo;
    /**
     * The file being uploaded. It is set by connectags and read later by upPicture.
     */
    private File mImageFile;

    /**
     * Only classPath is read: it is the file to upload. A missing file returns before any listener
     * is notified.
     */
    public void connectags(String classPath, String fileName) {
        mImageFile = new File(classPath);
        if (!mImageFile.exists()) {
            return;
        }

        for (UploadAvatarListener listener : listl) {
            listener.onStart();
        }

        // Captured once here and reused by both later requests for cid, token and the icon update.
        // A null user returns after onStart has already been sent, and no further event follows.
        mUserInfo = UserCenter.getInstance().getUserInfo();
        if (mUserInfo == null) {
            return;
        }
        getHuaweiPreSigned();
    }

    /**
     * 获取华为obs pre-signed
     */
    public void getHuaweiPreSigned() {
        // Asks the account service, authenticated by cid and token, for a storage key and a
        // pre-signed upload URL.
        RequestWrapper wrapper = UserCenter.getInstance().newUserRequestWrapper("presigned");
        wrapper.setParam("cid", mUserInfo.getCid());
        wrapper.setParam("token", mUserInfo.getToken());
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                // The nested data supplies the storage key, which later forms the icon URL, and
                // the URL that the PUT goes to.
                if ("0x0000".equals(wrapper.getData().getCode())) {
                    upPicture(wrapper.getData().getData().getKey(), wrapper.getData().getData().getPresignURL());
                    HmLogUtil.d(TAG, "getHuaweiPreSigned：" + wrapper.getData().getData().getKey());
                } else {
                    for (UploadAvatarListener listener : listl) {
                        listener.onFailure();
                    }
                    HmLogUtil.d(TAG, "getHuaweiPreSigned failed:" + wrapper.getData());
                }
            }

            @Override
            public void onErrorResponse(){
                for (UploadAvatarListener listener : listl) {
                    listener.onFailure();
                }
                HmLogUtil.d(TAG, "getHuaweiPreSigned error");
            }
        });
    }

    /**
     * 上传图片到obs
     *
     * @param preUrl
     */
    private void upPicture(String key,String preUrl) {
        // The body is the whole file read into memory. If reading fails it is an empty array, and
        // the PUT is still sent.
        Request request = new Request.Builder()
                .url(preUrl)
                .put(RequestBody.create(MediaType.parse("image/jpg"), getBytesByFile(mImageFile)))
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        // OkHttp runs these callbacks on its own worker threads, not on the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HmLogUtil.d(TAG, "upPicture error", e.getMessage());
                for (UploadAvatarListener listener : listl) {
                    listener.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                HmLogUtil.d(TAG, "upPicture success" + response);
                // Only status 200 counts as stored. The local copy is deleted first, and then the
                // icon URL is built from the fixed prefix plus the key.
                if (response.code() == 200) {
                    //上传成功则删除再裁剪后的图片本地缓存
                    if (mImageFile.exists()) {
                        mImageFile.delete();
                    }
                    modifyHeadImage("http://images.example/" + key);
                } else {
                    for (UploadAvatarListener listener : listl) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Reads the file in 1000-byte chunks. Any failure is logged and yields an empty array instead
     * of an exception.
     */
    public static byte[] getBytesByFile(File file) {
        byte[] bytes = new byte[0];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000);
        byte[] b = new byte[1000];
        int n;
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            while ((n = fi.read(b)) != -1) {
                outputStream.write(b, 0, n);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            HmLogUtil.d(TAG, "getBytesByFile error", e.getMessage());
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * 修改用户头像
     *
     * @param url
     */
    private void modifyHeadImage(final String url) {
        RequestWrapper wrapper = UserCenter.getInstance().newUserRequestWrapper("avatar");
        wrapper.setParam("cid", mUserInfo.getCid());
        wrapper.setParam("token", mUserInfo.getToken());
        wrapper.setParam("iconURL", url);
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper wrapper) {
                // On success the in-memory user info and the persisted login info both get the new
                // URL before listeners run, so onSuccess handlers can read it back from
                // UserCenter.
                if (wrapper.getData().getCode().equals("0x0000")) {
                    HmLogUtil.d(TAG, "修改头像成功");
                    mUserInfo.setIconURL(url);
                    LoginInfo.updateLoginInfo(SuperApplictacion.get(), "iconURL", url);
                    for (UploadAvatarListener listener : listl) {
                        listener.onSuccess();
                    }
                } else {
                    HmLogUtil.d(TAG, "修改头像失败");
                    for (UploadAvatarListener listener : listl) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                for (UploadAvatarListener listener : listl) {
                    listener.onFailure();
                }
                HmLogUtil.d(TAG, "修改头像失败");
            }
        });
    }

    /**
     * 构造单例 私有
     */
    private HeardPictuere() {

    }

    /**
     * 获取单例
     *
     * @return
     */
    public static HeardPictuere getInstanceHeardPictuere() {
        // Double-checked lazy creation; the locked second check stops two threads that race past
        // the first check from creating two instances.
        if (mHeardPictuere == null) {
            synchronized (HeardPictuere.class) {
                if (mHeardPictuere == null) {
                    mHeardPictuere = new HeardPictuere();
                }
            }
        }
        return mHeardPictuere;
    }

    /**
     * 根据图片的宽高进行裁剪
     *
     * @return
     */
    public Bitmap zoomBitmap(Bitmap bt, int width, int hight) {
        // Takes the largest centered square and scales it so its side equals the target for the
        // shorter edge. For 600x1000 the side is 600, the crop starts at y=200, and scale 800/600
        // gives 800x800. For 1200x900 the crop starts at x=150 and scale 800/900 gives 800x800. A
        // square source takes the else branch with offset 0.
        Bitmap bitmap = null;
        int w = bt.getWidth();
        int h = bt.getHeight();
        if (h > w) {
            Matrix matrix = new Matrix();
            float bl = (float) width / (float) w;
            matrix.postScale(bl, bl);
            bitmap = Bitmap.createBitmap(bt, 0, (h - w) / 2, w, w, matrix, true);
        } else {
            Matrix matrix = new Matrix();
            float bl = (float) hight / (float) h;
            matrix.postScale(bl, bl);
            bitmap = Bitmap.createBitmap(bt, (w - h) / 2, 0, h, h, matrix, true);
        }
        return bitmap;
    }

    /**
     * 获取bitmap图片被旋转的角度
     * 6 旋转90度
     * 3 旋转180度
     * 8 旋转270度
     *
     * @param bitmap
     * @return
     */
    public int getBitmapDegree(String bitmap) {
        // Only the three pure rotation values are mapped. Mirrored orientations, a missing tag or
        // a read error all give 0.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(bitmap);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 根据角度将位图旋转度  (顺时针）
     */
    public Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Falls back to the input when allocation throws OutOfMemoryError. The input is recycled
        // only when a separate rotated bitmap was made, so the returned object is never recycled
        // here.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) { //捕获OOM:内存溢出异常
        }
        if (returnBm == null) {    //如果返回的图片是空的
            returnBm = bitmap;    //那么让他等于最初的图片
        }
        if (bitmap != returnBm) {    //如果不是空的，那么看原始图片和创建出来的图片是否相等
            bitmap.recycle();        //回收这个旧的图片
        }
        return returnBm;
    }

    /**
     * 在内存卡中保存图片
     *
     * @param name 被保存图片的路径
     * @param bm   需要被上传的位图
     */
    public void saveMyBitmap(String name, Bitmap bm) throws IOException {
        // A null bitmap writes nothing. Otherwise the file is created if absent and overwritten
        // with quality-100 JPEG. The bitmap is recycled afterwards, so callers must not reuse it.
        if (bm != null) {
            File f = new File(name);
            f.createNewFile();    //在该路径中创建一个新的文件
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                if (f.exists()) {
                    // 把位图的压缩信息写入到一个指定的输出流中
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (bm != null) {
                    bm.recycle();
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 图片上传结果回调监听
     */
    public interface UploadAvatarListener {
        void onSuccess();

        void onFailure();

        void onStart();
    }

    /**
     * 设置图片上传结果的回调监听
     *
     * @param l
     */
    public void setUpHeardpictureListener(UploadAvatarListener l) {
        // Adding the same listener again is ignored, so each one is notified once per event.
        if (!listl.contains(l)) {
            listl.add(l);
        }
    }

    public void removeHeardpictureListener(UploadAvatarListener l) {
        // Removing a listener that was never added has no effect.
        listl.remove(l);
    }

    /**
     * 根据图片的路径和宽高 获取位图
     *
     * @param prifilepath
     * @param width
     * @param hight
     * @return
     */
    public Bitmap getimage(Activity activity, String prifilepath, float width, float hight) {
        // Any exception returns null, and setbit treats null as "skip the resize".
        try {
            Bitmap bitmap = null;
            if (Build.VERSION.SDK_INT > 29) {
                Uri outputUri = Uri.fromFile((new File(prifilepath)));
                ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), outputUri);
                // On these API levels the image is decoded at full size, and width and hight are
                // not used. The copy gives a mutable ARGB_8888 bitmap.
                bitmap = ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // 只读取图片的高宽
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 表示只想得到图片的宽高 不想得到图片的实际像素
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(prifilepath, options);
                // 关闭设置
                options.inJustDecodeBounds = false;
                // 计算采样缩放比例
                int rator = 1;
                // The sample size is the longer side divided by its target, truncated. For
                // 4000x3000 with width 800 the ratio is 5, which BitmapFactory rounds down to the
                // power of two 4, giving 1000x750. A square image matches neither branch and
                // decodes at full size.
                if (options.outWidth > options.outHeight && options.outWidth > width) {
                    rator = (int) (options.outWidth / width);
                } else if (options.outWidth < options.outHeight
                        && options.outHeight > hight) {
                    rator = (int) (options.outHeight / hight);
                }
                if (rator <= 0) {
                    rator = 1;
                }
                options.inSampleSize = rator;
                bitmap = BitmapFactory.decodeFile(prifilepath, options);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
