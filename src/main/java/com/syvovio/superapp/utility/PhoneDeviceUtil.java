/*
 * Reads and toggles the phone's radios and settings for callers that work with JSON.
 * getPhoneStatus collects the Bluetooth, Wi-Fi and location switch states and the fine-location
 * permission into one object. openPhoneSwitch takes a request whose type names one of those keys
 * and starts the matching action through the single-purpose static helpers. The accessibility pair
 * opens the system accessibility settings and checks whether a service from this app's package is
 * enabled.
 */
package com.syvovio.superapp.utility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.clj.fastble.BleManager;

import java.util.List;

import org.json.JSONObject;

public class PhoneDeviceUtil {
    public static boolean isGpsSwitchOpen(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // From API 30 the single location master switch is read; on older versions location counts
        // as on when either the GPS or the network provider is enabled.
        if(Build.VERSION.SDK_INT>=30){
            return mLocationManager.isLocationEnabled();
        }else {
            boolean gps_enable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean flag = gps_enable || network_enable;
            return flag;
        }
    }

    /**
     * 判断手机的wifi开关是否打开
     */
    public static boolean isWifiSwitchOpen(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 判断手机的蓝牙开关是否打开
     */
    public static boolean isBluetoothSwitchOpen() {
        BluetoothAdapter sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return sBluetoothAdapter.isEnabled();
    }

    /**
     * 跳转到GPS设置界面
     */
    public static void gotoGpsSettings(Context context) {
        // Exceptions while starting the settings screen, such as no activity handling the action,
        // are swallowed, so the call then has no effect.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){

        }
    }

    /**
     * 打开手机的WiFi
     */
    public static void openWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // setWifiEnabled returns false when the app may not toggle Wi-Fi itself, as for ordinary
        // apps on API 29 and later; the Wi-Fi settings screen is then opened for the user.
        boolean setSuccess = wifiManager.setWifiEnabled(true);
        if (!setSuccess) {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * 打开手机的蓝牙
     */
    public static boolean openBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The result only says whether the enable request was accepted, not that Bluetooth is
        // already on.
        return bluetoothAdapter.enable();
    }

    /**
     * Keys ble, wifi and gps hold switch states, gpsPms holds the fine-location permission, and
     * blePms is always true. The gps check uses the application context rather than the argument.
     */
    public static JSONObject getPhoneStatus(Context context) {
        JSONObject data = JsonUtil.getJsonObject();
        JsonUtil.put(data, "ble", BleManager.getInstance().isBlueEnable());
        JsonUtil.put(data, "blePms", true);
        JsonUtil.put(data, "wifi", WifiGlobalManager.getInstance().isEnable());
        JsonUtil.put(data, "gps", isGpsSwitchOpen(SuperApplictacion.getApplication()));
        JsonUtil.put(data,"gpsPms",Kits.Permission.hasPermission(context,"android.permission.ACCESS_FINE_LOCATION"));
        return data;
    }

    public static void openPhoneSwitch(Context context, JSONObject data) {
        // optString returns an empty string for a missing type, so a missing type, blePms or any
        // unknown type matches no case and does nothing.
        String type = data.optString("type");
        switch (type){
            case "ble":
                PhoneDeviceUtil.openBluetooth();
                break;
            case "wifi":
                PhoneDeviceUtil.openWifi(context);
                break;
            case "gpsPms":
                Kits.Permission.openAppPermissionSetting(context);
                break;
            case "gps":
                PhoneDeviceUtil.gotoGpsSettings(context);
                break;
        }
    }


    public static void openAccessibility(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static boolean checkAccessibility(Context context) {
        try {
            // 获取 AccessibilityManager
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (manager == null) {
                return false;
            }

            // 获取所有已启用的无障碍服务
            List<AccessibilityServiceInfo> enabledServices =
                    manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

            // 检查当前应用的服务是否已启用
            String packageName = context.getPackageName();
            for (AccessibilityServiceInfo service : enabledServices) {
                // Any enabled service whose package equals this app's package counts, so one
                // enabled service of the app is enough for true; any exception gives false.
                if (service.getResolveInfo().serviceInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }catch (Exception ignored){
        }
        return false;
    }
}
