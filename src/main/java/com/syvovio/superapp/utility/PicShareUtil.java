/*
 * Turns images given as data URLs or web addresses into saved files, share intents or WeChat
 * webpage messages. savePic and the empty-title branch of sharePic decode the base64 part of a
 * data URL into a new file in the app cache. savePic then copies that file to the album, while
 * sharePic offers it to other apps through a FileProvider chooser. With a title, sharePic instead
 * sends a link card through the WeChat SDK and takes the thumbnail from base64ToByte or
 * onlineImage2byte. Failures in the save and share paths end in a toast.
 */
package com.syvovio.superapp.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.syvovio.base.util.SaveUtils;
import com.hm.logutil.HmLogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicShareUtil {
    private static final String TAG = "PicShareUtil";

    /**
     * 保存base64图片到相册
     */
    public static void savePic(Context context, int shareTo,String title,String image,String shareLink,String description) {
        FileOutputStream fos = null;
        try {
            File file = SaveUtils.newImageFileInAppCache(context);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The image string must hold a comma with base64 data after it, as in a data URL of
            // the form data:image/png;base64, followed by the data; without a comma the index 1
            // access throws and the catch below reports it.
            byte[] data = Base64.decode(image.split(",")[1], Base64.DEFAULT);
            fos = new FileOutputStream(file);
            fos.write(data);
            // The stream is closed here and again in finally; a second close has no further
            // effect, and the finally call covers the case where write throws.
            fos.close();

            // The success toast shows only if copying the cache file to the album does not throw.
            SaveUtils.saveImgFileToAlbum(context, file, null);
            Toast.makeText(context, "已保存至本地相册", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "savePic error");
            Toast.makeText(context, "保存图片失败", Toast.LENGTH_LONG).show();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 分享图片，微信链接
     */
    public static void sharePic(Context context, int shareTo,String title,String image,String shareLink,String description) {
        if (TextUtils.isEmpty(title)) {
            FileOutputStream fos = null;
            try {
                File file = SaveUtils.newImageFileInAppCache(context);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                byte[] data = Base64.decode(image.split(",")[1], Base64.DEFAULT);
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();

                // The authority is the package name plus .fileprovider, so a provider with that
                // exact authority must be declared and its paths must cover the cache file;
                // otherwise getUriForFile throws and the failure toast shows.
                Uri uri = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The MIME type is always image/jpeg, whatever format the decoded bytes are; the
                // read grant lets the receiving app open the content URI.
                share_intent.setType("image/jpeg");
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share_intent = Intent.createChooser(share_intent, "分享图片");
                context.startActivity(share_intent);
            } catch (Exception e) {
                HmLogUtil.e(TAG, e, "sharePic error");
                Toast.makeText(context, "分享图片失败", Toast.LENGTH_LONG).show();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareLink;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // Any image string containing base64 is treated as a data URL; everything else is
            // treated as a web address and downloaded here on the calling thread.
            if (image.contains("base64")) {
                msg.thumbData = base64ToByte(image);
            } else {
                msg.thumbData = onlineImage2byte(image);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // shareTo 1 sends to a chat session; every other value, including 0, posts to the
            // timeline.
            if (shareTo == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                //分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // A new API object is built for each share with the app id from Constant; the request
            // is only handed over, and its outcome is not reported back here.
            IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WEIXIN_APP_ID);
            api.sendReq(req);
        }
    }

    /**
     * base64 转 bytes
     */
    public static byte[] base64ToByte(String base64Test) {
        // Only the second piece after splitting on commas is decoded: a,b,c decodes b. A string
        // without a comma throws ArrayIndexOutOfBoundsException.
        return Base64.decode(base64Test.split(",")[1], Base64.DEFAULT);
    }


    /**
     * stream 转base64
     */
    public static String streamToBase64(InputStream inputStream) {
        try {
            byte[] data;
            // The image is re-encoded as JPEG at quality 100, so transparency is lost, and the
            // input stream is closed here on success. The DEFAULT flag inserts line breaks and
            // adds no data prefix, so the result has no comma and cannot go back through
            // base64ToByte as is; any failure returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bitmap.recycle();
            inputStream.close();
            data = baos.toByteArray();
            baos.close();
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            HmLogUtil.d(TAG, "streamToBase64 error " + e.getMessage());
            return null;
        }

    }

    /**
     * 将分享的网络图片转换成byte[]
     * <p>
     * 对图进行缩放压缩后转byte[]
     *
     * @param path 分享图片的地址
     */
    public static byte[] onlineImage2byte(String path) {
        byte[] output = null;
        Bitmap bitmap = null;
        Bitmap thumbBmp = null;
        ByteArrayOutputStream baos = null;
        InputStream inputStream = null;
        try {
            // 通过传入的url,获取到网络的图片
            URL url = new URL(path);
            // Opens a blocking HTTP connection with default settings, and the whole download
            // finishes before this method returns.
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.connect();
            // 获取到网络图片的数据流
            inputStream = connection.getInputStream();
            // 解析转为bitmap
            bitmap = BitmapFactory.decodeStream(inputStream);

            // The thumbnail is always 150 by 150, so a 300 by 200 image is squeezed to a square.
            // If decodeStream returned null, this throws and the method returns null.
            thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            // 实例化ByteArrayOutputStream存放压缩后的数据
            baos = new ByteArrayOutputStream();
            // 把bitmap的压缩信息写到byte中 ，第二个参数是压缩质量
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // 将bitmap转为数组
            output = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on success and on failure; output stays null when any step above threw.
            try {
                // 关闭ByteArrayOutputStream
                if (baos != null) {
                    baos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (thumbBmp != null) {
                    thumbBmp.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}
