/*
 * Builds a numeric error code string for a failed device binding by appending fixed segments in
 * order: entry digit, provisioning version, two-digit device category, connection-mode digit and a
 * two-digit error segment. Errors raised while provisioning pass through as two-digit numbers,
 * while bind-interface errors (50 and up, or -1) are mapped from server codes to the 51–61
 * constants. The caller supplies the version and raw error code; the device's own fields supply
 * the rest.
 */
package com.syvovio.superapp.binddevice.utils;

import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.Arrays;
import java.util.List;

public class ErrorCodeGenerateUtils {

    private static final String TAG = "ErrorCodeGenerateUtils";

    /**
     * The position in this array plus one becomes the two-digit category segment, so "WASHER" at
     * index 2 yields "03" and "HW_LIGHT" yields "17". A big code that is not listed gives indexOf
     * -1, which becomes "00". Reordering or inserting entries changes the codes of every later
     * category.
     */
    public static String[] mCategeryList = {"AIRCONDITION", "FRIDGE", "WASHER", "AIRCLEANER",
            "SWEEPER", "DISHWASHER", "EGGBOX", "SMARTSOCKET", "iBOX", "AIRBOX", "KITCHENVENTILATOR",
            "HEATER", "AIRCONDITION_CONTROL", "HEALTH_BOX", "TV", "BIG_CATEGORY", "HW_LIGHT"};

    /**
     * Codes 0–19 are provisioning-stage errors appended unchanged as two digits; codes 51–61 are
     * produced only by the switch in getErrorCode for bind-interface failures.
     */
    public final static int ERROR_CODE_0 = 0;
    public final static int ERROR_CODE_1 = 1;//userCode不为空
    public final static int ERROR_CODE_2 = 2;//pd不为空
    public final static int ERROR_CODE_3 = 3;//sn不为空
    public final static int ERROR_CODE_4 = 4;//cuId不为空
    public final static int ERROR_CODE_5 = 5;//startigName不为空
    public final static int ERROR_CODE_6 = 6;//materielIdList不为空
    public final static int ERROR_CODE_7 = 7;//sn(imei)不为空
    public final static int ERROR_CODE_8 = 8;//permitJoining不为空
    public final static int ERROR_CODE_9 = 9;//imeiList不为空
    public final static int ERROR_CODE_10 = 10;//macNumber不为空

    public final static int ERROR_CODE_11 = 11;//设备命令响应超时
    public final static int ERROR_CODE_12 = 12;//设备下线
    public final static int ERROR_CODE_13 = 13;//模板产品支持配网，但模板产品材质ID无效，请联系供应商
    public final static int ERROR_CODE_14 = 14;//duyaToken信息为空
    public final static int ERROR_CODE_15 = 15;//duyaToken已过期，请重新获取，在调用duyaToken相关接口
    public final static int ERROR_CODE_16 = 16;//RSA解密失败，请重新尝试：decryption table or create a table
    public final static int ERROR_CODE_17 = 17;//设备信息接口，查询无此设备
    public final static int ERROR_CODE_18 = 18;//没有获取到用户列表
    public final static int ERROR_CODE_19 = 19;//文件不存在

    public final static int ERROR_CODE_51 = 51;//其他未知错误：
    public final static int ERROR_CODE_52 = 52;//删除家庭：网关不存在/查询群组网关id列表为空
    public final static int ERROR_CODE_53 = 53;//添加家庭：创建网关参数不为空
    public final static int ERROR_CODE_54 = 54;//添加家庭：sn、parentSn、indexId不为空
    public final static int ERROR_CODE_55 = 55;//添加家庭：无网关数据
    public final static int ERROR_CODE_56 = 56;//添加家庭：所有参数均不为空
    public final static int ERROR_CODE_57 = 57;//添加家庭：查询参数不为空
    public final static int ERROR_CODE_58 = 58;//添加家庭：群组Id、供应商Id、名称、设备id集合、所有者都不为空
    public final static int ERROR_CODE_59 = 59;//添加家庭：群组Id、供应商Id不为空
    public final static int ERROR_CODE_60 = 60;//添加家庭：mac、公钥不能为空
    public final static int ERROR_CODE_61 = 61;//添加家庭：mac、公钥不一致

