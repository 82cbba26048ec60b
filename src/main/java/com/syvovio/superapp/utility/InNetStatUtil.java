package com.syvovio.superapp.utility;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.utility.bean.InNetBase;
import com.syvovio.superapp.utility.bean.InNetWifiInfo;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects one provisioning session's steps, errors and Wi-Fi details in memory and posts them as
 * a single report; every save resets the buffers, so each report covers only what happened since
 * the previous save.
 */
public class InNetStatUtil {
    private static InNetStatUtil instance;
    public InNetBase mInNetBase;
    public InNetWifiInfo mWifiInfo;

    private JSONArray mRouterInfoArr, mErrorInfoArr, mErrorDataArr;
    public long mStartTime;

    private final String backHomeCode = "0";
    /**
     * Compared against backHomeCode in saveLogHome: a pending log is reported on the home page
     * only when the previous save also used "0".
     */
    private String mCode;  //记录上一次的保存日志code, 每次进首页调用saveLogHome接口

    private InNetStatUtil() {
        mInNetBase = new InNetBase();
        mRouterInfoArr = new JSONArray();
        mErrorInfoArr = new JSONArray();
        mErrorDataArr = new JSONArray();
        mCode = "";
        // The Wi-Fi info survives restarts through SharedPref; if the stored JSON is missing or
        // fails to parse, an empty InNetWifiInfo is used so mWifiInfo is never null.
        String infoStr = SharedPref.getInstance().getString(Constant.IN_NET_WIFI_INFO);
        if (!TextUtils.isEmpty(infoStr)) {
            mWifiInfo = JsonUtil.fromJson(infoStr, InNetWifiInfo.class);
        }
        if (mWifiInfo == null) {
            mWifiInfo = new InNetWifiInfo();
        }
    }

    /**
     * Lazy singleton without synchronization; first use from two threads at once could build two
     * instances.
     */
    public static InNetStatUtil get() {
        if (instance == null)
            instance = new InNetStatUtil();
        return instance;
    }

    /**
     * 输入wifi
     *
     * @param ssid
     * @param pass
     * @param bssid
     */
    public void setWifiRouterInfo(String ssid, String pass, String bssid) {
        String wifiType = WifiGlobalManager.getInstance().getEncryptionType(ssid);
        int networkId = WifiGlobalManager.getInstance().getNetworkId();
        mWifiInfo.setWifiInfo(ssid, pass, bssid, wifiType, networkId);
        // Persisted right away so the constructor can restore the entered Wi-Fi after the process
        // restarts.
        SharedPref.getInstance().putString(Constant.IN_NET_WIFI_INFO, mWifiInfo.toString());

    }

    /**
     * 开始配网时调用
     */
    public void setStartTime() {
        mStartTime = System.currentTimeMillis();
        // Result starts at 0 each session and becomes 1 only once the BindDevice step is reached.
        mInNetBase.setConnectRouterResult(0);
        setLocation();
    }

