/*
 * Keeps unpacked UI packages in an app files folder named UI, one subfolder per package id, with a
 * database record per device key kept through SDKDao. getUi builds the expected local page path,
 * then either reports an existing file at once or calls downloadUiNL. downloadUiNL hands the zip
 * to DownloadManager and forwards progress, success or failure to the caller's OnGetUiLisener.
 * unZipFile separately unpacks a downloaded zip into the id folder, deletes the zip and saves the
 * record.
 */
package com.syvovio.superapp.uimanager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.uimanager.database.SDKDao;
import com.syvovio.superapp.uimanager.ippsdkmanager.DownloadManager;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.ippsdkmanager.ZIP;
import com.hm.logutil.HmLogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 获取 UI 类
 */
public class WebUiManager {

    final DownloadManager download;

    private Context context;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that first called
     * getInstance; download results reach the caller through it.
     */
    final private Handler mHandler = new Handler();

    private static final String TAG = "WebUiManager";

    private static WebUiManager s_instance;

    SDKDao sdkDao;

    public static WebUiManager getInstance() {
        synchronized (WebUiManager.class) {
            if (s_instance == null) {
                s_instance = new WebUiManager(SuperApplictacion.getApplication());
            }
            return s_instance;
        }
    }

    private WebUiManager(Context context) {
        this.context = context;
        sdkDao = new SDKDao(context);
        download = DownloadManager.getInstance(context);
    }

    /**
     * 下载UI包，但是下载失败不会删除已经存在的UI包
     *
     * @param uiInfo       下载UI信息包
     * @param onGetUi      下载 UI 返回信息
     */
    public void downloadUiNL(UIPkgeInfo uiInfo, final OnGetUiLisener onGetUi) {
        HmLogUtil.d(TAG, "开始下载UI包 " + uiInfo.getUrl());
        String uipPath = getUIPath();
        DownloadManager.OnDownloadLisener downloadListener = new DownloadManager.OnDownloadLisener() {
            @Override
            public void onDownloadSucces(final String path) {
                // Progress is reported directly on the download callback thread, while the final
                // path is posted through mHandler. The path passed is the local page path getUi
                // stored in the record, not the zip path.
                onGetUi.onGetUiStatus(UIPKGSTATUS.UNZIP, 100);
                HmLogUtil.d(TAG, "onDownloadSucces: "+uiInfo.getId());
                mHandler.post(() -> onGetUi.onGetUiLisener(uiInfo.getLoaclPath()));
            }

            @Override
            public void onDownloadFailure(String url) {
                // Falls back to the page path of the package already recorded for this device key,
                // or an empty string when none exists, so an existing UI survives a failed
                // download.
                UIPkgeInfo oldUiInfo = sdkDao.getUiInfoByDevice(uiInfo.getDevice());
                mHandler.post(() -> onGetUi.onGetUiLisener(oldUiInfo != null ? oldUiInfo.getLoaclPath() : ""));
                HmLogUtil.d(TAG, "onDownloadFailure");
            }

            @Override
            public void onDownloadProgress(final int process) {
                onGetUi.onGetUiStatus(UIPKGSTATUS.DOWNLOADING, process);
            }
        };
        // The download goes ahead only with a URL and when "<id>.zip" resolves inside the UI
        // folder; otherwise failure is reported at once without any network call.
        if (!TextUtils.isEmpty(uiInfo.getUrl()) && isInUiDir(uiInfo.getId() + ".zip")) {
            download.downloadFile(uiInfo, uipPath, uiInfo.getId() + ".zip", downloadListener);
        } else {
            downloadListener.onDownloadFailure(uiInfo.getUrl());
        }
    }

    public UIPkgeInfo getCatchUi(String device) {
        return sdkDao.getUiInfoByDevice(device);
    }

    public UIPkgeInfo getCatchUiById(String id) {
        return sdkDao.getDeviceUiById(id);
    }


    /**
     * Inserts a record when none exists for the device key and otherwise updates it, so repeated
     * saves for one device replace rather than add.
     */
    private void saveDeviceInfo(UIPkgeInfo uiInfo) {
        if (sdkDao.getUiInfoByDevice(uiInfo.getDevice()) == null) {
            sdkDao.saveDeviceInfo(uiInfo);
        } else {
            sdkDao.upDeviceInfo(uiInfo);
        }

    }

