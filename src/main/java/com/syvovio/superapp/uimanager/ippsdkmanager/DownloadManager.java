/*
 * Downloads a UI package from its URL to a file on a pool thread, then asks WebUiManager to unzip
 * it and reports success, failure and percent progress to a listener stored per URL. A single
 * shared instance holds the thread pool and a map from URL to listener. A second request for a URL
 * already in the map is folded into a combined listener and starts no new download. Each task
 * removes its URL's entry when it ends, so a later request for that URL downloads again.
 */
package com.syvovio.superapp.uimanager.ippsdkmanager;

import android.content.Context;

import com.syvovio.superapp.uimanager.WebUiManager;
import com.hm.logutil.HmLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 文件下载类
 */
public class DownloadManager {
    private final static String TAG = "DownloadManager";

    private Context context;

    /**
     * Callbacks run on the pool thread, not on the caller's thread; success receives the saved
     * file path, failure receives the URL, and progress is an integer percent.
     */
    public interface OnDownloadLisener {
        public void onDownloadSucces(String appkey);

        public void onDownloadFailure(String appkey);

        public void onDownloadProgress(int progress);
    }

    // synchronized 保证安全执行
    static DownloadManager instance;
    ExecutorService theadPool = Executors.newCachedThreadPool();
    /**
     * Keyed by download URL and guarded by locking the map itself, both on the caller's thread and
     * in the worker's finally block.
     */
    HashMap<String, OnDownloadLisener> downloadListeners = new HashMap<String, OnDownloadLisener>();

    /**
     * Every call replaces the stored context with the argument, even when the instance already
     * exists.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        instance.setContest(context);
        return instance;
    }

    private void setContest(Context context) {
        this.context = context;
    }

    private DownloadManager(Context context) {
    }

    public void downloadFile(UIPkgeInfo uiInfo, String fileDir, String fileName, OnDownloadLisener downloaLisener) {
        HmLogUtil.d(TAG, "开始下载服务器上的UI包：" + uiInfo.getId());
        synchronized (downloadListeners) {
            if (!downloadListeners.containsKey(uiInfo.getUrl())) {
                downloadListeners.put(uiInfo.getUrl(), downloaLisener);
            } else {
                // 同一地址正在下载：结果同时回给先前的监听
                OnDownloadLisener earlier = downloadListeners.get(uiInfo.getUrl());
                // Wraps whatever listener is current, so a third request chains onto the existing
                // pair and every caller gets each callback, earliest caller first.
                downloadListeners.put(uiInfo.getUrl(), new OnDownloadLisener() {
                    @Override
                    public void onDownloadSucces(String appkey) {
                        earlier.onDownloadSucces(appkey);
                        downloaLisener.onDownloadSucces(appkey);
                    }

                    @Override
                    public void onDownloadFailure(String appkey) {
                        earlier.onDownloadFailure(appkey);
                        downloaLisener.onDownloadFailure(appkey);
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        earlier.onDownloadProgress(progress);
                        downloaLisener.onDownloadProgress(progress);
                    }
                });
                return;
            }
        }
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                // Any file already at the target path is removed before the new download starts.
                File saveFile = new File(getFileAbsolutePath(fileDir, fileName));
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                HmLogUtil.d(TAG, "downloadPlugin plugin" + uiInfo.getUrl());
                URLConnection urlConnection;
                try {
                    urlConnection = new URL(uiInfo.getUrl()).openConnection();
                    // Only the connect timeout is set here; no read timeout is applied.
                    urlConnection.setConnectTimeout(8000);
                    String destFilename = savePluginToDisk(urlConnection, fileDir, fileName);
                    uiInfo.setZipFileString(destFilename);
                    if (WebUiManager.getInstance().unZipFile(uiInfo)) {
                        // The listener is looked up again at the end so callers merged in during
                        // the download are also told the result.
                        getListener(uiInfo.getUrl()).onDownloadSucces(destFilename);
                    } else {
                        getListener(uiInfo.getUrl()).onDownloadFailure(uiInfo.getUrl());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    getListener(uiInfo.getUrl()).onDownloadFailure(uiInfo.getUrl());
                } finally {
                    // 执行完 成功或失败后 删除对应的 监听
                    synchronized (downloadListeners) {
                        // Runs on every exit from the task, including unzip failure and
                        // IOException, so the URL is free for a new download.
                        downloadListeners.remove(uiInfo.getUrl());
                    }
                }
            }
        };
        theadPool.execute(downloadTask);
    }

    /**
     * 从网络上下载文件到本地
     */
    public String savePluginToDisk(URLConnection urlConnection, String fileDir, String fileName) throws IOException {

        String destFilename = getFileAbsolutePath(fileDir, fileName);
        HmLogUtil.d(TAG, "Save the plugin to disk:" + destFilename);

        File destDir = new File(fileDir);
        if (!destDir.exists()) {
            // mkdir creates only the last directory level, so the parent of fileDir must already
            // exist.
            destDir.mkdir();
        }
        InputStream is = urlConnection.getInputStream();
        long lastModified = urlConnection.getLastModified();
        double apkSize = urlConnection.getContentLength();
        double apkDownloadSize = 0;

        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFilename);
            byte[] buf = new byte[40 * 1024];
            bis = new BufferedInputStream(is);
            int count = 0;
            URL url = urlConnection.getURL();
            int progress;
            if (url != null) {
                // Fetched once before the loop, so a caller merged in after this point gets no
                // progress calls, only the final result.
                OnDownloadLisener downloadLisener = getListener(url.toString());
                while ((count = bis.read(buf)) != -1) {
                    fos.write(buf, 0, count);
                    apkDownloadSize += count;
                    if (downloadLisener != null) {
                        // For example, 20480 bytes read of 81920 gives 100 * 20480 / 81920 = 25.
                        progress = (int) (100 * (apkDownloadSize) / apkSize);
                        downloadLisener.onDownloadProgress(progress);
                    }
                }
            }

        } finally {
            // Close errors are ignored so they cannot hide an exception from the copy or fail a
            // download that finished writing.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        // 设置下载目录的最后修改时间
        destDir.setLastModified(lastModified);
        return destFilename;
    }

    private OnDownloadLisener getListener(String url) {
        synchronized (downloadListeners) {
            return downloadListeners.get(url);
        }
    }

    public String getFileAbsolutePath(String fileDir, String fileName) {
        // Adds a separator only when fileDir does not already end in "/", so "a/b" and "a/b/" with
        // "x.zip" both give "a/b/x.zip".
        if (fileDir.lastIndexOf("/") != fileDir.length() - 1) {
            fileDir = fileDir + "/";
        }
        return fileDir + fileName;
    }
}
