/*
 * Logging facade: d, e and mq join their message parts, print to logcat when enabled, and queue a
 * line for a text file under the app's external files directory. File writes need the context from
 * init. They run on one background thread in submission order. d and e write to HmLog and mq to
 * MQLog. Until init runs, only logcat output happens.
 */
package com.hm.logutil;

import android.content.Context;
import android.util.Log;

import com.syvovio.base.util.ExportHmLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志工具：开启时打印到logcat，init之后同时按天写入文本文件，
 * 普通日志在 getExternalFilesDir("HmLog")，mqtt库日志在 getExternalFilesDir("MQLog")，
 * 由 ExportHmLogUtil 列出并分享。
 */
public class HmLogUtil {
    private static final String HM_LOG_DIR = "HmLog";
    private static final String MQ_LOG_DIR = "MQLog";

    /**
     * Set by init; write reads it once per call and skips the file while it is null.
     */
    private static Context sContext;
    /**
     * Until init is called, logcat output follows this library's build type.
     */
    private static volatile boolean sShowLog = BuildConfig.DEBUG;
    private static String sUploadUrl;

    /**
     * One daemon thread appends the lines in call order, so callers never wait on the disk and the
     * thread does not keep the process alive.
     */
    private static final ExecutorService sWriteExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HmLogUtil");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * @param isShowLog 是否打印到logcat
     */
    public static void init(Context context, boolean isShowLog) {
        // Keeps the application context so that an Activity passed in is not held.
        sContext = context.getApplicationContext();
        sShowLog = isShowLog;
    }

    /**
     * 日志上传地址
     */
    public static void setUploadUrl(String url) {
        sUploadUrl = url;
    }

    public static void d(String tag, String... msg) {
        // join turns null elements into the text "null", so d(tag, "a", null, "b") logs "a null
        // b".
        String message = join(msg);
        if (sShowLog) {
            Log.d(tag, message);
        }
        write(HM_LOG_DIR, "D", tag, message);
    }

    public static void e(String tag, String... msg) {
        String message = join(msg);
        if (sShowLog) {
            Log.e(tag, message);
        }
        write(HM_LOG_DIR, "E", tag, message);
    }

    public static void e(String tag, Throwable t, String... msg) {
        String message = join(msg);
        if (sShowLog) {
            Log.e(tag, message, t);
        }
        // The file gets the message and the full stack trace on separate lines; logcat gets the
        // throwable through Log.e.
        write(HM_LOG_DIR, "E", tag, message + "\n" + getStackTrace(t));
    }

    /**
     * mqtt库日志，单独写入MQLog目录
     */
    public static void mq(String tag, String msg) {
        // Unlike d and e, mq takes a single message and always logs at debug level.
        if (sShowLog) {
            Log.d(tag, msg);
        }
        write(MQ_LOG_DIR, "D", tag, msg);
    }

    /**
     * 导出日志文件
     */
    public static void exportHmLog(Context context) {
        ExportHmLogUtil.exportHmLog(context);
    }

    private static String join(String... msg) {
        if (msg == null) {
            // A null varargs array, as opposed to null elements, yields "null".
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(msg[i]);
        }
        return sb.toString();
    }

    private static String getStackTrace(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        // printStackTrace includes causes; trim drops the trailing newline so the written line
        // ends with exactly one newline.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString().trim();
    }

    /**
     * Appends "yyyy-MM-dd HH:mm:ss.SSS level/tag: message" to dir/dir_yyyy-MM-dd.txt, one file a
     * day, e.g. HmLog/HmLog_2023-12-01.txt. Nothing is written before init gives a context.
     */
    private static void write(String dirName, String level, String tag, String message) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        // The time and thread name are captured on the caller's thread, so the line shows when and
        // where the call happened, not when the background thread wrote it.
        long time = System.currentTimeMillis();
        String threadName = Thread.currentThread().getName();
        sWriteExecutor.execute(() -> {
            // getExternalFilesDir returns null when external storage is unavailable; the line is
            // then dropped.
            File dir = context.getExternalFilesDir(dirName);
            if (dir == null) {
                return;
            }
            if (!dir.exists()) {
                // The mkdirs result is not checked. If the directory still does not exist, opening
                // the file throws and the error is only printed.
                dir.mkdirs();
            }
            Date date = new Date(time);
            // Both the day and the time follow the device's default time zone, so files roll over
            // at local midnight.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(date)
                    + " " + level + "/" + tag + " [" + threadName + "]: " + message + "\n";
            File file = new File(dir, dirName + "_" + day + ".txt");
            Writer writer = null;
            try {
                // Opened in append mode and closed after each line, so lines from earlier runs on
                // the same day are kept.
                writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                writer.write(line);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
