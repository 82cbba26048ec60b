/*
 * Wraps the child-device list of one gateway device type; children stays null until set.
 */
package com.syvovio.superapp.binddevice.bean;

import java.util.List;

/**
 * @Description: 网关子设备类型，来自typelist接口
 */
public class DevTypeInfo {
    //该类型下的子设备
    private List<Children> children;

    public void setChildren(List<Children> children) {
        this.children = children;
    }

    public List<Children> getChildren() {
        return children;
    }
}
