/*
 * Installs itself as the process-wide handler for uncaught exceptions, saves a text report of each
 * crash under the app's external files directory, then passes the exception on to whatever handler
 * was installed before it. init must run before crashes can be captured, and the handler saved
 * there decides whether the platform or this class ends the process.
 */
package com.syvovio.superapp.utility;

import android.os.Build;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mUEHandler; // 默认的handler

    private CrashHandler() {
    }

    public static CrashHandler get() {
        return INSTANCE;
    }

    public void init() {
        // The previous default handler is read before replacement; read afterwards, it would be
        // this object.
        mUEHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writerCrashFile(e);

        // Delegating keeps the platform's normal crash behaviour after the report is saved.
        if (mUEHandler != null) {
            mUEHandler.uncaughtException(t, e);
        } else {//如果系统提供了默认的异常处理器，则交给系统去结束程序，否则就由自己结束自己
            // With no earlier handler, the process is killed directly, and System.exit follows as
            // a fallback.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }


    }


    private void writerCrashFile(Throwable e) {
        StringBuilder sb = new StringBuilder();
        sb.append("# Brand: ").append(Build.BRAND).append('\n');
        sb.append("# Model: ").append(Build.MODEL).append('\n');
        sb.append("# Android Version: ").append(Build.VERSION.RELEASE).append('\n');
        sb.append("# Sdk Version: ").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("# App Version: ").append(Kits.Package.getVersionName(SuperApplictacion.get())).append('\n');

        //异常堆栈信息
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Each cause in the chain is printed after the top-level trace.
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(pw);
        }
        pw.close();
        sb.append(sw);

        FileOutputStream fos = null;
        try {
            // The directory is the app-specific external folder named Crash, created when absent.
            File file = SuperApplictacion.get().getExternalFilesDir("Crash");
            if (!file.exists()) {
                file.mkdir();
            }
            // Each crash gets its own file, named from the formatted current time.
            String fileName = Kits.Date.getYmdhms2(System.currentTimeMillis()) + ".txt";
            File crashFile = new File(file, fileName);
            fos = new FileOutputStream(crashFile);
            fos.write(sb.toString().getBytes());


        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
