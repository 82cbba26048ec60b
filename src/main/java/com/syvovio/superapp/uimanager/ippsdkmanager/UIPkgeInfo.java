/*
 * Mutable holder for one UI package: its id, device, download URL, local path and the path of the
 * downloaded zip. SDKDao fills it from tb_device and writes it back. DownloadManager sets
 * zipFileString after saving the file.
 */
package com.syvovio.superapp.uimanager.ippsdkmanager;

public class UIPkgeInfo {

    int version;
    String id;
    String name;
    String device;
    String url;
    String loaclPath;
    /**
     * Starts as an empty string rather than null, so a record saved before any download binds an
     * empty string for this column.
     */
    String zipFileString = "";

    public String getUrl() {
        return url;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    public void setLocalPath(String loaclPath){this.loaclPath=loaclPath;}

    public String getDevice() {
        return device;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
    public String getLoaclPath(){return loaclPath;}

    public void setZipFileString(String zipFileString) {
        this.zipFileString = zipFileString;
    }
    public String getZipFileString () {
        return zipFileString;
    }

    @Override
    public boolean equals(Object obj) {
        // Two records are equal when their ids match; all other fields are ignored.
        if(obj instanceof UIPkgeInfo)
            return ((UIPkgeInfo)obj).getId().equals(getId());
        return false;
    }

    @Override
    public String toString() {
        return "UIPkgeInfo{" +
                "version=" + version +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", device='" + device + '\'' +
                ", url='" + url + '\'' +
                ", loaclPath='" + loaclPath + '\'' +
                ", zipFileString='" + zipFileString + '\'' +
                '}';
    }
}
