/*
 * Holds a device's identity: serial and type are fixed at construction, while name, model and id
 * start null until set.
 */
package com.pelmevia.device.data;

public class DeviceInfo {

    final String type;
    final String sn;
    /**
     * Starts false; with no accessor here, only same-package code can read or change it.
     */
    boolean isOnLine = false;
    String mName;
    String acmodel;
    Integer id;

    public DeviceInfo(String sn, String type) {
        this.sn = sn;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getSn() {
        return sn;
    }

    public String getmName() {
        return mName;
    }

    public String getAcmodel() {
        return acmodel;
    }

    public Integer getId() {
        return id;
    }

    public void setAcmodel(String acmodel) {
        this.acmodel = acmodel;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }
}
