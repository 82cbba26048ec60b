/*
 * Core device interface: lists the devices on the network, either all of them or by type, looks
 * one up by local id, registers an event binder, returns the version and sets the WLAN IP.
 */
package com.syvovio.ippctrl;

import android.os.IBinder;

import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppVersion;

import java.util.List;

/**
 * IPP核心接口：设备查询、事件注册、版本
 */
public interface IIppCore {

    /**
     * 获取局域网内全部设备
     */
    public List<IppDevice> getIppDevices();

    /**
     * 按设备类型获取设备
     */
    public List<IppDevice> getIppDevices(int deviceType);

    /**
     * 按本地设备id获取设备
     */
    public IppDevice getIppDevice(int localDeviceId);

    /**
     * 注册事件回调，binder须实现IIppEvent
     */
    public boolean registerEventHandler(IBinder et);

    public IppVersion getVersion();

    public void setWLANIP(String ip);
}
