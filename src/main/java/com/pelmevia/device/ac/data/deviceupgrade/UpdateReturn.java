/*
 * Upgrade interface reply: code and msg, plus Data with upgrade and package type, file URL, check
 * code and target versions; inherits resultcode.
 */
package com.pelmevia.device.ac.data.deviceupgrade;

/**
 * 该类用于接收升级接口下发的数据。
 */

public class UpdateReturn extends ModelBase {

    public String code;
    public String msg;
    public Data data;

    public static class Data {
        public String upgradeType;
        public String fileURL;
        public String packageType;
        public String checkCode;
        public String softVersion;
        public String hardVersion;
    }




}
