/*
 * Writes the given files and directories into one zip archive. Directories are walked recursively
 * so that each entry name is the path below the top-level item; for example, a directory "rec"
 * holding "a.wav" becomes the entry "rec/a.wav". zipFiles owns the output stream and closes it
 * even when a write fails, while zipFile only appends entries to it.
 */
package com.syvovio.superapp.devcontrol.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把录音文件压缩成一个zip，目录按相对路径放入
 */
public class ZipUtils {

    public static void zipFiles(File[] files, File zipFile) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                // 压缩包本身可能在同一目录下
                if (!file.equals(zipFile)) {
                    zipFile(zos, file, "");
                }
            }
        } finally {
            zos.close();
        }
    }

    private static void zipFile(ZipOutputStream zos, File file, String parent) throws Exception {
        // A file that no longer exists is skipped without error.
        if (!file.exists()) {
            return;
        }
        String name = parent + file.getName();
        if (file.isDirectory()) {
            // Only regular files create entries, so empty directories leave nothing in the zip,
            // and an unreadable directory (null listing) is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(zos, child, name + "/");
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the copy loop.
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        zos.closeEntry();
    }
}
