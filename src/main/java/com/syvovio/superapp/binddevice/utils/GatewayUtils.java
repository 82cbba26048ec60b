/*
 * Keeps process-wide static caches used when adding gateway-based and infrared devices, and routes
 * the user to the right setup or control screen from them. dealFamilyAllDev must run first: it
 * sorts the family's devices into gateway, IR-forwarder and TV lists that the click handlers read.
 * The handlers go straight to the target screen when exactly one suitable parent device is online,
 * and otherwise show a picker fragment. getAllChildDevInfo fills a typeId-keyed map of child
 * device types once per process. For control pads, sendUserInfoMsg checks ownership,
 * getDevAuthToken obtains a token from a stored copy or the server, and sendUserInfo sends it over
 * MQTT.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.ChildDevResetActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.TvAddGuideActivity;
import com.syvovio.superapp.binddevice.activity.xdlbind.XdlAddGuideActivity;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.CateDevInfo;
import com.syvovio.superapp.binddevice.bean.CateLevel2;
import com.syvovio.superapp.binddevice.bean.Children;
import com.syvovio.superapp.binddevice.bean.DevTypeInfo;
import com.syvovio.superapp.binddevice.bean.FamilyDevInfo;
import com.syvovio.superapp.binddevice.bean.NfcTouchEvent;
import com.syvovio.superapp.binddevice.view.AddGatewayTipsDialog;
import com.syvovio.superapp.binddevice.view.GatewayDevsFragment;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.pelmevia.device.DeviceInfo;
import com.pelmevia.device.MqttManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayUtils {

    /**
     * Holds one string of all device serial numbers; isContainsSn tests against it by substring.
     */
    private static String mAllDevSn;

    //key:typeId
    public static HashMap<String, Children> mChildMap = new HashMap<>();
    /**
     * Serial numbers of gateways, filled together with mGatewayList and cleared with it.
     */
    public static HashSet<String> mGatewaySet = new HashSet<>();

    private static final List<FamilyDevInfo> mGatewayList = new ArrayList<>();
    private static final List<FamilyDevInfo> mHwZfqList = new ArrayList<>();
    private static final List<FamilyDevInfo> mTvDevList = new ArrayList<>();

    /**
     * 获取所有的子设备列表
     */
    public static void getAllChildDevInfo(CallbackContext callback) {
        // Once the map holds any entry the server is not queried again for the life of the
        // process.
        if (!mChildMap.isEmpty()) {
            if (callback != null) callback.success();
            return;
        }
        String url = "https://superapp.example/security/saserver/ewc2/btDevType/typelist";
        // Every child of every returned type is stored under its typeId, so a duplicate typeId
        // keeps the last one seen.
        HttpNetWork.getInstance().post(url, new JSONObject(), (bean, object) -> {
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                List<DevTypeInfo> infoList = JsonUtil.fromJsonArray(array, DevTypeInfo.class);
                if (infoList != null && !infoList.isEmpty()) {
                    for (int i = 0; i < infoList.size(); i++) {
                        DevTypeInfo typeInfo = infoList.get(i);
                        List<Children> childrens = typeInfo.getChildren();
                        if (childrens != null && !childrens.isEmpty()) {
                            for (Children typeId : childrens) {
                                if (typeId != null) mChildMap.put(typeId.getTypeId(), typeId);
                            }
                        }
                    }
                }
            }

            // The callback fires only when at least one child type was stored; an empty or missing
            // "data" array leaves the caller without any callback.
            if (callback != null && !mChildMap.isEmpty()) {
                callback.success();
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int errCode, String errJsonMsg) {
                // On failure the callback is never invoked; a toast is shown only when a callback
                // was supplied.
                if (callback != null) {
                    ToastUtils.show("请求数据失败，请检查网络状况!");
                }
            }
        });
    }

    public static void dealFamilyAllDev(JSONArray dataArray, boolean isFilterHw) {
        // The lists are cleared before the empty-input check, so a null or empty array leaves all
        // of them empty and posts no event.
        clearCategoryList();
        if (dataArray == null || dataArray.length() < 1) return;
        List<FamilyDevInfo> devInfoList = JsonUtil.fromJsonArray(dataArray, FamilyDevInfo.class);
        if (devInfoList != null && !devInfoList.isEmpty()) {
            for (FamilyDevInfo info : devInfoList) {
                if (TextUtils.isEmpty(info.getCategoryid())) continue;
                // Any category id containing "GATEWAY" counts as a gateway and is checked first;
                // "HW-ZFQ" and "TV" must match exactly.
                if (info.getCategoryid().contains("GATEWAY")) {
                    mGatewayList.add(info);
                    mGatewaySet.add(info.getSn());
                } else if ("HW-ZFQ".equals(info.getCategoryid())) {
                    mHwZfqList.add(info);
                } else if (Objects.equals(info.getCategoryid(), "TV")) {
                    mTvDevList.add(info);
                }
            }
        }
        // Posted after sorting whenever the input array was non-empty, even if nothing matched.
        NfcTouchEvent event = new NfcTouchEvent();
        BusProvider.getBus().post(event);
    }

    public static void clearCategoryList() {
        mGatewayList.clear();
        mGatewaySet.clear();
        mHwZfqList.clear();
        mTvDevList.clear();
    }

    /**
     * 手动添加和重置--》非扫描添加
     */
    public static void manualDevClick(BaseActivity activity, CateDevInfo data) {
        // 电视走独立的添加流程
        if (data.getDevName().contains("电视")) {
            // Names containing "电视" are checked before the device type, so they always take the TV
            // flow.
            Router.newIntent(activity).to(TvAddGuideActivity.class).launch();
            return;
        }
        // 中空小多联走独立的添加流程
        if (data.getDevName().contains("中空小多联")) {
            Router.newIntent(activity).to(XdlAddGuideActivity.class).launch();
            return;
        }
        // Type 1 devices are added directly by a Bluetooth name built from the material code; all
        // other types are child devices that need a gateway.
        if (data.getDevType() == 1) {
            //手动添加和重置
            String bluetoothName = String.format("***%s**************", data.getMaterialCode());
            CommDataUtil.getIns().setSameModelCodeSet(data.getSameModelCodeSet());
            ActivityUtils.setIntentResult(bluetoothName, 3);
        } else {
            Children child = data.getBtDto();
            if (child == null) return;
            // A copy is handed to the picker so a later clearCategoryList does not empty the list
            // it shows.
            List<FamilyDevInfo> devList = new ArrayList<>(mGatewayList);
            if (devList.isEmpty()) {
                //弹出添加网关对话框
                showAddGatewayTipsDialog(activity, true);
                return;
            }

            // Only a single gateway that MQTT reports online is used directly; a single offline
            // gateway still goes through the picker.
            if (devList.size() == 1 && MqttManager.getMqttManager().isDeviceOnline(devList.get(0).getSn())) {
                gotoChildDevResetActivity(activity, devList.get(0), child);
            } else {
                GatewayDevsFragment fragment = new GatewayDevsFragment("网关", activity, devList, mSelectedDev -> {
                    gotoChildDevResetActivity(activity, mSelectedDev, child);
                });
                fragment.show(activity.getSupportFragmentManager(), "show");
            }
        }
    }

    private static void gotoChildDevResetActivity(BaseActivity activity, FamilyDevInfo info, Children dto) {
        // Mutates the passed Children object, then stores its string form under "MANUAL_DEV_INFO";
        // the launch itself carries no extras.
        dto.setSn(info.getSn());
        dto.setGatewayName(info.getName());
        SharedPref.getInstance().putString("MANUAL_DEV_INFO", dto.toString());
        Router.newIntent(activity).to(ChildDevResetActivity.class).launch();
    }

    /**
     * 弹出添加网关对话框
     */
    public static void showAddGatewayTipsDialog(BaseActivity activity, boolean isGateway) {
        // true shows the gateway icon and "联网" wording; false shows the IR forwarder icon and "添加"
        // wording.
        String devname = isGateway ? "网关" : "红外转发器";
        String title = "请先添加" + devname;
        String tips = "该设备需要通过" + devname + (isGateway ? "联网" : "添加");
        int iconId = isGateway ? R.drawable.ic_gateway : R.drawable.ic_hw_zfq;
        AddGatewayTipsDialog infDialog = new AddGatewayTipsDialog(activity, title, tips, iconId);
        infDialog.show();
    }

    /**
     * 红外设备点击走这
     */
    public static void infraredDevClick(BaseActivity activity, CateLevel2 level) {
        String devName = level.getCateName();
        // 红外转发器本身通过网关添加，其他红外设备通过红外转发器添加
        boolean isHwZfq = "红外转发器".equals(devName);
        // The IR forwarder is parented by a gateway, while other infrared devices are parented by
        // an IR forwarder, so the list chosen depends on the category name.
        List<FamilyDevInfo> devList = new ArrayList<>(isHwZfq ? mGatewayList : mHwZfqList);
        if (devList.isEmpty()) {
            showAddGatewayTipsDialog(activity, isHwZfq);
            return;
        }

        List<CateDevInfo> modelList = level.getModelList();
        if (modelList == null || modelList.isEmpty()) return;
        // Only the first model's type is used for the control screen.
        Children child = modelList.get(0).getBtDto();
        if (child == null) return;

        FamilyDevInfo devInfo = devList.get(0);
        // Taking the direct path needs one parent online over MQTT; an IR-forwarder parent must
        // also report its own online state.
        if (devList.size() == 1 && MqttManager.getMqttManager().isDeviceOnline(devInfo.getSn())
                && (isHwZfq || devInfo.getOnlineState())) {
            gotoControlActivity(activity, devInfo, child.getTypeId());
        } else {
            GatewayDevsFragment fragment = new GatewayDevsFragment(isHwZfq ? "网关" : "红外转发器", activity, devList, mSelectedDev -> {
                gotoControlActivity(activity, mSelectedDev, child.getTypeId());
            });
            fragment.show(activity.getSupportFragmentManager(), "show");
        }
    }

    private static void gotoControlActivity(Activity activity, FamilyDevInfo devInfo, String typeId) {
        JSONObject mNewDeviceBean = JsonUtil.getJsonObject();
        // Type id "BW-IR301" gives typeId 1, any other model gives 3, while "type" is always
        // "BW-IR301".
        JsonUtil.put(mNewDeviceBean, "typeId", "BW-IR301".equals(typeId) ? 1 : 3);
        JsonUtil.put(mNewDeviceBean, "isMaster", 1);
        JsonUtil.put(mNewDeviceBean, "modelId", typeId);
        JsonUtil.put(mNewDeviceBean, "type", "BW-IR301");
        JsonUtil.put(mNewDeviceBean, "sn", devInfo.getSn());
        JsonUtil.put(mNewDeviceBean, "name", devInfo.getName());
        JsonUtil.put(mNewDeviceBean, "mac", devInfo.getMac());
        JsonUtil.put(mNewDeviceBean, "uuidValue", devInfo.getUuidValue());
        JsonUtil.put(mNewDeviceBean, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(mNewDeviceBean, "familyId", CommDataUtil.getIns().getFamilyId());
        // The device JSON goes through the shared data holder; only the serial number and control
        // flag go in the intent.
        CommDataUtil.getIns().setControlDevObj(mNewDeviceBean);
        Router.newIntent(activity).to(ControlDeviceActivity.class).putString("SN", devInfo.getSn())
                .putBoolean("iscontrol", true).launch();
    }

    /**
     * 把mChildMap里面的子设备传到子设备重置界面处理
     */
    public static void toChildDevResetActivity(Activity activity, String typeId, String gatewaySn) {
        // An unknown typeId does nothing. The cached map entry itself gets the gateway serial, so
        // later lookups of the same type see the last gateway used.
        Children dto = mChildMap.get(typeId);
        if (dto != null) {
            dto.setSn(gatewaySn);
            SharedPref.getInstance().putString("MANUAL_DEV_INFO", dto.toString());
            Router.newIntent(activity).to(ChildDevResetActivity.class).launch();
        }
    }

    public static boolean isCtrlPad(String typeId) {
        // Null or empty ids return false.
        if (TextUtils.isEmpty(typeId)) return false;
        return typeId.contains("CONTROLSCREEN");
    }

    private static void sendUserInfo(String sn, boolean isLogin, String secat, String secrt, int atExpireTime) {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "from_type", "phone_to_control_main");
        JsonUtil.put(object, "sn", sn);
        // User identity fields are added only when logged in; token fields and the device token
        // are always sent.
        if (isLogin) {
            JsonUtil.put(object, "cid", UserCenter.getInstance().getUserInfo().getCid());
            JsonUtil.put(object, "phone", UserCenter.getInstance().getUserInfo().getPhone());
            JsonUtil.put(object, "familyId", CommDataUtil.getIns().getFamilyId());
        }
        JsonUtil.put(object, "secat", secat);
        JsonUtil.put(object, "secrt", secrt);
        JsonUtil.put(object, "atExpireTime", atExpireTime);
        JsonUtil.put(object, "devToken", UserCenter.getInstance().getUserInfo().getDeviceToken());
        HmLogUtil.d("--CTRLPAD-sendCommand--" + sn);
        MqttManager.getMqttManager().sendCommand(object.toString(), sn);
    }

    private static void getDevAuthToken(String sn, boolean isLogin) {
        JSONObject object = JsonUtil.getJsonObject();
        JsonUtil.put(object, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(object, "sn", sn);
        JsonUtil.put(object, "source", "DEVICE");
        // A stored token is reused only for a logged-in send; a logged-out send always asks the
        // server.
        String tokenSt = SharedPref.getInstance().getString("CTRL_PAD_AUTH_TOKEN");
        if (!TextUtils.isEmpty(tokenSt) && isLogin) {
            JSONObject jsonObj = JsonUtil.getJsonObject(tokenSt);
            sendUserInfo(sn, isLogin, jsonObj.optString("secat"), jsonObj.optString("secrt"), jsonObj.optInt("atExpireTime"));
            return;
        }
        String url = "https://superapp.example/security/saserver//api/cuc/userSystem/getDeviceAuthToken";
        HttpNetWork.getInstance().post(url, object, (bean, jsonObject) -> {
            JSONObject jsonObj = JsonUtil.getJsonObjFromJsonObj(jsonObject, "data");
            // The token's "data" object is stored before sending, so the next logged-in call skips
            // the request.
            SharedPref.getInstance().putString("CTRL_PAD_AUTH_TOKEN", jsonObj.toString());
            sendUserInfo(sn, isLogin, jsonObj.optString("secat"), jsonObj.optString("secrt"), jsonObj.optInt("atExpireTime"));
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int errCode, String errJsonMsg) {
                // Code 2010 additionally returns to the home screen; every error shows the server
                // message.
                if (errCode == 2010) {
                    ToastUtils.show(errJsonMsg);
                    ActivityUtils.backHome();
                } else {
                    ToastUtils.show(errJsonMsg);
                }
                // The message is still sent after an error, with the literal strings "secat" and
                // "secrt" and expiry 0.
                sendUserInfo(sn, isLogin, "secat", "secrt", 0);
            }
        });
    }

    public static void sendUserInfoMsg(String sn, boolean isLogin) {
        // Does nothing for a serial number unknown to the MQTT manager.
        if (MqttManager.getMqttManager().getDeviceBySn(sn) == null) return;
        if (!isLogin) {
            DeviceInfo deviceInfo = SharedPref.getInstance().getDeviceInfo();
            // A logged-out send is allowed only when the current user's cid equals the stored
            // device's master cid; otherwise a toast is shown and nothing is sent.
            if (!TextUtils.equals(UserCenter.getInstance().getUserInfo().getCid(), deviceInfo.getMasterCid())) {
                ToastUtils.show(SuperApplictacion.getApplication().getResources().getText(R.string.ctrl_pad_bined2));
                return;
            }
        }
        getDevAuthToken(sn, isLogin);
    }

    public static List<FamilyDevInfo> getTvDevList() {
        // Returns the live list, which the next dealFamilyAllDev or clearCategoryList empties.
        return mTvDevList;
    }

    public static void setAllDevSnList(String allDevSnList) {
        mAllDevSn = allDevSnList;
    }

    public static boolean isContainsSn(String sn) {
        // Null before the first set gives false; the substring test also matches a serial that
        // appears inside a longer one.
        return mAllDevSn != null && mAllDevSn.contains(sn);
    }
}