    public static String getErrorCode(DeviceInfo mDeviceInfo, int mModelNodeResetMsg, int errorCode) {
        StringBuilder errorLog = new StringBuilder();

        List<String> categeryList = Arrays.asList(mCategeryList);
        StringBuilder codeBuilder = new StringBuilder();
        // The first segment is bindType + 1, so bind type 0 contributes "1".
        codeBuilder.append(mDeviceInfo.getBindType() + 1);
        errorLog.append("配网入口：").append(mDeviceInfo.getBindType()).append(1).append("---");

        // The version number is appended unpadded; version 3 also selects the connection-mode rule
        // below.
        codeBuilder.append(mModelNodeResetMsg);
        errorLog.append("第几代配网：").append(mModelNodeResetMsg).append("---");

        int categery = categeryList.indexOf(mDeviceInfo.getDy_big_code()) + 1;
        // Pads to two digits so the category segment keeps a fixed width: 3 becomes "03", 0 (not
        // found) becomes "00".
        if (categery < 10) codeBuilder.append(0);
        codeBuilder.append(categery);
        errorLog.append("配网的设备类型：").append(categery > 0 ? categeryList.get(categery - 1) : mDeviceInfo.getDy_big_code()).append("---");

        // For version 3 the mode digit is 1 for AP and 3 for Bluetooth; for other versions it is 2
        // when the net mode code contains "kl" and 1 otherwise.
        if (mModelNodeResetMsg == 3) {
            codeBuilder.append(mDeviceInfo.isUseApConnect() ? 1 : 3);
            errorLog.append("配网方式：").append(mDeviceInfo.isUseApConnect() ? "AP" : "蓝牙").append("---");
        } else {
            codeBuilder.append(mDeviceInfo.getNet_mode_code().contains("kl") ? 2 : 1);
            errorLog.append("配网方式：").append(mDeviceInfo.getNet_mode_code().contains("kl") ? "快联" : "AP").append("---");
        }


        // Values of 50 or more, and -1, are treated as bind-interface failures; their raw server
        // code is replaced by one of the constants, so the error segment is always two digits
        // here.
        if (errorCode >= 50 || errorCode == -1) {
            // 绑定绑定接口出错
            switch (errorCode) {
                case 2004: {//无网关数据
                    codeBuilder.append(ERROR_CODE_52);
                }
                break;
                case 3043: {//创建网关参数不为空
                    codeBuilder.append(ERROR_CODE_53);
                }
                break;
                case 3005: {//sn、parentSn、indexId不为空
                    codeBuilder.append(ERROR_CODE_54);
                }
                break;
                case 3008: {//无网关数据
                    codeBuilder.append(ERROR_CODE_55);
                }
                break;
                case 3002: {//所有参数均不为空
                    codeBuilder.append(ERROR_CODE_56);
                }
                break;
                case 3033: {//查询参数不为空
                    codeBuilder.append(ERROR_CODE_57);
                }
                break;
                case 3049: {//群组Id、供应商Id、名称、设备id集合、所有者都不为空
                    codeBuilder.append(ERROR_CODE_58);
                }
                break;
                case 3064: {//群组Id、供应商Id不为空
                    codeBuilder.append(ERROR_CODE_59);
                }
                break;
                case 3050: {//mac、公钥不能为空
                    codeBuilder.append(ERROR_CODE_60);
                }
                break;
                case 3048: {//mac、公钥不一致，程序兜底
                    codeBuilder.append(ERROR_CODE_61);
                }
                break;
                // Any unmapped server code, including -1, falls back to 51.
                default:
                    codeBuilder.append(ERROR_CODE_51);
                    break;
            }
            errorLog.append("绑定绑定接口出错：").append(errorCode).append("---");
        } else {
            // 配网过程中错误
            if (errorCode < 10) codeBuilder.append(0);
            // Values under 10 were padded just above, so 5 becomes "05" and 11 stays "11".
            codeBuilder.append(errorCode);
            errorLog.append("配网过程中出错：").append(errorCode).append("---");
        }
        HmLogUtil.d(TAG, "getErrorCode-bindVersion:" + mModelNodeResetMsg + ", errorCode:" + errorCode);
        // Example: bind type 0, version 3, category "WASHER", AP mode and error 11 give "1" + "3"
        // + "03" + "1" + "11" = "130311"; the same device with server code 3048 gives "130361".
        return codeBuilder.toString();
    }
}
