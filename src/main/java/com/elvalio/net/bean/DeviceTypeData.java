/*
 * Read-only record of a device type's codes and names, including its network mode. Every field is
 * package-private and exposed only through getters.
 */
package com.elvalio.net.bean;

public class DeviceTypeData {
    String dm_code;
    String dm_name;
    String dy_code;
    String dy_name;
    String net_mode_code;
    String net_mode_name;
    String nm_id;
    /**
     * dmCode, eleName and dyName are separate fields from dm_code and dy_name. getdmCode and
     * getDm_code read different values, as do getdyName and getDy_name.
     */
    String dmCode;
    String eleName;
    public String getdyName() {
        return dyName;
    }

    String dyName;

    public String getdmCode() {
        return dmCode;
    }

    public String geteleName() {
        return eleName;
    }

    public String getDm_code() {
        return dm_code;
    }
    public String getDm_name() {
        return dm_name;
    }

    public String getDy_code() {
        return dy_code;
    }

    public String getDy_name() {
        return dy_name;
    }

    public String getNet_mode_code() {
        return net_mode_code;
    }

    public String getNet_mode_name() {
        return net_mode_name;
    }

    public String getNm_id() {
        return nm_id;
    }
}
