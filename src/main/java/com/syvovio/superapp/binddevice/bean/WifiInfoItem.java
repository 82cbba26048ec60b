/*
 * Describes one Wi-Fi network as a list item, with values set through setters and no checks. The
 * name and mac getters turn null into "", but toString returns the raw name.
 */
package com.syvovio.superapp.binddevice.bean;

public class WifiInfoItem {
    private String mac;

    public String getMac() {
        // Turns null into "" so callers can compare or display it without a null check.
        return mac == null ? "" : mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    private String name;
    private boolean encryption;
    private boolean saved;

    private boolean is5G;
    /**
     * Starts at -1, not 0, so an item whose signal was never set can be told apart from one set to
     * 0.
     */
    private int wifiSign = -1;

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean is5G() {
        return is5G;
    }

    public void setIs5G(boolean is5G) {
        this.is5G = is5G;
    }

    public int getWifiSign() {
        return wifiSign;
    }

    public void setWifiSign(int wifiSign) {
        this.wifiSign = wifiSign;
    }

    @Override
    public String toString() {
        // Unlike getName, this does not guard against null, so an item with no name returns null
        // here.
        return name;
    }
}
