/*
 * Pairs a network name with its password and a 5 GHz flag. Both string getters return "" when the
 * field is null.
 */
package com.syvovio.superapp.binddevice.bean;

public class WifiPwdSaveInfo {

    /**
     * Leaves name and password null and is5G false, though the getters still report the strings as
     * "".
     */
    public WifiPwdSaveInfo() {
    }

    /**
     * Sets only the two strings; is5G stays false until setIs5G is called.
     */
    public WifiPwdSaveInfo(String name, String pwd) {
        this.name = name;
        this.password = pwd;
    }

    private String name;
    private String password;
    private boolean is5G;

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setIs5G(boolean is5G) {
        this.is5G = is5G;
    }

    public boolean is5G() {
        return is5G;
    }
}
