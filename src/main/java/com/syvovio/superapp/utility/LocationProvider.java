/*
 * Gets one device location and reports it through Callback, trying the fused provider of Google
 * Play services first and falling back to the platform LocationManager. requestLocation only
 * checks that the Play services package is installed. requestGmsLocation then checks that the
 * services are usable, and hands the same activity and callback to requestNativeLocation when they
 * are not, when the last location is null, or when the task fails. The native path returns the
 * most accurate cached fix from enabled providers, or else asks one provider for a single fresh
 * update on the main looper. Nothing is stored between calls.
 */
package com.syvovio.superapp.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.hm.logutil.HmLogUtil;

import java.util.List;

/**
 * 统一的定位提供者工具类
 * 优先使用GMS定位，GMS不可用时使用原生定位
 */
public class LocationProvider {
    private static final String TAG = "LocationProvider";
    
    /**
     * Fused task listeners and the single update run on the main looper, while cached-fix and
     * early-failure results are delivered synchronously on the thread that called requestLocation.
     */
    public interface Callback {
        void onLocationSuccess(Location location);
        void onLocationFailed(String error);
    }
    
    /**
     * 获取定位信息（自动判断使用GMS或原生定位）
     * @param activity Activity上下文
     * @param callback 定位结果回调
     */
    public static void requestLocation(Activity activity, Callback callback) {
        if (isGmsAvailable(activity)) {
            requestGmsLocation(activity, callback);
        } else {
            requestNativeLocation(activity, callback);
        }
    }
    
    /**
     * 检查GMS是否可用
     */
    private static boolean isGmsAvailable(Context context) {
        // Only checks that the package is installed, so an installed but unusable package still
        // gives true; requestGmsLocation catches that case with its own availability check.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 使用GMS定位服务获取位置
     */
    private static void requestGmsLocation(Activity activity, Callback callback) {
        HmLogUtil.d(TAG, "使用GMS获取位置");
        // Any status other than SUCCESS, for example when an update is required, skips the fused
        // client and goes straight to the native path.
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            HmLogUtil.d(TAG, "Google Play Services 不可用");
            requestNativeLocation(activity,callback);
            return;
        }
        // getLastLocation returns a cached fix without requesting a new one, so it can succeed
        // with null when nothing is cached; that case and a task failure both fall through to the
        // native lookup.
        LocationServices.getFusedLocationProviderClient(activity)
                .getLastLocation()
                .addOnSuccessListener(location -> {
                    HmLogUtil.d(TAG,  "GMS定位成功: " + location);
                    if (location != null) {
                        callback.onLocationSuccess(location);
                    } else {
                        // GMS返回空位置，尝试使用原生定位
                        requestNativeLocation(activity, callback);
                    }
                })
                .addOnFailureListener(e -> {
                    HmLogUtil.e(TAG, "GMS定位失败: " + e.getMessage());
                    // GMS定位失败，降级到原生定位
                    requestNativeLocation(activity, callback);
                });
    }
    
    /**
     * 使用原生Android Location API获取位置
     */
    private static void requestNativeLocation(Activity activity, Callback callback) {
        HmLogUtil.d(TAG, "使用原生Android Native获取位置");
        LocationManager locationManager = (LocationManager) 
                activity.getSystemService(Context.LOCATION_SERVICE);
        
        if (locationManager == null) {
            callback.onLocationFailed("系统定位服务不可用");
            return;
        }
        
        // 首先尝试获取最后已知位置
        Location lastKnownLocation = null;
        // getProviders(true) lists only enabled providers. Among their cached fixes the smallest
        // accuracy radius wins: a GPS fix of 10 m beats a network fix of 50 m, whatever the order
        // of the list.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (lastKnownLocation == null || 
                    location.getAccuracy() < lastKnownLocation.getAccuracy()) {
                    lastKnownLocation = location;
                }
            }
        }
        
        // A cached fix is returned however old it is; the fresh request below runs only when no
        // enabled provider has one.
        if (lastKnownLocation != null) {
            callback.onLocationSuccess(lastKnownLocation);
            return;
        }
        
        // 如果没有最后已知位置，请求单次定位更新
        String provider = LocationManager.GPS_PROVIDER;
        // GPS is preferred. The network provider is used only when GPS is disabled, and the
        // callback gets a failure when both are off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                callback.onLocationFailed("GPS和网络定位均未启用");
                return;
            }
        }
        
        // 请求单次定位
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called with the fresh fix; requestSingleUpdate delivers one update and then
                // drops the listener.
                callback.onLocationSuccess(location);
            }
            
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            
            @Override
            public void onProviderEnabled(String provider) {
            }
            
            @Override
            public void onProviderDisabled(String provider) {
                // Reports failure if the chosen provider is switched off while the update is
                // pending.
                callback.onLocationFailed("定位服务被禁用");
            }
        }, Looper.getMainLooper());
    }
}
