/*
 * Plain data holder for the upgrade response. Its fields have package access and only getters, and
 * upgradeType is what tells an optional update from a forced one.
 */
package com.syvovio.superapp.upgrade;

/**
 * 版本升级信息，升级接口返回的data
 */
public class UpdateInfo {
    int versionCode;
    String versionName;
    // 安装包大小，单位M
    String fileSize;
    // 更新说明
    String content;
    // 安装包下载地址
    String url;
    /**
     * "1" 可选升级，其它为强制升级
     */
    String upgradeType;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getUpgradeType() {
        return upgradeType;
    }
}
