/*
 * Recognises the QR code payload of a TV and turns it into a device to bind. isTvQr returns false
 * when the text lacks the expected prefix, so the caller can handle other codes. On a prefix match
 * it always returns true: the fields are extracted, and if at least six exist parseAndToTvAddPage
 * builds a TvDevice and registers it through TvCommUtil. Otherwise a recognition-failure toast is
 * shown. toTvAddPage then drops the current TV connection, saves the MAC and opens the bind page.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.app.Activity;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.TvBindActivity;
import com.syvovio.superapp.binddevice.bean.TvDevice;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.uimanager.UiQueryLoadUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvQrUtil {

    protected final String TAG = getClass().getSimpleName();
    private Activity mActivity;

    private static TvQrUtil mInstance;


    /**
     * 私有构造函数，防止外部实例化
     */
    private TvQrUtil() {
    }

    /**
     * 全局获取唯一操作对象入口
     */
    public static TvQrUtil getIns() {
        if (mInstance == null) {
            mInstance = new TvQrUtil();
        }
        return mInstance;
    }

    /**
     * Keeps the activity in the shared instance for parseAndToTvAddPage; title must not be null.
     */
    public boolean isTvQr(Activity mActivity, String title) {
        this.mActivity = mActivity;
        if (title.startsWith("https://apppic.vendor.example/app_download/")) {
            // 使用正则表达式提取#CHiQAssistantInfo=之后的字符串
            Pattern pattern = Pattern.compile("#CHiQAssistantInfo=([^#]+)");
            Matcher matcher = pattern.matcher(title);

            if (matcher.find()) {
                String assistantInfo = matcher.group(1);
                if (assistantInfo != null) {
                    // 按|分割字符串并生成数组
                    String[] infoArray = assistantInfo.split("\\|");
                    HmLogUtil.d(TAG,"电视二维码识别结果:"+ Arrays.toString(infoArray));
                    // With fewer than six fields, control falls through to the failure toast, yet
                    // true is still returned.
                    if (infoArray.length >= 6) {
                        parseAndToTvAddPage(infoArray);
                        return true;
                    }
                }
            }
            ToastUtils.show(mActivity.getResources().getString(R.string.recognised_fail));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fields are taken by position: name, IP, Bluetooth MAC, P2P address, MAC, abilities, and an
     * optional serial number.
     */
    private void parseAndToTvAddPage(String[] infoArray) {
        TvDevice tvDevice = new TvDevice();
        tvDevice.setMTvName(infoArray[0]);
        tvDevice.setMIp(infoArray[1]);
        tvDevice.setMBtMac(infoArray[2]);
        tvDevice.setMP2pAddress(infoArray[3]);
        tvDevice.setMMac(infoArray[4]);
        int abilities;
        try {
            // If the abilities field is not numeric, the error is logged and the abilities are
            // left unset, but the device is still registered.
            abilities = Integer.parseInt(infoArray[5]);
            tvDevice.setMAbilities(abilities);
        } catch (NumberFormatException e) {
            // 处理解析错误的情况
            HmLogUtil.e(TAG,"解析电视能力值失败: " + infoArray[5]);
        }
        // A seventh field, when present, is stored as the serial number.
        if(infoArray.length > 6){
            tvDevice.setSn(infoArray[6]);
        }

        TvCommUtil.getInstance().addTcpDevice(tvDevice);

        toTvAddPage(mActivity, tvDevice.getMMac());
    }

    public void toTvAddPage(Activity activity,String tvMac){
        // Drops the current TV connection before moving to the bind flow for this TV.
        TvCommUtil.getInstance().disconnect();
        DeviceInfo deviceInfo = new DeviceInfo();
        // The TV MAC is stored as the serial number of the saved DeviceInfo.
        deviceInfo.setSn(tvMac);
        HmLogUtil.d(TAG,"toTvAddPage tvMac--"+tvMac);
        SharedPref.getInstance().putDeviceInfo(deviceInfo);

        // When the click guard rejects the call, no page opens, but the UI query below still runs.
        if (Kits.ClickUtil.isClickAnti()) {
            Router.newIntent(activity)
                    .to(TvBindActivity.class)
                    .launch();
        }
        // An unknown MAC falls back to an empty TvDevice, so getSn is read from a blank record.
        TvDevice tvDevice = TvCommUtil.getInstance().getTvDevice(tvMac);
        if (null == tvDevice){
            tvDevice = new TvDevice();
        }
        UiQueryLoadUtil.getIns().queryLoadUi(tvDevice.getSn(),"TV");
    }


}
