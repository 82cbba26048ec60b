/*
 * Lists request kinds and converts each one to and from its position in the declaration. Inserting
 * or reordering constants shifts the int of every constant after the change.
 */
package com.elvalio.net.bean;

public enum RequestType {

    DEVICE,//取得设备信息
    SUPERAPP,
    APP_SERVER,
    GATEWAY_SERVER,
    DEVICE_AC,
    DEVICE_WATERPURIFIER,//净水器
    DEVICE_HEATER,//热水器
    DEVICE_SMARTCOOKER,//智能烹饪设备
    VOICE_LIST,//语音列表
    DEVICE_ALL,//设备列表查询接口
    BIND_DEVICE_NEW, //绑定设备
    DEVICE_SHARE,//分享设备接口
    DEVICE_SEC,
    DEVICE_UNBIND_NEW, //解除设备绑定
    GET_USER_TOKEN,//获取用户UToken，userCenter
    USER_CENTER_API,//通用userCenter的api
    ;

    public int toInt() {
        return ordinal();
    }

    /**
     * Indexes values() directly: 0 gives DEVICE and 15 gives USER_CENTER_API. Any value below 0 or
     * above 15 throws ArrayIndexOutOfBoundsException.
     */
    public static RequestType parseFromInt(int ordinal) {
        return RequestType.values()[ordinal];
    }
}
