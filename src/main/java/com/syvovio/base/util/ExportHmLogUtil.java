/*
 * Lists the files in the app's external HmLog and MQLog directories and lets the user share one
 * through the system chooser. exportHmLog shows a toast when no file is found; otherwise it builds
 * a single-choice dialog of file names, and a tap passes that File to sendLogFile. sendLogFile
 * wraps it in a FileProvider content URI under the authority "<package name>.fileprovider" and
 * sends it with ACTION_SEND, typed by getMimeType.
 */
package com.syvovio.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportHmLogUtil {

    public static void exportHmLog(Context context) {
        File[] logFiles = getLogFiles(context);
        // An empty array covers both missing and empty directories, so the dialog is never built
        // without items.
        if (logFiles.length == 0) {
            Toast.makeText(context, "没有日志文件", Toast.LENGTH_LONG).show();
        } else {
            showSelectDialog(context, logFiles);
        }
    }

    private static File[] getLogFiles(Context context) {
        File hmLogDir = context.getExternalFilesDir("HmLog");
        File mqLogDir = context.getExternalFilesDir("MQLog");
        List<File> result = new ArrayList<>();
        // getExternalFilesDir can return null when storage is unavailable, and listFiles returns
        // null on I/O error, hence both checks; HmLog files precede MQLog files.
        if (hmLogDir != null && hmLogDir.exists() && hmLogDir.isDirectory()) {
            File[] files = hmLogDir.listFiles();
            if (files != null) {
                Collections.addAll(result, files);
            }
        }
        if (mqLogDir != null && mqLogDir.exists() && mqLogDir.isDirectory()) {
            File[] files = mqLogDir.listFiles();
            if (files != null) {
                Collections.addAll(result, files);
            }
        }
        return result.toArray(new File[0]);
    }

    private static void showSelectDialog(Context context, File[] logFiles) {
        String[] logFileNames = new String[logFiles.length];
        for (int i = 0; i < logFiles.length; i++) {
            logFileNames[i] = logFiles[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择要分享的日志");
        // Checked item -1 preselects nothing; which indexes logFileNames, built in the same order
        // as logFiles, so it picks the matching File.
        builder.setSingleChoiceItems(logFileNames, -1, (dialog, which) -> {
            // Send the selected log file
            sendLogFile(context, logFiles[which]);
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getRealScreenWidth(context) - ScreenUtil.dp2px(context, 50.0F);
        window.setAttributes(lp);
    }

    private static void sendLogFile(Context context, File file) {
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // Create an intent to share the content
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType(getMimeType(file.getPath()));

        // Grant the receiving app read access to the file URI
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Start the activity for sharing
        context.startActivity(Intent.createChooser(shareIntent, "分享日志"));
    }

    private static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return mimeType == null ? "*/*" : mimeType;
    }
}
