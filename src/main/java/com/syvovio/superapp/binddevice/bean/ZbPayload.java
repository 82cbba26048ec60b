/*
 * Carries one gateway report: the child-device type id and the reported ZbItemInfo list, plus the
 * reporting gateway's serial, category name and icon. Every field is private with plain accessors
 * and stays null until set, so data must be null-checked before iteration.
 */
package com.syvovio.superapp.binddevice.bean;

import java.util.List;

/**
 * 网关上报消息的payload，sn、name、devIcon由app收到后补上
 */
public class ZbPayload {
    //子设备类型id，对应Children的typeId
    private String type;

    //上报的子设备列表
    private List<ZbItemInfo> data;

    //上报消息的网关sn
    private String sn;

    //设备品类名称
    private String name;

    //设备图标
    private String devIcon;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setData(List<ZbItemInfo> data) {
        this.data = data;
    }

    public List<ZbItemInfo> getData() {
        return data;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDevIcon(String devIcon) {
        this.devIcon = devIcon;
    }

    public String getDevIcon() {
        return devIcon;
    }
}
