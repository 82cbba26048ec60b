/*
 * Copies images, videos and other files into shared storage under a SyvoVioSmartHome folder in
 * DCIM or Download, and builds timestamped file names and folders for them. Each public save
 * method checks the API level: below 29 it writes a real file in the public directory and asks
 * MediaScannerConnection to index it; from 29 on it inserts a MediaStore row with IS_PENDING set
 * to 1, writes the bytes through the ContentResolver, then sets IS_PENDING to 0 and updates the
 * row. Success is reported both by the boolean result and by SaveResultListener, which on the
 * older path fires later from the scanner callback and on the newer path fires on the calling
 * thread before the method returns. The video and download entry points block the caller for up to
 * about one second while waiting for the source file to have data.
 */
package com.syvovio.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hm.logutil.HmLogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @description: 保存到相册、媒体库的工具类
 */
public class SaveUtils {
    private static final String TAG = "SaveUtils";

    /**
     * Decodes the whole file into a Bitmap and hands it to saveBitmapToAlbum; decodeFile returns
     * null for a missing or undecodable file, which the callee turns into false, and any exception
     * thrown on the way also ends in false.
     */
    public static boolean saveImgFileToAlbum(Context context, File imgFile,
                                             SaveResultListener listener) {
        try {
            return saveBitmapToAlbum(context, BitmapFactory.decodeFile(imgFile.getAbsolutePath()),
                    listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap,
                                            SaveResultListener listener) {
        if (bitmap == null) {
            HmLogUtil.d(TAG, "saveBitmapToAlbum bitmap = null");
            return false;
        }

        // API 29 is Android 10, where MediaStore accepts RELATIVE_PATH and IS_PENDING, both of
        // which the newer branch relies on.
        return (Build.VERSION.SDK_INT < 29) ?
                saveBitmapToAlbumBeforeQ(context, bitmap, listener)
                : saveBitmapToAlbumAfterQ(context, bitmap, listener);
    }

    //保存图片
    private static boolean saveBitmapToAlbumBeforeQ(Context context, Bitmap bitmap,
                                                    SaveResultListener listener) {
        // The result is the value of compress, returned at once, while the listener is called only
        // when the scanner finishes, which can be after this method has returned; the scan is
        // requested even if compress reported false.
        HmLogUtil.d(TAG, "saveBitmapToAlbumBeforeQ");
        //文件输出流
        OutputStream out = null;
        //图片资源File
        File destFile = newImageFileInDICM();

        try {
            //判断文件是否存在
            if (!destFile.exists()) {
                // createNewFile needs the parent folder to exist, so the folders are made first.
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
            }

            //根据file创建文件输出流
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            //将bitmap压缩成jpeg图片并输出到文件流中
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            // Indexing makes the new JPEG show up in the media library, and the uri the listener
            // receives comes from this scan.
            MediaScannerConnection.scanFile(context,
                    new String[]{destFile.getAbsolutePath()},
                    new String[]{"image/*"},
                    (path, uri) -> {
                        HmLogUtil.d(TAG, "saveBitmapToAlbumBeforeQ scanFile", path + " " + uri);

                        if (listener != null) {
                            listener.success(uri);
                        }
                    });

            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when creating or opening the file threw an IOException.
        return false;
    }

    /**
     * Inserts a pending image row, streams the JPEG into it and then publishes it; the listener
     * runs on this thread before true is returned, and the boolean from compress is not checked.
     */
    private static boolean saveBitmapToAlbumAfterQ(Context context, Bitmap bitmap,
                                                   SaveResultListener listener) {
        HmLogUtil.d(TAG, "saveBitmapToAlbumAfterQ");
        // The same ContentValues object is reused for the later update, so that update writes the
        // insert columns again along with IS_PENDING set to 0.
        ContentValues values = getImageContentValues();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri == null) {
            HmLogUtil.d(TAG, "saveBitmapToAlbumAfterQ uri = null");
            return false;
        }

        OutputStream os = null;
        try {
            os = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            // Setting IS_PENDING to 0 and updating the row makes the finished item visible to
            // other apps.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            if (listener != null) {
                listener.success(uri);
            }
            return true;
        } catch (Exception e) {
            // Any failure after the insert deletes the row, so no half-written pending entry is
            // left behind.
            resolver.delete(uri, null, null);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * The display name is the current millisecond count plus .jpg, for example 1234567890123.jpg;
     * each date column reads the clock again, so the values can differ by a millisecond or two.
     * IS_PENDING starts at 1 so the item stays hidden until the save clears it.
     */
    public static ContentValues getImageContentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, getRelativeDcimSyvoVioSmartHomeDir());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        return values;
    }

    /**
     * videoDuration is used only on the API 29+ path, where it fills the DURATION column. On that
     * path the source file is moved, while the older path leaves it in place.
     */
    public static boolean saveVideoToAlbum(Context context, File videoFile, long videoDuration,
                                           SaveResultListener listener) {
        int tryTime = 10;

        //最多等待10次, 每次100毫秒, 保证文件已在本地写入
        while (tryTime-- > 0 && videoFile.length() == 0) {
            SystemClock.sleep(100);
        }

        // tryTime ends at 9 if the first check already sees data. It reaches -1 only after ten
        // length checks have all read 0 and ten 100 ms sleeps have passed.
        if (tryTime == -1) {
            HmLogUtil.d(TAG, "saveVideoToAlbum videoFile.length = 0");
            return false;
        }

        return (Build.VERSION.SDK_INT < 29) ?
                saveVideoToAlbumBeforeQ(context, videoFile, listener)
                : saveVideoToAlbumAfterQ(context, videoFile, videoDuration, listener);
    }

    //保存视频
    private static boolean saveVideoToAlbumBeforeQ(Context context, File videoFile,
                                                   SaveResultListener listener) {
        // Copies the video in 1024-byte chunks into a new timestamped .mp4 in the public DCIM
        // folder; the destination name comes from the clock, not from the source name.
        HmLogUtil.d(TAG, "saveVideoToAlbumBeforeQ", videoFile.getAbsolutePath());
        File desFile = newVideoFileInDICM();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fis = new FileInputStream(videoFile);
            fos = new FileOutputStream(desFile);
            bos = new BufferedOutputStream(fos);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            // Flushing here puts every buffered byte in the file before the scanner is asked to
            // read it.
            bos.flush();

            MediaScannerConnection.scanFile(context,
                    new String[]{desFile.getAbsolutePath()},
                    new String[]{"video/*"},
                    (path, uri) -> {
                        HmLogUtil.d(TAG, "saveVideoToAlbumBeforeQ scanFile", path + " " + uri);

                        if (listener != null) {
                            listener.success(uri);
                        }
                    });

            // true is returned as soon as the copy is done, without waiting for the scan callback.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // Closing bos also closes fos a second time, which FileOutputStream allows, and
                // its data was already flushed above.
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private static boolean saveVideoToAlbumAfterQ(Context context, File videoFile,
                                                  long videoDuration, SaveResultListener listener) {
        // Inserts a pending video row named after the source file, moves the bytes into it,
        // publishes it and requests a media scan. Any exception, including the
        // UncheckedIOException from the copy, is caught and gives false.
        HmLogUtil.d(TAG, "saveVideoToAlbumAfterQ", videoFile.getAbsolutePath());
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getVideoContentValues(videoDuration, videoFile,
                    System.currentTimeMillis());

            Uri uri = resolver.insert(
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            if (uri == null) {
                HmLogUtil.d(TAG, "saveVideoToAlbumAfterQ uri = null");
                return false;
            }

            // This writes the file's bytes into the new row and then deletes the source file.
            copyFileAfterQ(context, resolver, videoFile, uri);

            // Same ContentValues as the insert, with only IS_PENDING changed, so the update also
            // writes the other columns again.
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (listener != null) {
                listener.success(uri);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void copyFileAfterQ(Context context, ContentResolver resolver, File videoFile,
                                       Uri uri) {
        // Both the device and the app's targetSdkVersion must be at least 29; otherwise the method
        // returns without writing to the uri or deleting the source.
        if ((Build.VERSION.SDK_INT >= 29) && (context.getApplicationInfo().targetSdkVersion >= 29)) {
            try {
                OutputStream out = resolver.openOutputStream(uri);
                Files.copy(videoFile.toPath(), out);
                out.close();
            } catch (IOException e) {
                // Wrapping the IOException lets it pass through this void method to the caller's
                // catch, which then returns false.
                throw new UncheckedIOException(e);
            }

            // The source file is deleted only after the copy succeeded; a failed copy is passed on
            // to the caller, which reports failure.
            videoFile.delete();
        }
    }

    /**
     * Only the name of the File is used: a source file clip.mp4 gives TITLE and DISPLAY_NAME
     * clip.mp4. The row is placed in DCIM/SyvoVioSmartHome with the MIME type fixed to video/mp4,
     * and it starts pending.
     */
    public static ContentValues getVideoContentValues(long duration, File path, long takeTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, getRelativeDcimSyvoVioSmartHomeDir());
        values.put(MediaStore.Video.Media.TITLE, path.getName());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, path.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, takeTime);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        return values;
    }

    public static boolean saveFileToDownload(Context context, File sourceFile,
                                             SaveResultListener listener) {
        // An empty relativePath saves directly into the SyvoVioSmartHome folder under Downloads.
        return saveFileToDownload(context, sourceFile, "", listener);
    }

    public static boolean saveFileToDownload(Context context, File sourceFile, String relativePath,
                                             SaveResultListener listener) {
        // This uses the same wait as saveVideoToAlbum: up to ten 100 ms sleeps, and tryTime is -1
        // only if the file still read as empty after all of them.
        int tryTime = 10;

        //最多等待10次, 每次100毫秒, 保证文件已在本地写入
        while (tryTime-- > 0 && sourceFile.length() == 0) {
            SystemClock.sleep(100);
        }

        if (tryTime == -1) {
            HmLogUtil.d(TAG, "saveVideoToAlbum sourceFile.length = 0");
            return false;
        }

        return (Build.VERSION.SDK_INT < 29) ?
                saveFileToDownloadBeforeQ(context, sourceFile, relativePath, listener)
                : saveFileToDownloadAfterQ(context, sourceFile, relativePath, listener);
    }

    private static boolean saveFileToDownloadBeforeQ(Context context, File sourceFile,
                                                     String relativePath,
                                                     SaveResultListener listener) {
        // The target is Download/SyvoVioSmartHome, then relativePath, then the source name. For
        // example, "logs" and a.txt give …/SyvoVioSmartHome/logs/a.txt, and an empty relativePath
        // leaves a trailing separator that File drops. The source file is kept, and an existing
        // target file is overwritten.
        HmLogUtil.d(TAG, "saveFileToDownloadBeforeQ", sourceFile.getAbsolutePath());
        File desFile = new File(getDownloadSyvoVioSmartHomeDir().getAbsolutePath()
                + File.separator
                + relativePath, sourceFile.getName());
        // getDownloadSyvoVioSmartHomeDir creates only the top folder, so any subfolders named in
        // relativePath are made here.
        if (!desFile.exists()) {
            desFile.getParentFile().mkdirs();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(desFile);
            bos = new BufferedOutputStream(fos);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            bos.flush();

            MediaScannerConnection.scanFile(context,
                    new String[]{desFile.getAbsolutePath()},
                    new String[]{"*/*"},
                    (path, uri) -> {
                        HmLogUtil.d(TAG, "saveFileToDownloadBeforeQ scanFile",
                                path + " " + uri);
                        if (listener != null) {
                            listener.success(uri);
                        }
                    });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    private static boolean saveFileToDownloadAfterQ(Context context, File sourceFile,
                                                    String relativePath,
                                                    SaveResultListener listener) {
        // Follows the same insert, move, publish and scan steps as saveVideoToAlbumAfterQ, but
        // uses the Downloads collection, so the item goes to the downloads area rather than the
        // video library.
        HmLogUtil.d(TAG, "saveFileToDownloadAfterQ", sourceFile.getAbsolutePath());
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getFileContentValues(sourceFile, relativePath);

            Uri uri = resolver.insert(
                    MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    values);
            if (uri == null) {
                HmLogUtil.d(TAG, "saveFileToDownloadAfterQ uri = null");
                return false;
            }

            copyFileAfterQ(context, resolver, sourceFile, uri);

            // Video.Media.IS_PENDING and Downloads.IS_PENDING both resolve to the shared
            // MediaColumns IS_PENDING column, so this clears the flag set in getFileContentValues.
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (listener != null) {
                listener.success(uri);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * RELATIVE_PATH comes from getRelativeDownloadSyvoVioSmartHomeDir, so an empty relativePath
     * puts the file directly in Download/SyvoVioSmartHome. TITLE and DISPLAY_NAME both take the
     * source file name, and the row starts pending.
     */
    public static ContentValues getFileContentValues(File path, String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.RELATIVE_PATH,
                getRelativeDownloadSyvoVioSmartHomeDir(relativePath));
        values.put(MediaStore.Downloads.TITLE, path.getName());
        values.put(MediaStore.Downloads.DISPLAY_NAME, path.getName());
        values.put(MediaStore.Downloads.MIME_TYPE, "*/*");
        values.put(MediaStore.Downloads.IS_PENDING, 1);
        return values;
    }

    /**
     * The argument is appended as a suffix after a 17-digit stamp of year down to milliseconds, so
     * ".jpg" gives the stamp followed by .jpg. Two calls in the same millisecond produce the same
     * name.
     */
    public static String newFileName(String format) {
        return newFileName(format, new Date());
    }

    private static String newFileName(String format, Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
                .format(date) + format;
    }

    /**
     * This gives "DCIM/SyvoVioSmartHome", the relative form that MediaStore's RELATIVE_PATH takes
     * for image and video rows.
     */
    private static String getRelativeDcimSyvoVioSmartHomeDir() {
        return Environment.DIRECTORY_DCIM + File.separator + "SyvoVioSmartHome";
    }

    public static String getRelativeDownloadSyvoVioSmartHomeDir(String relativePath) {
        // An empty or null relativePath yields "Download/SyvoVioSmartHome"; "logs", for example,
        // yields "Download/SyvoVioSmartHome/logs".
        if (TextUtils.isEmpty(relativePath)) {
            return Environment.DIRECTORY_DOWNLOADS + File.separator + "SyvoVioSmartHome";
        }

        return Environment.DIRECTORY_DOWNLOADS + File.separator + "SyvoVioSmartHome"
                + File.separator + relativePath;
    }

    /**
     * The file lives in the app's external cache, outside the media library. Only its folder is
     * created; the file itself is not.
     */
    public static File newImageFileInAppCache(Context context) {
        File appCache = appCacheSyvoVioSmartHomeDir(context);
        return new File(appCache, newFileName(".jpg"));
    }

    public static File newVideoFileInAppCache(Context context) {
        File appCache = appCacheSyvoVioSmartHomeDir(context);
        return new File(appCache, newFileName(".mp4"));
    }

    /**
     * Passing a Date lets the caller fix the timestamp in the name instead of using the current
     * time.
     */
    public static File newVideoFileInAppCache(Context context, Date date) {
        File appCache = appCacheSyvoVioSmartHomeDir(context);
        return new File(appCache, newFileName(".mp4", date));
    }

    /**
     * Returns an absolute path in the public DCIM folder, used by the pre-29 image save, which
     * creates the file itself.
     */
    public static File newImageFileInDICM() {
        File dcim = getDcimSyvoVioSmartHomeDir();
        return new File(dcim, newFileName(".jpg"));
    }

    /**
     * Used by saveVideoToAlbumBeforeQ as the copy target.
     */
    public static File newVideoFileInDICM() {
        File dcim = getDcimSyvoVioSmartHomeDir();
        return new File(dcim, newFileName(".mp4"));
    }

    public static File appCacheSyvoVioSmartHomeDir(Context context) {
        // getExternalCacheDir can return null when shared storage is unavailable; File then
        // resolves "SyvoVioSmartHome" relative to the working directory.
        File cacheDir = context.getExternalCacheDir();
        File dir = new File(cacheDir, "SyvoVioSmartHome");
        // The folder is created on each lookup so that callers can open files in it directly.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The absolute public DCIM/SyvoVioSmartHome folder, created if absent; the older save paths
     * write here.
     */
    public static File getDcimSyvoVioSmartHomeDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "SyvoVioSmartHome");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Base folder for saveFileToDownloadBeforeQ, which appends relativePath and the file name to
     * it.
     */
    public static File getDownloadSyvoVioSmartHomeDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "SyvoVioSmartHome");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String imageUriToRealPath(Context context, Uri uri) {
        try {
            String[] imgs = {MediaStore.Images.Media.DATA};
            // This returns null on IllegalArgumentException or an empty result; a null cursor
            // throws a different exception that is not caught here, and the cursor is not closed
            // when an exception occurs.
            Cursor cursor = context.getContentResolver().query(uri, imgs, null, null, null);
            // If the provider has no DATA column, this throws the IllegalArgumentException that
            // the catch below turns into null.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            // Only the first row is read, and the value returned is whatever the provider stores
            // in DATA for it.
            String path = cursor.getString(columnIndex);
            cursor.close();
            HmLogUtil.d(TAG, "imageUriToRealPath", uri.toString(), path);
            return path;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only success is reported here; failures show up only as a false return. Depending on the
     * path, the callback runs on the scanner's callback thread or on the caller's thread.
     */
    public interface SaveResultListener {
        void success(Uri uri);
    }
}
