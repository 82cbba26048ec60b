/*
 * Turns commands from a Cordova web page into native Android actions and sends the results back
 * through the page's CallbackContext. commAction switches on a WebInvokeNative.ACTION and either
 * does the work inline or hands it to a private helper. Its ACTIVITY_UTILITY case forwards to
 * onJson, which reads a "key" string into the nested KEY enum for a second, smaller dispatch. Many
 * replies arrive later: after a permission prompt, an HTTP response, an RxJava timer, a geocode on
 * an IO thread or a worker thread. Static state is shared across calls: mCity keeps the last
 * geocoded city, aiuiDisposable keeps the one pending voice timeout, and isAdverting and keyIndex
 * control and number the TV wake-up broadcasts.
 */
package com.syvovio.superapp.uimanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.apm.insight.log.VLog;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.ScanQrCodeActivity;
import com.syvovio.superapp.binddevice.activity.mqttdevice.DeviceListManager;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.view.CustomPickerPopup;
import com.syvovio.superapp.devcontrol.UdeskWebViewActivity;
import com.syvovio.superapp.main.CommonWebActivity;
import com.syvovio.superapp.main.HomePageActivity;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppUtil;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.LocationProvider;
import com.syvovio.superapp.utility.NotificationsUtils;
import com.syvovio.superapp.utility.PhoneCallUtils;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.PicShareUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.aiui.AIUIUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.request.RequestFactory;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.smartcooker.Smartcooker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebNativeUtility {
    private static final String TAG = "WebNativeUtility";
    /**
     * Written only by getLocation's geocode step, on an IO thread, with the address locality. It
     * is written before province and city are checked, so it can change even when that lookup then
     * fails. It may be null if the geocoder gave no locality.
     */
    public static String mCity;

    /**
     * Second-level dispatcher, reached from commAction's ACTIVITY_UTILITY case. A missing "key"
     * prints the stack trace and returns without any callback. A name that is not a KEY constant
     * makes valueOf throw IllegalArgumentException, which this method does not catch.
     */
    public static void onJson(JSONObject json, CallbackContext callbackContext, Activity activity) {
        KEY key;
        try {
            key = KEY.valueOf(json.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // SHOW_LOGIN and DEVICE_LIST_UPDATA have no case here, so those keys do nothing and the
        // page gets no reply.
        switch (key) {
            case SHOW_TOAST:
                HmLogUtil.d(TAG, "onJson", json.toString());
                try {
                    ToastUtils.show(json.getString("text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    HmLogUtil.d(TAG, "onJson error", e.getMessage());
                }
                break;
            // NET_POST sends to the caller's URL exactly as given. SUPER_NET_POST builds the URL
            // itself; see postAPPNetRequest.
            case NET_POST:
                postNetRequest(json, callbackContext);
                break;
            case SUPER_NET_POST:
                postAPPNetRequest(json, callbackContext);
                break;
            case TELEPHONE_CALL:
                telephoneCall(json, activity);
                break;
            case GET_USER_INFO:
                getUserInfo(json, callbackContext, activity);
                break;


            case DEVICE_CONTROL:
                sendDeviceControl(json, callbackContext);
                break;
        }
    }

    /**
     * Needs a "phone" field; a value that is blank after trimming returns at once. With CALL_PHONE
     * already granted, it dials directly with ACTION_CALL. Otherwise it asks for the permission
     * only when the activity is a FragmentActivity, and does nothing for any other activity type.
     * No callback is ever sent, whether the call succeeds, is denied or the field is missing.
     */
    public static void telephoneCall(JSONObject json, Activity activity) {
        String tel = null;
        try {
            tel = json.getString("phone");

            if (tel.trim().length() == 0) {
                return;
            }
            // tel is assigned twice, so it is not effectively final. This final copy is what lets
            // the permission lambda capture the number.
            final String phone = tel;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            } else if (activity instanceof FragmentActivity) {
                PermissionUtil.requestPermission((FragmentActivity) activity, Manifest.permission.CALL_PHONE, true, (granted, bean) -> {
                    if (granted) {
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "URL" and "DATA"; if either is missing, the JSONException is printed and the page gets
     * no reply. Both outcomes go through success(): a good response gives RESULT true, and a
     * network error gives a new object holding only RESULT false. The page must therefore check
     * RESULT rather than rely on the error callback.
     */
    public static void postAPPNetRequest(JSONObject json, final CallbackContext callbackContext) {
        try {
            String url = json.getString("URL");
            JSONObject sendJson = json.getJSONObject("DATA");
            HttpNetWork instance = HttpNetWork.getInstance();

            // The request body's string form and the caller's URL both go to
            // RequestFactory.getAppUrl, and its result is appended to the fixed API base path.
            String post = "https://server.example/security/saserver/api/" + RequestFactory.getAppUrl(sendJson.toString(), url);
            instance.requestData(post, sendJson, jsonObject -> {
                try {
                    // The caller's own request object is changed and sent back. The page receives
                    // its original fields, with DATA replaced by the server response.
                    json.put("RESULT", true);
                    json.put("DATA", jsonObject);
                    callbackContext.success(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, volleyError -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("RESULT", false);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow and reply shape as postAPPNetRequest, but the URL is used unchanged.
     */
    public static void postNetRequest(JSONObject json, final CallbackContext callbackContext) {
        try {
            String url = json.getString("URL");
            JSONObject sendJson = json.getJSONObject("DATA");
            HttpNetWork instance = HttpNetWork.getInstance();
            instance.requestData(url, sendJson, jsonObject -> {
                try {
                    json.put("RESULT", true);
                    json.put("DATA", jsonObject);
                    callbackContext.success(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, volleyError -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("RESULT", false);
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds "userInfo", the JsonUtil.toJson form of the current user, and "isonline", taken from
     * UserCenter.isUserOnline. It then posts the reply to the UI thread through runOnUiThread.
     */
    public static void getUserInfo(JSONObject json, final CallbackContext callbackContext, Activity activity) {
        try {
            json.put("userInfo",  JsonUtil.toJson(UserCenter.getInstance().getUserInfo()));
            json.put("isonline", UserCenter.isUserOnline);
        } catch (JSONException e) {
            callbackContext.success(json);
            e.printStackTrace();
        }
        activity.runOnUiThread(() -> callbackContext.success(json));
    }

    /**
     * Returns the object at index, or null when no object can be read there. It tries two times:
     * once on the array as given, and once more after the repair below.
     */
    public static JSONObject getJson(JSONArray array, int index) {
        JSONObject jsonObject;
        try {
            jsonObject = array.getJSONObject(index);
        } catch (JSONException e) {
            // 元素可能是被转义成字符串的对象，去掉多余的引号和转义后重新解析
            try {
                // Worked example: an array holding one escaped object, ["{\"a\":1}"], becomes
                // [{\"a\":1}] after the first two replaces and [{"a":1}] after the third. The
                // rewrite only changes the text at the very start and end of the array, plus every
                // escaped quote.
                String fixed = array.toString().replace("[\"{", "[{").replace("}\"]", "}]").replace("\\\"", "\"");
                array = new JSONArray(fixed);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            jsonObject = null;
        }
        // This read runs on both paths. After a successful first read it reads the same element
        // again. After a repair it reads from the reparsed array. If the repair failed, the array
        // is unchanged, this read throws again, and null is returned.
        try {
            jsonObject = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Set to true when an advertisement starts and cleared 3000 ms later. While it is true,
     * tvBleWakeUp returns at once, so calls made in that window are dropped.
     */
    private static boolean isAdverting = false;
    /**
     * Shared payload buffer that every broadcast changes. Byte 0 is overwritten with the counter
     * and bytes 1 to 6 with the parsed MAC address; the remaining bytes are sent as given.
     */
    private final static byte[] tvWakeupData = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 'C', 'H', 'B', 'T', 'R', 'C'};
    /**
     * Pre-incremented into byte 0 of the payload for each wake-up attempt. Because it is a byte,
     * it wraps around after 256 increments.
     */
    static byte keyIndex = 0x00;

    /**
     * Main dispatcher for page actions. The location, TELEPHONE_CALL and ACTION_PERMISSION_APPLY
     * cases cast activity to FragmentActivity without checking, so those actions need a
     * FragmentActivity. Only the default case checks callbackContext for null. Every other case
     * that replies assumes it is non-null.
     */
    @SuppressLint("MissingPermission")
    public static void commAction(WebInvokeNative.ACTION actionObj, JSONObject json, CallbackContext callbackContext, Activity activity) {
        switch (actionObj) {
            case ACTIVITY_CONTROL_FINISH:
                activity.finish();
                break;
            case ACTION_WIFI_SETTING:
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case ACTION_GOTO_HOME_PAGE:
                gotoHomePage(json, activity);
                break;
            case ACTION_GET_MSG_STATUS:
                // Replies {"msgStatus": true|false} according to whether notifications are enabled
                // for the app.
                JSONObject msgStatus = JsonUtil.getJsonObject();
                JsonUtil.put(msgStatus, "msgStatus", NotificationsUtils.isNotificationEnabled(activity));
                callbackContext.success(msgStatus);
                break;
            case ACTION_OPEN_MSG:
                NotificationsUtils.gotoOpenMsg(activity);
                break;
            case ACTION_TO_CUSTOM_UI:
                // The "data" field is a string that holds JSON. It is parsed and written under
                // TO_CUSTOM_UI_DATA before CommonWebActivity is started, and the page gets no
                // reply.
                JSONObject dataJson = JsonUtil.getJsonObject(JsonUtil.getString(json, "data"));
                SharedPref.getInstance().putString("TO_CUSTOM_UI_DATA", dataJson.toString());
                activity.startActivity(new Intent(activity, CommonWebActivity.class));
                break;
            case ACTION_STORAGE_HANDLE:
                storageHandle(json, callbackContext, activity);
                break;
            // Both actions take the same path and give the same reply. The GPS switch is checked
            // first, so no permission prompt appears when location is off.
            case ACTIVITY_GET_ADDRESS:
            case ACTIVITY_GET_LOCATION:
                if (!PhoneDeviceUtil.isGpsSwitchOpen(activity)) {
                    callbackContext.error("定位失败，GPS开关未打开");
                    return;
                }
                // A denied permission becomes an error reply. A grant hands the same callback to
                // getLocation, which replies later from a background thread.
                PermissionUtil.requestPermission((FragmentActivity) activity, Manifest.permission.ACCESS_FINE_LOCATION, true, (granted, bean) -> {
                    if (granted) {
                        getLocation(callbackContext, activity);
                    } else {
                        callbackContext.error("定位失败，未授权定位权限");
                    }
                });
                break;
            case ACTIVITY_SHOW_NATIVEPICKER:
                showPicker(json, callbackContext, activity);
                break;
            // All three scan actions open the scanner, and only SCAN_ENCODE marks scan_from as
            // FROM_HOME. The scan result comes back to the activity's onActivityResult with
            // request code 20008, not through callbackContext.
            case SCAN_ENCODE:
            case ACTION_HOW_NETIN:
            case SCAN_NO_CHECK_ENCODE:
                Intent intent = new Intent(activity, ScanQrCodeActivity.class);
                intent.putExtra("scan_from", actionObj == WebInvokeNative.ACTION.SCAN_ENCODE ? "FROM_HOME" : "FROM_OTHER");
                intent.putExtra("isCanBindDev", json.optBoolean("isCanBindDev"));
                intent.putExtra("scan_toast_msg", json.optString("message"));
                activity.startActivityForResult(intent, 20008);
                break;
            case TELEPHONE_CALL:
                // Unlike telephoneCall, this case always goes through PermissionUtil and reports a
                // denial as an error. A missing "phone" reaches takeCall as "" because optString
                // is used.
                PermissionUtil.requestPermission((FragmentActivity) activity, Manifest.permission.CALL_PHONE, true, (granted, bean) -> {
                    if (granted) {
                        new PhoneCallUtils(activity).takeCall(json.optString("phone"));
                    } else {
                        callbackContext.error("拨打电话失败，用户拒绝拨打电话权限");
                    }
                });
                break;
            case ACTION_WEB_CONSOLE:
                // Joins every entry of "params" with single spaces; the first entry also serves as
                // the level. Example: ["warn","x",3] gives type "warn" and the text "warn x 3",
                // which goes to VLog.v.
                JSONArray jsonArray = JsonUtil.getJsonArrayFromJsonObject(json, "params");
                StringBuilder sb = new StringBuilder();
                String type = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0) {
                        type = jsonArray.optString(i);
                    }
                    sb.append(jsonArray.optString(i));
                    if (i < jsonArray.length() - 1) {
                        sb.append(" ");
                    }
                }
                // Only "warn" and "error" are sent to VLog. Every message, whatever its level, is
                // also written to HmLogUtil below.
                if ("warn".equals(type)) {
                    VLog.v("web 控制台", sb.toString());
                } else if ("error".equals(type)) {
                    VLog.e("web 控制台", sb.toString());
                }
                HmLogUtil.d(TAG, activity.getClass().getSimpleName(), "web 控制台", sb.toString());
                break;
            case ACTION_OPEN_SYSTEM_URL:
                String uri = JsonUtil.getString(json, "url");
                // WeChat being installed is checked only for weixin: links. Any other URI goes
                // straight to ACTION_VIEW, and no callback is sent.
                if (uri != null && uri.startsWith("weixin:")) {
                    if (!AppUtil.isWechatInstall(activity)) {
                        ToastUtils.show("请先安装微信");
                        return;
                    }
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                break;
            case ACTION_GOTO_NFC_SETTINGS:
                activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                break;
            case ACTION_OPEN_URL:
                String title = json.optString("title");
                String urlStr = json.optString("url");
                WebViewActivity.openUrl(activity, title, urlStr, true);
                break;
            case JUMP_TO_APPLET:
                JSONObject dataObj = JsonUtil.getJsonObjFromJsonObj(json, "data");
                // openMiniApp returning false is treated as WeChat not being installed, and the
                // user sees a toast.
                if (!AppUtil.openMiniApp(activity, dataObj.optString("appid"), dataObj.optString("url"), JsonUtil.getInt(dataObj, "type"))) {
                    ToastUtils.show("请先安装微信");
                }
                break;
            case ACTIVITY_BUY_DEVICE:
                AppUtil.openThirdApp(activity, json.optString("productId"), json.optString("deviceUrl"), json.optString("appUrl"), json.optString("platformType"));
                break;
            // Forwards the same json to onJson, which reads its "key" field to choose a utility
            // command.
            case ACTIVITY_UTILITY:
                onJson(json, callbackContext, activity);
                break;
            case ACTION_APP_SETTING:
                Kits.Permission.openAppPermissionSetting(activity);
                break;
            case ACTION_OPEN_GPS:
                PhoneDeviceUtil.gotoGpsSettings(activity);
                break;
            case FUNC_PIC_SHARE:
                sharePicture(activity, json);
                break;
            case VOICE_BACKGROUND_CONTROL:
                checkAudioPermission(callbackContext, activity);
                break;
            case ACTION_GET_PHONE_STATUS:
                JSONObject statusObj = PhoneDeviceUtil.getPhoneStatus(activity);

                callbackContext.success(statusObj);
                break;
            case ACTION_OPEN_PHONE_SWITCH:
                PhoneDeviceUtil.openPhoneSwitch(activity, json);
                break;
            case ACTION_PERMISSION_APPLY:
                // Maps permissionCode to a PermissionDesc. An unknown code fails at once. A
                // permission that is already granted succeeds without a prompt, so the page gets
                // exactly one success or error reply.
                String permissionCode = JsonUtil.getString(json, "permissionCode");
                PermissionUtil.PermissionDesc permissionDesc = PermissionUtil.PermissionDesc.getByCode(permissionCode);
                if (permissionDesc == null) {
                    callbackContext.error("未定义的权限");
                    return;
                }
                boolean isGranted = ContextCompat.checkSelfPermission(activity, permissionDesc.getPermission()) == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    callbackContext.success();
                    return;
                }
                PermissionUtil.requestPermission((FragmentActivity) activity, permissionDesc.getPermission(), true, (granted, bean) -> {
                    if (granted) {
                        callbackContext.success();
                    } else {
                        callbackContext.error("未授权权限");
                    }
                });
                break;
            case ACTION_OPEN_ACCESSIBILITY:
                PhoneDeviceUtil.openAccessibility(activity);
                break;
            case TV_BLE_WAKEUP_BROADCAST:
                // Fire-and-forget: the page gets no reply, whether the broadcast starts or is
                // skipped.
                tvBleWakeUp(json);
                break;
            case ACTION_CALL_UDESK:
                UdeskWebViewActivity.openUrl(activity, "客服会话", JsonUtil.getString(json, "url"), true);
                break;
            case ACTION_SHARE_LINK_TO_WECHAT:
                JSONObject data = JsonUtil.getJsonObjFromJsonObj(json, "data");
                AppUtil.shareLinkToWechat(activity, JsonUtil.getString(data, "title"),
                        JsonUtil.getString(data, "content"), JsonUtil.getInt(data, "type"), JsonUtil.getString(data, "link"));
                break;
            case ACTION_SHARE_FAMILY_INVITE_TO_WECHAT:
                JSONObject data1 = JsonUtil.getJsonObjFromJsonObj(json, "data");
                AppUtil.shareFamilyInviteToWechat(activity, JsonUtil.getString(data1, "title"),
                        JsonUtil.getString(data1, "path"), JsonUtil.getString(data1, "imageUrl"));
                break;
            case ACTION_SHOW_NATIVE_TOAST:
                ToastUtils.show(JsonUtil.getString(json, "message"));
                break;
            default:
                // Unknown actions still succeed with an empty object, so the page's pending call
                // ends. The null check makes this case safe to reach without a callback.
                if (callbackContext != null) {
                    callbackContext.success(JsonUtil.getJsonObject());
                }
                break;
        }
    }

    /**
     * 检查录音权限
     */
    private static void checkAudioPermission(CallbackContext callbackContext, Activity activity) {
        // Only a grant starts recognition. A denial still calls success(), with the hint text in
        // "voicedata", so the page reads the same field either way.
        boolean isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (isGranted) {
            voiceToText(callbackContext);
        } else {
            PermissionUtil.requestPermission((FragmentActivity) activity, Manifest.permission.RECORD_AUDIO, true, (granted, bean) -> {
                if (!granted) {
                    JSONObject jsonObject = JsonUtil.getJsonObject();
                    JsonUtil.put(jsonObject, "voicedata", "请先开启录音权限");
                    callbackContext.success(jsonObject);
                } else {
                    voiceToText(callbackContext);
                }
            });
        }
    }

    /**
     * 开始录音并将语音转为文字
     */
    private static void voiceToText(CallbackContext callbackContext) {
        // A 3000 ms timeout with empty text is set before recording starts, so silence ends the
        // recording with voicedata "". Each onResult resets it to 1000 ms with the latest text.
        // Example: results at 0.5 s ("hi") and 1.2 s ("hi there") stop the recording at 2.2 s and
        // reply "hi there". The isOk and end flags are not read.
        checkTimeout(3000, "", callbackContext);
        ToastUtils.show("请开始说话");
        AIUIUtil.getInstance().startRecord("", new AIUIUtil.OnVoiceRecognizeListener() {
            @Override
            public void onVolume(int i) { }

            @Override
            public void onResult(boolean isOk, String text, JSONObject resultJson, boolean end) {
                checkTimeout(1000, text, callbackContext);
            }
        });
    }

    /**
     * Holds the one pending voice timeout, shared by all callers. A new voice request disposes an
     * earlier request's timer, and that earlier callback then gets no reply from it.
     */
    static Disposable aiuiDisposable;
    /**
     * 检查超时，到时停止录音并回调识别结果
     */
    private static void checkTimeout(int timeStamp, String text, CallbackContext callbackContext) {
        if (aiuiDisposable != null) {
            aiuiDisposable.dispose();
            aiuiDisposable = null;
        }
        aiuiDisposable = Observable.timer(timeStamp, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(()-> {
                    HmLogUtil.d(TAG,"voice stop record", text);
                    AIUIUtil.getInstance().stopRecord(null);
                    JSONObject jsonObject = JsonUtil.getJsonObject();
                    JsonUtil.put(jsonObject, "voicedata", text);
                    callbackContext.success(jsonObject);
                })
                .subscribe();
    }

    /**
     * typeId 1 and 2 share the picture and typeId 3 saves it; any other value does nothing. The
     * page gets no reply in any case.
     */
    private static void sharePicture(Activity activity, JSONObject json) {
        JSONObject dataObj = JsonUtil.getJsonObjFromJsonObj(json, "data");
        int typeId = JsonUtil.getInt(dataObj, "typeId");
        JSONObject shareJson = JsonUtil.getJsonObjFromJsonObj(dataObj, "shareData");
        String title = JsonUtil.getString(shareJson, "title");
        String imgUri = JsonUtil.getString(shareJson, "imgUri");
        String webUrl = JsonUtil.getString(shareJson, "link");
        String des = JsonUtil.getString(shareJson, "description");
        if (typeId == 1 || typeId == 2) {
            PicShareUtil.sharePic(activity, typeId, title, imgUri, webUrl, des);
        } else if (typeId == 3) {
            PicShareUtil.savePic(activity, typeId, title, imgUri, webUrl, des);
        }
    }

    /**
     * Note the key mapping: "columns" fills units and "units" fills datas, and they go to setData
     * in that order. An empty confirmBg uses the default blue. A value Color.parseColor cannot
     * read makes it throw IllegalArgumentException. The selection reaches the page only through
     * the confirm listener.
     */
    private static void showPicker(JSONObject json, final CallbackContext callbackContext, Activity activity) {
        HmLogUtil.d(TAG, "showPicker", json.toString());
        String pickerTitle = JsonUtil.getString(json, "pickerTitle");
        String desc = JsonUtil.getString(json, "pickerDesc");
        JSONArray units = JsonUtil.getJsonArrayFromJsonObject(json, "columns");
        JSONArray datas = JsonUtil.getJsonArrayFromJsonObject(json, "units");
        JSONArray currentValue = JsonUtil.getJsonArrayFromJsonObject(json, "currentValue");
        String confirmBg = JsonUtil.getString(json, "confirmBg");
        int confirmColor = Color.parseColor(TextUtils.isEmpty(confirmBg) ? "#4285F4" : confirmBg);
        new CustomPickerPopup.Builder(activity)
                .setTitle(pickerTitle)
                .setBtnStr(json.optString("btnStr"))
                .setDesc(desc)
                .setConfirmColor(confirmColor)
                .setData(units, datas)
                .setCurrentIndex(currentValue)
                .setOnConfirmListener(callbackContext::success)
                .build()
                .show();
    }


    private static void gotoHomePage(JSONObject json, Activity activity) {
        String path = JsonUtil.getString(json, "path");
        String ip = SpUtil.getInstance(activity).getString("SP_KEY_MAIN_IP_URL", null);
        if (!TextUtils.isEmpty(ip)) {
            HomePageActivity.openUrl(activity, "http://" + ip + "/#" + path);
        } else {
            String uri = null;
            UIPkgeInfo uIPkgeInfo = WebUiManager.getInstance().getCatchUi(SuperApplictacion.HOME_UI_KEY);
            if (uIPkgeInfo != null && !TextUtils.isEmpty(uIPkgeInfo.getLoaclPath())) {
                uri = "file://" + uIPkgeInfo.getLoaclPath() + "#" + path;
                File file = new File(uIPkgeInfo.getLoaclPath());
                if (!file.exists()) {
                    uri = "file:///android_asset/www/operation/index.html#" + path;
                    HmLogUtil.d(TAG, "gotoHomePage file not exist");
                }
            } else {
                uri = "file:///android_asset/www/operation/index.html#" + path;
            }
            HomePageActivity.openUrl(activity, uri);
        }

    }

    /**
     * Only type 2 replies, with the stored string, or null when the key is absent. Types 1 and 3,
     * and any other number, send no callback. Values are always stored and read as strings.
     */
    private static void storageHandle(JSONObject json, CallbackContext callbackContext, Activity activity) {
        // 1-存入，2-取值，3-删除
        int operatorType = JsonUtil.getInt(json, "type");
        String key = JsonUtil.getString(json, "key");
        String value = JsonUtil.getString(json, "value");
        switch (operatorType) {
            case 1:
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                SpUtil.getInstance(activity).putValues(contentValues);
                break;
            case 2:
                callbackContext.success(SpUtil.getInstance(activity).getString(key, null));
                break;
            case 3:
                SpUtil.getInstance(activity).remove(key);
                break;
        }
    }

    /**
     * Returns at once if there is no callback to reply to. A location fix is geocoded off the main
     * thread into province, city and district. Success is cached under LOCATION_JSON, and every
     * failure goes through locationFailCallback, which may reply with that cached result.
     */
    public static void getLocation(final CallbackContext callbackContext, final Activity activity) {
        if (callbackContext == null) return;

        LocationProvider.requestLocation(activity, new LocationProvider.Callback() {
            @Override
            public void onLocationSuccess(Location location) {
                if (location == null) {
                    locationFailCallback(callbackContext, "onLocationSuccess: location is null");
                    return;
                }
                // 使用 RxJava 并切换到 IO 线程
                Observable.create(emitter -> {
                            final double latitude = location.getLatitude();
                            final double longitude = location.getLongitude();
                            // 使用 FutureTask 来控制超时
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            Future<List<Address>> futureAddress = executor.submit(() -> {
                                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                                return geocoder.getFromLocation(latitude, longitude, 1);
                            });

                            try {
                                HmLogUtil.d(TAG, "getLocation", "经纬度：" + latitude + ", " + longitude);
                                // 设置超时时间为 3 秒
                                List<Address> addresses = futureAddress.get(3, TimeUnit.SECONDS);

                                if (addresses != null && !addresses.isEmpty()) {
                                    Address address = addresses.get(0);

                                    HmLogUtil.d(TAG, "address：" + address);
                                    String province = address.getAdminArea();
                                    // 去掉省级名称末尾的“市”
                                    if (province != null && province.endsWith("市")) {
                                        // Example: "北京市" becomes "北京". Only a trailing "市" is
                                        // removed, and only from the province.
                                        province = province.substring(0, province.length() - 1);
                                    }
                                    String city = address.getLocality();
                                    mCity = city;

                                    // 匹配 省，直辖市市级别 ，市，区/县级别
                                    Pattern pattern = Pattern.compile("^(.*?(?:省|自治区|市|特别行政区))?(.*?(?:市|地区|盟|自治州|自治县|旗|自治旗))?(.*?(?:县|区|旗|自治县|自治旗))");
                                    String county = ""; // 区/县
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                                                String line = address.getAddressLine(i);
                                                county = matchDistrict(pattern, line);
                                                if (!TextUtils.isEmpty(county)) break;
                                            }
                                        }
                                        if (TextUtils.isEmpty(county)) {
                                            county = matchDistrict(pattern, address.getAddressLine(0));
                                        }
                                    } catch (Exception e) {
                                        HmLogUtil.e("WebNativeUtility", "matchDistrict Exception " + e);
                                    }

                                    if (TextUtils.isEmpty(county) && address.getSubAdminArea() != null) {
                                        county = address.getSubAdminArea();
                                    }

                                    HmLogUtil.d(TAG, "二次匹配后：省：" + province + ", 市：" + city + ", 区：" + county);

                                    // Province and city are both required for success; district
                                    // may be an empty string.
                                    if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                                        locationFailCallback(callbackContext, "省/市为null");
                                        return;
                                    }
                                    JSONObject jsonObject = JsonUtil.getJsonObject();
                                    JsonUtil.put(jsonObject, "province", province);
                                    JsonUtil.put(jsonObject, "city", city);
                                    JsonUtil.put(jsonObject, "district", county);
                                    // Replies first, then caches the result. The cached copy is
                                    // what locationFailCallback returns on later failures.
                                    callbackContext.success(jsonObject);
                                    SharedPref.getInstance().putString(Constant.LOCATION_JSON, jsonObject.toString());
                                } else {
                                    locationFailCallback(callbackContext, "经纬度反向解析3s超时");
                                }
                            } catch (Exception e) {
                                locationFailCallback(callbackContext, e);
                            } finally {
                                // 取消任务，停止线程池
                                futureAddress.cancel(true);
                                executor.shutdownNow();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }

            @Override
            public void onLocationFailed(String msg) {
                locationFailCallback(callbackContext, msg);
            }
        });

    }

    /**
     * msg may be a String or an exception; it is only logged. If an earlier success was cached,
     * this sends that stale result as a success, which the page cannot tell apart from a fresh
     * fix. With no cache, it sends an error.
     */
    private static void locationFailCallback(CallbackContext callbackContext, Object msg) {
        HmLogUtil.e(TAG, "定位失败！" + msg);
        String json = SharedPref.getInstance().getString(Constant.LOCATION_JSON);
        if (TextUtils.isEmpty(json)) {
            callbackContext.error("定位失败！");
        } else {
            JSONObject jsonObject = JsonUtil.getJsonObject(json);
            callbackContext.success(jsonObject);
        }
    }

    /**
     * Returns the trimmed third group, or "" when the input is empty, nothing matches or the group
     * did not take part.
     */
    public static String matchDistrict(Pattern pattern, String address) {
        if (TextUtils.isEmpty(address)) return "";
        Matcher matcher = pattern.matcher(address);
        if (matcher.find()) {
            String result = matcher.group(3);
            return result == null ? "" : result.trim();
        }
        return "";
    }

    /**
     * Returns early when the adapter cannot advertise, when json is null or while a broadcast is
     * in progress. bleMac must be longer than 16 characters, for example "AA:BB:CC:DD:EE:FF",
     * which is 17. Hex digits are looked up in an uppercase-only alphabet.
     */
    private static void tvBleWakeUp(JSONObject json) {
        if (!BluetoothAdapter.getDefaultAdapter().isMultipleAdvertisementSupported()) {
            HmLogUtil.e(TAG, "tvBleWakeUp ble不支持广播");
            return;
        }
        if (json == null) return;
        if (isAdverting) return;
        String bleMac = json.optString("bleMac");

        HmLogUtil.e(TAG, "tvBleWakeUp bleMac: " + bleMac);
        if (bleMac.length() <= 16)
            return;

        // The counter advances before the MAC is parsed, so an aborted parse still uses up a value
        // and changes byte 0.
        tvWakeupData[0] = ++keyIndex;

        // Reads two characters at every third position and writes the bytes from index 6 downward.
        // For 17 characters, length/3 is 5, so i runs from 0 to 5: the first pair goes to byte 6
        // and the last to byte 1, which stores the MAC in reverse order.
        for (int i = 0; i <= bleMac.length() / 3; i++) {
            char[] chars = bleMac.substring(3 * i, 3 * i + 2).toCharArray();
            int r = ("0123456789ABCDEF".indexOf(chars[0])) << 4;
            int r1 = ("0123456789ABCDEF".indexOf(chars[1]));
            if (r1 == -1) {
                HmLogUtil.e(TAG, "tvBleWakeUp bleMac转换错误");
                return;
            } else {
                tvWakeupData[6 - i] = (byte) (r | r1);
            }
        }
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addManufacturerData(13, tvWakeupData);
        AdvertiseData data = builder.build();
        BluetoothLeAdvertiser bluetoothLeAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        if (bluetoothLeAdvertiser != null) {
            AdvertiseSettings.Builder builder2 = new AdvertiseSettings.Builder();
            builder2.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
            builder2.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
            builder2.setConnectable(true);
            // The 3000 ms advertising timeout matches the 3000 ms delay before isAdverting is
            // cleared below.
            builder2.setTimeout(3000);
            bluetoothLeAdvertiser.startAdvertising(builder2.build(), data, new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    HmLogUtil.d(TAG, "onStartSuccess");
                }

                @Override
                public void onStartFailure(int errorCode) {
                    HmLogUtil.e(TAG, "onStartFailure: " + errorCode);
                }
            });
            isAdverting = true;
            // new Handler() binds to the calling thread's Looper, so this path must run on a
            // thread that has one, such as the main thread.
            Handler h = new Handler();
            h.postDelayed(() -> isAdverting = false, 3000);
        } else {
            HmLogUtil.e(TAG, "tvBleWakeUp BluetoothLeAdvertiser is null");
        }
    }


    /**
     * Does the work on a new thread and always replies from the finally block. Example: an empty
     * sn sets result false, returns, and the finally block still replies. An exception replies
     * with the json as it stood, possibly without a "result" field.
     */
    public static void sendDeviceControl(JSONObject json, CallbackContext callbackContext) {
        new Thread(() -> {
            try {
                DeviceCategory category = DeviceCategory.valueOf(json.getString("DeviceCategory"));
                String dSn = json.getString("sn");
                String dValue = json.getString("value");
                if (TextUtils.isEmpty(dSn) || TextUtils.isEmpty(dValue)) {
                    json.put("result", false);
                    return;
                }
                // The device handle is chosen from the category, plus the integration flag and
                // status command of the DeviceListManager record for this sn.
                DeviceInterface deviceInterface = MqttManager.getMqttManager().getDevice(category, DeviceListManager.getDeviceBySn(dSn).isIntegration(), DeviceListManager.getDeviceBySn(dSn).getStatusCommond());
                deviceInterface.setDeviceSN(dSn);
                deviceInterface.sendSyncRawCommand(dValue, dSn);
                Smartcooker smartcooker = null;
                // Only the SMARTCOOKER category gets a "cache" field, read from the device's cache
                // for this sn after the command is sent.
                if (json.getString("DeviceCategory").equals("SMARTCOOKER")) {
                    smartcooker = (Smartcooker) deviceInterface;
                }
                if (smartcooker != null) {
                    json.put("cache", smartcooker.getDeviceCache(dSn));
                }
                json.put("result", true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                callbackContext.success(json);
            }
        }).start();
    }

    /**
     * Constant names must match the "key" string exactly, because onJson uses valueOf. SHOW_LOGIN
     * and DEVICE_LIST_UPDATA are accepted but have no handler.
     */
    enum KEY {
        /**
         * 显示toast
         */
        SHOW_TOAST,
        /**
         * 普通net请求
         */
        NET_POST,
        /**
         * 公共net请求，APP自动添加标记
         */
        SUPER_NET_POST,
        /**
         * 调用系统电话
         */
        TELEPHONE_CALL,

        /***
         * 獲取用戶信息
         */
        GET_USER_INFO,
        /***
         * 显示登录页
         */
        SHOW_LOGIN,

        /***
         * 设备控制
         */
        DEVICE_CONTROL,

        /***
         * 设备列表更新
         */
        DEVICE_LIST_UPDATA,
    }
}
