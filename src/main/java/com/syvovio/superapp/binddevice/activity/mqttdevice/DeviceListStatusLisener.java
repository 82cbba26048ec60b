package com.syvovio.superapp.binddevice.activity.mqttdevice;

import com.syvovio.superapp.devcontrol.bean.Device;

import java.util.List;

/**
 * 设备状态变更必有两个动作 ：
 * 第一是离线上线、
 * 第二是iotId变化（解绑、设备被其他用户绑定）
 */
public interface DeviceListStatusLisener {

    //设备上下线状态发生改变时候回调
    void onDeviceOnLineStatusChange(Device device);

    //设备删除
    void onDeviceUnbind(String sn);

    //完整设备列表信息
    void onDeviceListChange(List<Device> deviceList);

}
