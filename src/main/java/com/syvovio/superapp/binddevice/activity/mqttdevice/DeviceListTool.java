/*
 * Refines a Device's type from its model string for the two categories DeviceListManager hands
 * over, and for fridges also rewrites the model from part of the serial number. Both methods
 * change the given Device and return that same object.
 */
package com.syvovio.superapp.binddevice.activity.mqttdevice;

import com.syvovio.superapp.devcontrol.bean.Device;
import com.pelmevia.device.DeviceCategory;

public class DeviceListTool {

    //重要！！！ ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    //特殊处理 : 按型号设置设备类型，并按sn号重置冰箱型号
    public static Device replaceFridgeDeviceACmode(Device device) {

        // Checks run in order: a model with prefix XYJ becomes a washer, ML-iTMS (any case)
        // becomes a health box forced online, and anything else becomes a fridge.
        if (device.getAcmodel().startsWith("XYJ")) {
            device.setType(DeviceCategory.WASHER);
        } else if (device.getAcmodel().equalsIgnoreCase("ML-iTMS")) {
            device.setType(DeviceCategory.HEALTH_BOX);
            device.setOnLine(true);
        } else {
            device.setType(DeviceCategory.FRIDGE);
        }

        // Takes the seven characters at indexes 3 to 9 of the sn, so the sn must be at least ten
        // characters or substring throws. A match with one of the fixed codes below replaces the
        // model; with no match the model is kept as received.
        String subSn = device.getSn().substring(3, 10);
        if (subSn.equals("9011395") || subSn.equals("9012559"))//430
        {
            device.setAcmodel("BCD-430WUP9B");
        } else if (subSn.equals("9009349"))//301
        {
            device.setAcmodel("BCD-301WIPB");
        } else if (subSn.equals("9012574"))//278
        {
            device.setAcmodel("BCD-278WUP3BD");


        } else if (subSn.equals("9009347"))//248
        {
            device.setAcmodel("BCD-248WIP3BK");
        } else if (subSn.equals("9009348"))//278
        {
            device.setAcmodel("BCD-278WIP3BK");
        } else if (subSn.equals("9009117") || subSn.equals("9011549"))//238
        {
            device.setAcmodel("BCD-238ZIP3CK");
        } else if (subSn.equals("9009116"))//218
        {
            device.setAcmodel("BCD-218ZIP3CK");
        } else if (subSn.equals("9011684"))//639
        {
            device.setAcmodel("BCD-639WUP9B");
        } else if (subSn.equals("9011655"))//560
        {
            device.setAcmodel("BCD-560WUPBY");
        } else if (subSn.equals("9015121"))//560
        {
            device.setAcmodel("BCD-560WUX");
        }
        return device;
    }

    //重要！！！ ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    //特殊处理 : 按型号前缀设置对应的设备类型
    public static Device replaceAireDeviceACmode(Device device) {

        // Prefixes are tested in order and the first match wins, e.g. KJ100 becomes AIRCLEANER. KF
        // models and any unmatched model both end up as AIRCONDITION.
        if (device.getAcmodel().startsWith("KKCZ")) {
            device.setType(DeviceCategory.SMARTSOCKET);
        } else if (device.getAcmodel().startsWith("KF")) {
            device.setType(DeviceCategory.AIRCONDITION);
        } else if (device.getAcmodel().startsWith("KC1")) {
            device.setType(DeviceCategory.AIRCONDITION_CONTROL);
        } else if (device.getAcmodel().startsWith("KJ") || device.getAcmodel().startsWith("AIR-CLEAN")) {
            device.setType(DeviceCategory.AIRCLEANER);
        } else {
            device.setType(DeviceCategory.AIRCONDITION);
        }


        return device;
    }

}