    /**
     * 通知调用方 UI 状态
     */
    public interface OnGetUiLisener {
        void onGetUiStatus(UIPKGSTATUS status, int process);

        void onGetUiLisener(String htmlPath);
    }

    public void getUi(final UIPkgeInfo uiInfo, OnGetUiLisener onGetUi, String htmlPath) {
        if (context == null) {
            context = SuperApplictacion.getApplication().getApplicationContext();
        }
        // Example: id "abc" with htmlPath "www/controllPage/html/index.html" gives "<UI
        // folder>/abc/www/controllPage/html/index.html", stored as the record's local path before
        // any download.
        String uipPath = getUIPath() + uiInfo.getId() + "/"+htmlPath;
        uiInfo.setLocalPath(uipPath);
        UIPkgeInfo oldUiInfo = !TextUtils.isEmpty(uiInfo.getId()) ? sdkDao.getDeviceUiById(uiInfo.getId()) : null;
        // A package is reused only when a record with this id exists and the id resolves inside
        // the UI folder; an empty id always leads to a download.
        if (oldUiInfo == null || !isInUiDir(uiInfo.getId())) {
            downloadUiNL(uiInfo, onGetUi);
        } else {
            // Anything after '?' is a query string, not part of the file name, so it is cut off
            // before the existence check; "index.html?x=1" checks "index.html".
            if (uipPath.contains("?")){
                uipPath = uipPath.split("\\?")[0];
            }
            File uipFile = new File(uipPath);
            if (uipFile.exists()) {
                HmLogUtil.d(TAG, "UI包文件已经存在了 " + uipPath + ", " + uiInfo.getUrl());
                onGetUi.onGetUiStatus(UIPKGSTATUS.EXIST, 100);
                // Saving here points the device record at this package id even though nothing was
                // downloaded.
                saveDeviceInfo(uiInfo);
                onGetUi.onGetUiLisener( uipPath);
            } else {
                downloadUiNL(uiInfo, onGetUi);
            }
        }
    }

    /**
     * 获得 UI 包路径
     */
    private String getUIPath() {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead; the result ends with "/" so names can be appended
        // directly.
        File dir = context.getExternalFilesDir("/UI/");
        if (dir == null){
            dir = new File(context.getFilesDir(),"/UI/");
        }
        File uipDir = dir;
        if (!uipDir.exists()) {
            uipDir.mkdirs();
        }
        return uipDir.getAbsolutePath() + "/";
    }

    /**
     * Resolves name under the UI folder and canonicalizes both paths, so ".." segments are
     * applied. It returns true only when the result is the folder itself or lies beneath it: "abc"
     * gives true and "../abc" gives false, and a resolution error gives false.
     */
    private boolean isInUiDir(String name) {
        try {
            String base = new File(getUIPath()).getCanonicalPath();
            String target = new File(getUIPath(), String.valueOf(name)).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the package was unzipped and its record saved.
     */
    public boolean unZipFile(UIPkgeInfo localDeviceUiInfo) {
        if (TextUtils.isEmpty(localDeviceUiInfo.getZipFileString())) {
            return false;
        }
        if (!isInUiDir(localDeviceUiInfo.getId())) {
            return false;
        }
        // On success the zip is deleted and its field cleared, so a later call returns false at
        // once, and the record is saved; on any exception the target folder is deleted and false
        // returned.
        String targetString = getUIPath() + localDeviceUiInfo.getId();
        try {
            ZIP.UnZipFolder(localDeviceUiInfo.getZipFileString(), targetString);
            File zipfile = new File(localDeviceUiInfo.getZipFileString());
            zipfile.delete();
            HmLogUtil.d(TAG,"解压完成删除ZIP", localDeviceUiInfo.getZipFileString());
            localDeviceUiInfo.setZipFileString("");
            saveDeviceInfo(localDeviceUiInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            File targetFile = new File(targetString);
            targetFile.delete();
            return false;
        }
    }

    /**
     * Stage reported through onGetUiStatus; UNZIP and EXIST are sent with progress 100.
     */
    public enum UIPKGSTATUS {
        DOWNLOADING,//正在下载中
        UNZIP,//正在解压
        COMMPLETE,//下载完成
        EXIST,
    }
}
