/*
 * Holds the fields parsed from one BLE advertisement: flags, local name, advertised service UUIDs,
 * manufacturer id, and a TV MAC taken from the manufacturer data. flags and manufacturer have
 * setters but no getters and are read only by toString, which prints every field.
 */
package com.syvovio.superapp.binddevice.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @Description: BLE广播数据解析结果
 */
public class BleScanDevice {
    //广播flags
    private byte flags;

    //完整设备名
    private String localName;

    //广播的服务UUID
    private final List<UUID> uuids = new ArrayList<>();

    //厂商id
    private short manufacturer;

    //厂商数据中解析出的电视MAC
    private String tvMac;

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * Returns the live list, not a copy. UUIDs are added through this returned list since there is
     * no setter, and the list is never null.
     */
    public List<UUID> getUuids() {
        return uuids;
    }

    public void setManufacturer(short manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setTvMac(String tvMac) {
        this.tvMac = tvMac;
    }

    public String getTvMac() {
        return tvMac;
    }

    @Override
    public String toString() {
        return "BleScanDevice{flags=" + flags + ", localName='" + localName + "', uuids=" + uuids
                + ", manufacturer=" + manufacturer + ", tvMac='" + tvMac + "'}";
    }
}
