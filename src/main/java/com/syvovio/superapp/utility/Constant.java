/*
 * Collects the shared string keys, type codes and fixed identifier values used across the app; it
 * has no behaviour of its own. CommDataUtil uses CACHE_FAMILY_INFO and CACHE_CONTROL_INFO as its
 * SharedPref keys.
 */
package com.syvovio.superapp.utility;

public class Constant {
    /**
     * Unlike most entries, this field and several below are not final, so they can be reassigned
     * at run time and are not compile-time constants.
     */
    public static String CACHE_SP_NAME = "config";

    public static String DEV_BONDEDLIST_JSON = "DEV_BONDEDLIST_JSON";
    public static String LOCATION_JSON = "LOCATION_JSON";
    public static String DEV_BLACKLIST_JSON = "DEV_BLACKLIST_JSON";

    public static final String MANUAL_DEV_INFO = "MANUAL_DEV_INFO";
    public static final String IS_SAVE_DEVICE_INFO = "IS_SAVE_DEVICE_INFO";
    public static final String FAMILY_MESH_CONTROLLERS = "family_mesh_controllers";
    public static final String XDL_CAT1_INFO = "XDL_CAT1_INFO";
    public static final String FAMILY_ALL_DEVICEINFO = "FAMILY_ALL_DEVICEINFO";
    public static final String GO_TO_NET_PAIR_HELP = "GO_TO_NET_PAIR_HELP";


    public static String IN_NET_CONFIG = "IN_NET_CONFIG";
    public static String IN_NET_WIFI_INFO = "IN_NET_WIFI_INFO";

    public static final String DEVICE_INFO = "DEVICE_INFO";
    public static final String ADD_TYPE = "ADD_TYPE";
    public static final String TO_CUSTOM_UI_DATA = "TO_CUSTOM_UI_DATA";

    public static final String CTRL_PAD_AUTH_TOKEN = "CTRL_PAD_AUTH_TOKEN";
    /**
     * The value differs from the field name, so search for the value when tracing stored or sent
     * data.
     */
    public static final String CTRL_PAD_BIG_CODE = "CONTROLSCREEN";

    public static final String CONTROL_DEV_CONFIG_NETWORK = "CONTROL_DEV_CONFIG_NETWORK";

    /**
     * These two keys hold the JSON text written by CommDataUtil; renaming a value orphans data
     * already cached on devices.
     */
    public static final String CACHE_FAMILY_INFO = "CACHE_FAMILY_INFO";
    public static final String CACHE_CONTROL_INFO = "CACHE_CONTROL_INFO";
    public static final String IS_MASTER_IN_FAMILY = "IS_MASTER_IN_FAMILY";

    public static final String TV_CODE = "TV";
    /**
     * These fixed identifiers are grouped with TV_CODE; they must be copied exactly as written,
     * since any change makes them unequal to the values they are compared with.
     */
    public static final String TV_UUID = "9b021d0c-5f27-4af1-be1b-464fab09429e";
    public static final String TV_CONTROL_UUID = "b5805466-83d2-4733-ad66-f6f1016a4852";
    public static final String TV_MSG_UUID = "991446f8-6918-474f-b772-0c3ee05f48d2";

    public static final String HW_ZFQ = "HW-ZFQ";
    /**
     * This type id is paired with the HW_ZFQ code above it.
     */
    public static final String HW_ZFQ_TYPE_ID = "BW-IR301";

    // Zigbee Type Prefix
    public static final String ZIGBEE_TAG = "zigbee_";

    // 添加设备方式
    public static final String FIND_AUTO_WIFI = "FIND_AUTO_WIFI";

    /**
     * FIND_AUTO_WIFI, FIND_AUTO_BLE and FIND_MANUAL are the alternative add-device modes and must
     * stay distinct.
     */
    public static final String FIND_AUTO_BLE = "FIND_AUTO_BLE";

    public static final String FIND_MANUAL = "FIND_MANUAL";

    // 添加设备传参(失败结果)
    public static final String BIND_ERROR_CODE = "BIND_ERROR_CODE";
    public static final String BIND_ERROR_MSG = "BIND_ERROR_MSG";
    public static final String BIND_ERROR_SN = "BIND_ERROR_SN";

    /**
     * These numeric codes travel with the BIND_ERROR_CODE key; the constant names repeat their
     * values.
     */
    public static final int BIND_ERROR_CODE_10001 = 10001;
    public static final int BIND_ERROR_CODE_10002 = 10002;
    public static final int BIND_ERROR_CODE_10003 = 10003;
    public static final int BIND_ERROR_CODE_10004 = 10004;

    // 微信AppId
    public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String HOT_SPOT_LIST = "HOT_SPOT_LIST";
    public static final String SSID_LIST = "SSID_LIST";
    public static final String THIRD_BIND_SELECT_USE_HOTSPOT = "THIRD_BIND_SELECT_USE_HOTSPOT";

    /**
     * These short type codes are compared as exact lowercase strings.
     */
    public static final String MESSAGE_TYPE_SBSJ = "sbsj";
    public static final String MESSAGE_TYPE_ZDGZ = "zdgz";
    public static final String MESSAGE_TYPE_GZTX = "gztx";
    public static final String MESSAGE_TYPE_SCSB = "scsb";
    public static final String MESSAGE_TYPE_SCGQ = "scgq";
    public static final String MESSAGE_TYPE_JTYQ = "jtyq";
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String MESSAGE_PARAM_CJXX = "cjxx";
    public static final String MESSAGE_PARAM_SN = "param_sn";
    public static final String IS_START_PUSH_BAR ="IS_START_PUSH_BAR";
    public static final String NATIVE_MSG_CLICK_TO = "nativeMessageClickTo";
    public static final String EXTRA_PUSH_BAR_DATA = "EXTRA_PUSH_BAR_DATA";
    public static final String IS_CHECK_READ_QRCODE = "IS_CHECK_READ_QRCODE";
}
