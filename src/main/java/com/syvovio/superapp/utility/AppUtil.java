/*
 * Static helpers in two groups: window and display queries that take the caller's Activity or
 * Context, and phone facts read from Build, Settings and system properties. Vendor-specific values
 * are read by reflection and fall back to null or false when the hidden API is absent. The WeChat
 * helpers each create an IWXAPI with the app's WeChat id and send one request: open a mini
 * program, share a web link, or share a family-invite mini program card. The card is built on a
 * background thread because its cover image is downloaded first.
 */
package com.syvovio.superapp.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.syvovio.superapp.SuperApplictacion;
import com.hm.logutil.HmLogUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

/**
 * Phone/system facts (model, system version, status bar, display scale) and WeChat helpers
 * (mini program, link and family invite shares).
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    // 家庭邀请小程序原始ID，及低版本微信打开的网页
    private static final String FAMILY_MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    private static final String FAMILY_MINI_PROGRAM_WEBPAGE = "https://docs.example/app/";

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; if it is missing, the id is 0 and the height
        // returned is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 大屏(折叠屏展开、平板)全屏显示时，配置变化后窗口宽度要重设为屏幕真实宽度
     */
    public static boolean needNormalScreenWidth(Activity activity) {
        // In split-screen or freeform the window is not the whole screen, so its width must not be
        // reset.
        if (activity.isInMultiWindowMode()) {
            return false;
        }
        // Smallest width 600dp is the usual tablet threshold; for example, a phone at 411dp gives
        // false and an unfolded foldable at 673dp gives true.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 沉浸式状态栏
     *
     * @param isImmersive 状态栏透明，内容延伸到状态栏下
     * @param isDarkPage  深色页面，状态栏用浅色图标
     */
    public static void setActivityDisplayMode(Activity activity, boolean isImmersive, boolean isDarkPage) {
        Window window = activity.getWindow();
        if (isImmersive) {
            // Translucent status must be cleared and bar backgrounds drawn by the window,
            // otherwise setStatusBarColor has no effect; the layout flags then let content extend
            // under the status bar while STABLE keeps the insets steady.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // A light status bar means dark icons, so a dark page gets light icons; this runs even
        // when isImmersive is false.
        controller.setAppearanceLightStatusBars(!isDarkPage);
    }

    /**
     * 系统"显示大小"的缩放，大于1表示调大了显示
     */
    public static float getDisplayScale(Context context) {
        // The application context is not wrapped by Kits.getConfigurationContext, so it still
        // has the system density.
        int densityDpi = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // DENSITY_DEVICE_STABLE is the device's default density, so a raised display size gives a
        // larger ratio; for example, 480 / 420 ≈ 1.14.
        return (float) densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /**
     * 手机型号，优先取厂商的市场名，如"OPPO R17 Pro"
     */
    public static String getPhoneMarketName() {
        String[] keys = {"ro.product.marketname", "ro.config.marketing_name", "ro.vivo.market.name", "ro.oppo.market.name"};
        // Vendor keys are tried in order and the first non-empty value wins; if all are empty or
        // unreadable, Build.MODEL is returned.
        for (String key : keys) {
            String name = getSystemProperty(key);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return Build.MODEL;
    }

    /**
     * 系统名和版本，如"Android 10"、"HarmonyOS 2.0.0"
     */
    public static String getPhoneSystemVersion() {
        // On HarmonyOS the Android release number is not meaningful, so the platform version
        // property is reported instead.
        if (isRealHarmonyOS()) {
            return "HarmonyOS " + getSystemProperty("hw_sc.build.platform.version");
        }
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 手机名称(系统设置里的设备名)，投屏时显示在电视上
     */
    public static String getDevName() {
        String name = Settings.Global.getString(SuperApplictacion.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME);
        // Falls back to the market name when the user-set device name is unset or empty.
        return TextUtils.isEmpty(name) ? getPhoneMarketName() : name;
    }

    @SuppressLint("HardwareIds")
    public static String getUniqueId() {
        return Settings.Secure.getString(SuperApplictacion.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 是否为鸿蒙系统(不含EMUI)
     */
    public static boolean isRealHarmonyOS() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            // getOsBrand is static, so the receiver passed to invoke is ignored; any failure,
            // including the class being absent on non-Huawei phones, gives false.
            return "harmony".equals(method.invoke(clz));
        } catch (Exception e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class);
            // Reflective call to the hidden SystemProperties.get; any reflection failure returns
            // null, which callers treat as empty.
            return (String) get.invoke(clz, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWechatInstall(Context context) {
        // Creates a fresh IWXAPI for each check, registered under the app's WeChat id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WEIXIN_APP_ID);
        return api.isWXAppInstalled();
    }

    /**
     * 打开微信小程序
     *
     * @param appId 小程序原始ID
     * @param type  0正式版，1开发版，2体验版
     * @return 未安装微信返回false
     */
    public static boolean openMiniApp(Activity activity, String appId, String path, int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WEIXIN_APP_ID);
        // Returns early so the caller can choose another path; the result of sendReq is not
        // checked, so true only means a request was sent.
        if (!api.isWXAppInstalled()) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
        return true;
    }

    /**
     * 购买设备：打开电商App的商品页，没有能打开的App时用浏览器打开网页版
     */
    public static void openThirdApp(Activity activity, String productId, String deviceUrl, String appUrl, String platformType) {
        HmLogUtil.d(TAG, "openThirdApp", "platformType=" + platformType, "productId=" + productId, appUrl, deviceUrl);
        // The app deep link is tried first; if no activity handles it, the exception is logged and
        // the web URL is used; if both URLs are empty, nothing opens.
        if (!TextUtils.isEmpty(appUrl)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                return;
            } catch (ActivityNotFoundException e) {
                HmLogUtil.d(TAG, "openThirdApp 未安装对应App");
            }
        }
        if (!TextUtils.isEmpty(deviceUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deviceUrl)));
        }
    }

    /**
     * 分享链接到微信
     *
     * @param type 1好友，其他朋友圈
     */
    public static void shareLinkToWechat(Activity activity, String title, String content, int type, String link) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // Any type other than 1, for example 0 or 2, posts to Moments.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        WXAPIFactory.createWXAPI(activity, Constant.WEIXIN_APP_ID).sendReq(req);
    }

    /**
     * 以小程序卡片邀请微信好友加入家庭
     *
     * @param path     小程序内的邀请页路径
     * @param imageUrl 卡片封面
     */
    public static void shareFamilyInviteToWechat(Activity activity, String title, String path, String imageUrl) {
        // The API object is created on the calling thread and then used inside the worker thread.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WEIXIN_APP_ID);
        // The cover is downloaded first, which must not run on the main thread.
        new Thread(() -> {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = FAMILY_MINI_PROGRAM_WEBPAGE;
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProgram.userName = FAMILY_MINI_PROGRAM_ID;
            miniProgram.path = path;
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = title;
            // Blocking download of the cover image, which is why the whole request is built off
            // the main thread.
            msg.thumbData = PicShareUtil.onlineImage2byte(imageUrl);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "miniProgram";
            req.message = msg;
            // 小程序卡片只能分享给好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }).start();
    }
}