    /**
     * 获取定位信息（省、市、区）
     */
    private void setLocation() {
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity != null && Kits.Permission.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The location fields are filled in asynchronously and only when location permission
            // is held; a report sent before the callback arrives carries no province, city or
            // district.
            WebNativeUtility.getLocation(new CallbackContext(null, null) {
                @Override
                public void success(JSONObject data) {
                    mInNetBase.setProvince(JsonUtil.getString(data, "province"));
                    mInNetBase.setCity(JsonUtil.getString(data, "city"));
                    mInNetBase.setDistrict(JsonUtil.getString(data, "district"));
                }

                @Override
                public void error(JSONObject data) {

                }
            }, activity);
        }
    }

    /**
     * 配网过程中 记录步骤
     *
     * @param pageCode Autodisc(配网引导页) Inputwifi(输入wifi密码) FindDevice(搜索设备)
     *                 ResetDevice(重置设备) Innetwork(配网过程) BindDevice(绑定路由)
     */
    public void setStepRouterInfo(String pageCode) {
        // Matching uses contains, so any page code holding the keyword counts. Reaching a page
        // marks the steps before it as successful, then a new entry is appended with endTime "0"
        // meaning still open.
        if (pageCode.contains("FindDevice")) {
            mInNetBase.addFindDeviceCount();
            setStepStateSuc("Autodiscover");
            setStepStateSuc("ResetDevice");
            // Closes every entry still open, so steps left behind when returning to device search
            // get an end time.
            forDealAllEndTime0();
        } else if (pageCode.contains("Innetwork")) {
            mInNetBase.addInnetWorkCount();
            setStepStateSuc("InputWifi");
            setStepStateSuc("FindDevice");
        } else if (pageCode.contains("BindDevice")) {
            mInNetBase.setConnectRouterResult(1);
            mInNetBase.setBindDeviceCount();
            setStepStateSuc("Innetwork");
        } else if (pageCode.equals("1000")) { //结束ResetDevice和BindDevice阶段并直接上报
            setStepStateSuc("ResetDevice");
            setStepStateSuc("BindDevice");
            saveInNetLog("1000");
            return;
        }
        setRouterInfo("App_P_" + pageCode, System.currentTimeMillis(), "0");
    }

    /**
     * 通知某页面成功
     *
     * @param pageCode
     */
    public void setStepStateSuc(String pageCode) {
        // Searches from the newest entry and touches only the latest match. "Autodisc" is special:
        // its state stays unchanged and its endTime is overwritten on every call, while other
        // pages get an end time only if it is still "0".
        boolean isAutoDisc = "Autodisc".equals(pageCode);
        for (int i = mRouterInfoArr.length() - 1; i >= 0; i--) {
            JSONObject object = JsonUtil.getJsonObjectFromJsonArray(mRouterInfoArr, i);
            if (object != null && object.optString("pageCode").contains(pageCode)) {
                if (!isAutoDisc) {
                    JsonUtil.put(object, "state", 1);
                }

                if (object.optString("endTime").equals("0") || isAutoDisc) {
                    JsonUtil.put(object, "endTime", Kits.Date.getYmdhmsS(System.currentTimeMillis()));
                }
                JsonUtil.put(mRouterInfoArr, i, object);
                break;
            }
        }
    }

    /**
     * 配网引导页手动添加，存endtime
     */
    public void setAddDevPageEndTime() {
        setStepStateSuc("Autodisc");
    }

    /**
     * 配网过程中上报进入 或者离开 某页面的时间
     *
     * @param pageCode 页面code
     * @param time     时间
     */
    public void setPageRouterInfo(String pageCode, long time) {
        //进入重置页面时, 重置次数加1
        if(pageCode.contains("ResetDevice")){
            mInNetBase.addDeviceResetCount();
        }

        if (mRouterInfoArr.length() > 0) {
            int lastIndex = mRouterInfoArr.length() - 1;
            JSONObject object = JsonUtil.getJsonObjectFromJsonArray(mRouterInfoArr, lastIndex);
            String lastPageCode = object.optString("pageCode");

            // Deciding from the previous entry: leaving Autodiscover for ResetDevice or InputWifi,
            // or ResetDevice for InputWifi, counts as success (1); going from Innetwork back to
            // ResetDevice counts as failure (0).
            if ((pageCode.contains("ResetDevice") || pageCode.contains("InputWifi"))
                    && lastPageCode.contains("Autodiscover")) {
                setStepStateAndEndTime(object, 1, lastIndex, time);

            } else if (pageCode.contains("ResetDevice")
                    && lastPageCode.contains("Innetwork")) {
                setStepStateAndEndTime(object, 0, lastIndex, time);

            } else if (pageCode.contains("InputWifi")
                    && lastPageCode.contains("ResetDevice")) {
                setStepStateAndEndTime(object, 1, lastIndex, time);
            }
        }

        // Unlike setStepRouterInfo, this entry is created already closed, with endTime set to the
        // current time.
        setRouterInfo("App_P_" + pageCode, time, Kits.Date.getYmdhmsS(System.currentTimeMillis()));
    }

    private void setStepStateAndEndTime(JSONObject lastPageObj, int state, int index, long time) {
        JsonUtil.put(lastPageObj, "state", state);
        // An end time that is already set is kept, so the first close wins.
        if (lastPageObj.optString("endTime").equals("0"))
            JsonUtil.put(lastPageObj, "endTime", Kits.Date.getYmdhmsS(time));
        JsonUtil.put(mRouterInfoArr, index, lastPageObj);
    }

    private void setRouterInfo(String pageCode, long time1, String time2) {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "pageCode", pageCode);
        JsonUtil.put(object, "startTime", Kits.Date.getYmdhmsS(time1));
        JsonUtil.put(object, "endTime", time2);
        JsonUtil.put(object, "state", 0);
        mRouterInfoArr.put(object);
    }

    /**
     * 调用id错误埋点
     *
     * @param pageCode
     * @param errorIdCode
     */
    public void setErrorInfo(String pageCode, String errorIdCode) {
        if (pageCode.contains("InputWifi_") && "1".equals(errorIdCode)) {
            mInNetBase.setWifiChannel(true);
        }
        if ("Autodiscover".equals(pageCode))
            mInNetBase.setAddRouterCount();

        // Short codes such as "1" are expanded, e.g. pageCode "InputWifi", code "1" gives
        // "App_E2_InputWifi_1"; codes of two or more characters are stored as they are.
        if (errorIdCode.length() < 2) {
            errorIdCode = "App_E2_" + pageCode + "_" + errorIdCode;
        }
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "pageCode", "App_P_" + pageCode);
        JsonUtil.put(object, "errorCode", errorIdCode);
        mErrorInfoArr.put(object);
        mErrorDataArr.put(errorIdCode);
    }

    /**
     * 调用id错误埋点（自定义上报路由器错误类型）
     *
     * @param pageCode
     * @param errorIdCode
     */
    public void setErrorInfoType(String pageCode, String errorIdCode, String errorType) {
        // The arguments are passed in swapped order: errorIdCode becomes the page code of the
        // entry, and the composed string, always longer than one character, is kept unexpanded.
        setErrorInfo(errorIdCode, "App_E2_" + pageCode + "_" + errorIdCode + "_" + errorType);
    }

    /**
     * 配网过程调用结束并上报
     *
     * @param pageCode
     * @param errorIdCode
     */
    public void setBindErrAndSaveLog(String pageCode, String errorIdCode) {
        setErrorInfo(pageCode, errorIdCode);
        saveInNetLog("10003");

    }

    /**
     * 调用id错误埋点（自定义上报路由器错误类型）
     *
     * @param pageCode
     * @param errorIdCode
     */
    public void setErrorAndSaveLog(String pageCode, String errorIdCode, String errorType) {
        setErrorInfoType(pageCode, errorIdCode, errorType);
        saveInNetLog("10001");
    }

    /**
     * ap信息
     *
     * @param data
     */
    public void setDevStatData(byte[] data) {
        // Frames of 15 bytes or fewer are ignored completely; byte 14 holds the key event error
        // and byte 15 is optional.
        if (data.length > 14) {
            String pageCode = null;

            //关键事件错误信息 0:无错误 1:注册中心注册  2:密钥设置 3:释放临时IP 4:进入网络配置模式错误
            switch (data[14]) {
                case 1:
                    pageCode = "Asr_E1_Register_3_1";

                    break;
                case 2:
                    pageCode = "Asr_E1_SecretKey_3_1";

                    break;
                case 3:
                    pageCode = "Asr_AP_E1_Release_3_1";

                    break;
                case 4:
                    pageCode = "Asr_AP_E1_Config_3_1";

                    break;
            }
            if (pageCode != null) {
                setDevErrorInfo(pageCode);
            }
            setDevConnectInfo(data);
        }
    }

    /**
     * 记录ap错误信息
     *
     * @param errorCode
     */
    private void setDevErrorInfo(String errorCode) {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "pageCode", "Asr_InNetwork");
        JsonUtil.put(object, "errorCode", errorCode);
        mErrorInfoArr.put(object);
        mErrorDataArr.put(errorCode);
    }

    /**
     * 记录ap连接路由信息
     *
     * @param data
     */
    private void setDevConnectInfo(byte[] data) {
        // Byte 10 is negated to give the signal value, for example a byte of 60 gives -60.
        mWifiInfo.setSign(-data[10]);
        mInNetBase.setWifiModule(data[4] + "");
        mInNetBase.setWifiVersion(Kits.numberToVersion(data[5]));
        mInNetBase.setConnectRouterDuration(data[11]);
        mInNetBase.setConnectRouterCount(data.length > 15 ? data[15] : 1);

        // Bytes 6 to 9 are joined as decimal text, so 1,0,0,0 gives "1000" (WEP). Any other
        // combination leaves the encryption type as it was.
        switch (data[6] + "" + data[7] + "" + data[8] + "" + data[9]) {
            case "1000":
                mWifiInfo.setEncryptType("WEP");
                break;
            case "2000":
                mWifiInfo.setEncryptType("WPA");
                break;
            case "3000":
                mWifiInfo.setEncryptType("WPA2");
                break;
            case "4000":
                mWifiInfo.setEncryptType("WPA3");
                break;
        }
    }

    /**
     * 结束配网时清除 跳过该类无效配网action
     */
    public void clearDevInfoTag() {
        SharedPref.getInstance().remove("IS_SAVE_DEVICE_INFO");
    }

    //首页调用 若扫码后未配网, 算上一次未上报成功, 若已记录 则认为上次配网结束,不记录
    public void saveLogHome() {
        // Usually this clears without reporting and records code "0". Only when entries exist and
        // the previous save was also "0" is the pending data reported.
        if(mRouterInfoArr.length()==0||!mCode.equals(backHomeCode)){
            saveLogSucClearData(backHomeCode);
        }else{
            saveInNetLog(backHomeCode);
        }
    }

    /**
     * 最终配网结束调用
     *
     * @param code
     */
    public void saveInNetLog(String code) {
        // Runs on a new thread and reads and resets the shared fields without locking, so calls
        // made during the upload can be lost or mixed into it.
        new Thread(() -> {
            mInNetBase.setCode(code);
            // Device fields are filled in only when the IS_SAVE_DEVICE_INFO flag is set; otherwise
            // the report holds just the session data. The parseInt calls throw on empty or
            // non-numeric device values, which ends this thread before anything is posted.
            if (SharedPref.getInstance().getBoolean("IS_SAVE_DEVICE_INFO")) {
                //返回首页时上报的code为0, 不记录配网时长
                String fbType = "0";

                //记录扫码之后的配网信息成功，失败
                DeviceInfo deviceInfo = SharedPref.getInstance().getDeviceInfo();
                mInNetBase.setSn(deviceInfo.getSn());
                mInNetBase.setDevModel(deviceInfo.getDm_code());//型号
                mInNetBase.setDevCategory(deviceInfo.getDy_big_code());//类型
                mInNetBase.setSsidSupportZh(Integer.parseInt(deviceInfo.getSsidSupportZH()));
                // The stored flag is shifted by one, so a value of 2 means the new scheme (3).
                int netVersion = Integer.parseInt(deviceInfo.getIs_new_network()) + 1;//1，2是遗留方案，3是新方案
                mInNetBase.setNetworkVersion(netVersion + "");

                //配网方案存储类型 1:softap 2:softapNew 3:新方案 4:KL方案 5:ac不在sdk管理的设备
                if (netVersion == 3) {
                    //新方案
                    int reportCode = Integer.parseInt(deviceInfo.getConfigNetworkSeq());
                    mInNetBase.setConfigNetworkSeq(reportCode);
                    if (mStartTime > 0) {
                        mInNetBase.setRealConfigSeq(deviceInfo.isUseApConnect() ? "AP" : "Ble");
                    }
                } else {
                    //遗留方案设备
                    int reportCode;
                    // For the legacy schemes, code "1000" (ending before binding) decides the KL
                    // find result and the device-reset value.
                    final boolean hasNotBindDevice = "1000".equals(code);
                    if (deviceInfo.getNet_mode_code().startsWith("sof")) {
                        reportCode = 1;
                    } else if (deviceInfo.getNet_mode_code().equals("newac")) {
                        reportCode = 1;
                    } else if (deviceInfo.getNet_mode_code().startsWith("kl")) {
                        reportCode = 4;
                        mInNetBase.setFindDeviceCount(hasNotBindDevice ? 1 : 0);
                        mInNetBase.setFindDeviceResult(hasNotBindDevice ? 1 : -1);
                    } else {
                        reportCode = 5;
                    }
                    mInNetBase.setConfigNetworkSeq(reportCode);
                    if (reportCode < 5 && mStartTime > 0) {
                        mInNetBase.setRealConfigSeq(reportCode == 4 ? "KL" : "AP");//非ble,AP
                    }

                    // -1 seems to be a sentinel that must be kept; only values above it are forced
                    // to 1.
                    if (hasNotBindDevice && mInNetBase.getDeviceReset() > -1) {
                        mInNetBase.setDeviceReset(1);
                    }
                }
                // A bind type of 0 or less becomes 0; otherwise it is reduced by one, e.g. 2 gives
                // 1.
                mInNetBase.setAddRouter(deviceInfo.getBindType() >0
                        ? deviceInfo.getBindType() - 1 : 0);

                // Duration is recorded only when a start time exists and the code is not "0" (back
                // home). Example: start at 10,000 ms and end at 75,500 ms gives 65 s, rounded
                // down.
                if (mStartTime > 0 && !fbType.equals(code)) {
                    long endTime = System.currentTimeMillis();
                    mInNetBase.setNetworkDuration((int) ((endTime - mStartTime) / 1000));
                    mInNetBase.setNetworkStarttime(Kits.Date.getYmdhmsS(mStartTime));
                    mInNetBase.setNetworkEndtime(Kits.Date.getYmdhmsS(endTime));
                }
            }

            JSONObject object = JsonUtil.getJsonObject(mInNetBase.toString());
            JSONObject wifiObject = JsonUtil.getJsonObject(mWifiInfo.toString());
            Iterator<String> iterator = wifiObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Wi-Fi keys are merged in and replace base keys that share the same name.
                JsonUtil.put(object, key, wifiObject.opt(key));
            }

            // Entries still open are closed before sending, so no routerInfo goes out with endTime
            // "0".
            forDealAllEndTime0();
            JsonUtil.put(object, "routerInfo", mRouterInfoArr);  //路由器
            JsonUtil.put(object, "errorInfo", getNoRepeatArr(mErrorInfoArr, true));
            JsonUtil.put(object, "errorData", getNoRepeatArr(mErrorDataArr, false));
            object.remove("netId");

            // Clearing runs before the post. The assembled object already holds the old arrays,
            // and a failed post is not retried.
            saveLogSucClearData(code);

            HttpNetWork.getInstance().post("https://gateway.example/gateway/appnetwork/api/appNetworkData/reportData", object, null, null);
        }).start();

    }

    private void forDealAllEndTime0() {
        for (int i = 0; i < mRouterInfoArr.length(); i++) {
            JSONObject object = JsonUtil.getJsonObjectFromJsonArray(mRouterInfoArr, i);
            if (object != null && object.optString("endTime").equals("0")) {
                JsonUtil.put(object, "endTime", Kits.Date.getYmdhmsS(System.currentTimeMillis()));
                JsonUtil.put(mRouterInfoArr, i, object);
            }
        }
    }

    /**
     * 遍历小的json的array，去重
     *
     * @param arr
     * @param isJsonArr true 代表是{}  false 其他
     */
    private JSONArray getNoRepeatArr(JSONArray arr, boolean isJsonArr) {
        // Deduplication goes through a HashSet, so the original order is lost. It compares objects
        // by their toString text, so objects with the same fields in a different key order count
        // as different.
        if (arr.length() < 2)
            return arr;

        Set<String> set = new HashSet<>();
        for (int i = 0; i < arr.length(); i++) {
            set.add(isJsonArr ? arr.optJSONObject(i).toString() : arr.optString(i));
        }
        JSONArray newArr = new JSONArray();
        for (String str : set) {
            newArr.put(isJsonArr ? JsonUtil.getJsonObject(str) : str);
        }
        return newArr;
    }

    private void saveLogSucClearData(String code) {
        mInNetBase = new InNetBase();
        mRouterInfoArr = new JSONArray();
        mErrorInfoArr = new JSONArray();
        mErrorDataArr = new JSONArray();
        mWifiInfo = new InNetWifiInfo();
        // A start time of 0 marks that no session is running; saveInNetLog then skips the duration
        // and the real config sequence.
        mStartTime = 0;

        //返回首页时清除设备信息标记
       if(backHomeCode.equals(code)){
           clearDevInfoTag();
       }
        mCode = code;
    }
}
