/*
 * Holds one process-wide set of cast target values: package name, TV address, Wi-Fi MAC and cast
 * app. getInstance creates the single instance lazily with double-checked locking; setTarget
 * replaces all four values together and clear resets them to null.
 */
package com.syvovio.superapp.getui;

public class CastTargetCache {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile CastTargetCache instance;

    private String pkgName;
    private String tvIp;
    private String wifiMac;
    private String castApp;

    private CastTargetCache() {}

    public static CastTargetCache getInstance() {
        if (instance == null) {
            synchronized (CastTargetCache.class) {
                if (instance == null) {
                    instance = new CastTargetCache();
                }
            }
        }
        return instance;
    }

    public void setTarget(String pkgName, String tvIp, String wifiMac, String castApp) {
        this.pkgName = pkgName;
        this.tvIp = tvIp;
        this.wifiMac = wifiMac;
        this.castApp = castApp;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTvIp() {
        return tvIp;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getCastApp() {
        return castApp;
    }

    public void clear() {
        pkgName = null;
        tvIp = null;
        wifiMac = null;
        castApp = null;
    }
}
