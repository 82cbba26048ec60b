/*
 * Unpacks a zip into a folder, packs a file or folder into a zip, and lists the entry names of a
 * zip. UnZipFolder passes every entry name through resolveEntry, so nothing is written outside the
 * target folder. ZipFolder walks the source tree through the recursive ZipFiles and names each
 * entry relative to the source's parent folder.
 */
package com.syvovio.superapp.uimanager.ippsdkmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP工具类 Zip及UnZip（文件与文件夹）操作类
 *
 * 描述：文件和文件夹压缩和解压缩的工具类
 */
public class ZIP {

    /**
     * 解压文件
     * @param zipFilePath  压缩包路径
     * @param targetPath   解压包存储文件夹路径
     */
    public static void UnZipFolder(String zipFilePath, String targetPath) throws Exception {
        FileInputStream inZip = null;
        ZipInputStream zipIn = null;
        FileOutputStream out = null;
        try {
            inZip = new FileInputStream(zipFilePath);
            zipIn = new ZipInputStream(inZip);
            ZipEntry zipEntry = null;

            // Entries are read in archive order. zipIn.read returns -1 at the end of the current
            // entry, which ends the copy loop for that file.
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // directory
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File folder = resolveEntry(targetPath, fileName);
                    folder.mkdirs();
                } else {
                    // file
                    File file = resolveEntry(targetPath, fileName);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // An existing file is not an error here, because FileOutputStream truncates
                    // it; files left from an earlier unpack are overwritten.
                    file.createNewFile();
                    out = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int readLen = -1;
                    while ((readLen = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, readLen);
                        out.flush();
                    }
                    // Each file's stream is closed as soon as it is written. The finally block
                    // closes the last stream again in case a write failed midway.
                    out.close();
                }
            }

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (Exception e) {
                }
            }
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static File resolveEntry(String targetPath, String fileName) throws IOException {
        // Both paths are made canonical, so "." and ".." are resolved before the prefix test. For
        // example, target "/data/ui" with entry "../x" resolves to "/data/x", which lacks the
        // "/data/ui/" prefix and stops the unpack with an IOException.
        String basePath = new File(targetPath).getCanonicalPath();
        // The trailing separator keeps a sibling folder such as "/data/ui2" from passing the
        // prefix test for "/data/ui".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File file = new File(targetPath + File.separator + fileName);
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + fileName);
        }
        return file;
    }

    /**
     * 压缩文件
     * @param srcFilePath 待压缩的文件夹路径
     * @param ZipFileName 压缩后的文件路径
     */
    public static void ZipFolder(String srcFilePath, String ZipFileName) throws Exception {
        ZipOutputStream zipOut = null;
        FileOutputStream out = null;
        try {
            // 创建zip文件
            out = new FileOutputStream(ZipFileName);
            zipOut = new ZipOutputStream(out);

            File file = new File(srcFilePath);
            // Entries are named from the source's own name down, so zipping "/a/b" gives entries
            // such as "b/c.txt".
            ZipFiles(file.getParent() + File.separator, file.getName(),
                    zipOut);

            // finish runs inside the try, so a failure while completing the archive reaches the
            // caller. Errors in the closes below are ignored.
            zipOut.finish();
        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 压缩path 目录下的fileName 文件 path以'/'结尾
     */
    private static void ZipFiles(String folderPath, String filePath,
                                 ZipOutputStream zipOut) throws Exception {
        if(zipOut == null) {
            return;
        }

        // folderPath ends with a separator, so joining the two strings gives the full path.
        // filePath also serves as the entry name.
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                zipOut.putNextEntry(zipEntry);

                // read from input to output
                // Transfer bytes from the file to the ZIP file
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }

                // Complete the entry
                zipOut.closeEntry();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // list returns null for a missing or unreadable path, and then nothing is added.
            String fileList[] = file.list();
            if (fileList != null) {
                // 没有子文件和目录的话，就添加一个空的entry
                if (fileList.length <= 0) {
                    // An empty folder gets an entry ending in a separator so that it reappears
                    // when the archive is unpacked.
                    ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                    zipOut.putNextEntry(zipEntry);
                    zipOut.closeEntry();
                }

                // 如果有子文件和目录的话，就递归进行调用
                for (int i = 0; i < fileList.length; i++) {
                    ZipFiles(folderPath, filePath + File.separator + fileList[i],
                            zipOut);
                }
            }
        }
    }


    /**
     * 获取压缩文件中的文件路径列表
     */
    public static List<File> GetFileList(String zipFilePath, boolean includeDir, boolean includeFile) throws Exception {
        List<File> fileList = new ArrayList<File>();

        FileInputStream fIn = new FileInputStream(zipFilePath);
        ZipInputStream zin = new ZipInputStream(fIn);
        ZipEntry ze = null;
        while ((ze = zin.getNextEntry()) != null) {
            String fileName = ze.getName();
            if (ze.isDirectory()) {
                // Names stay relative, as stored in the archive. The File objects are not resolved
                // against any folder, and nothing is extracted.
                fileName = fileName.substring(0, fileName.length() - 1);
                File folder = new File(fileName);
                if (includeDir){
                    fileList.add(folder);
                }
            } else {
                File file = new File(fileName);
                if (includeFile){
                    fileList.add(file);
                }
            }
        }
        zin.close();
        fIn.close();

        return fileList;
    }
}
