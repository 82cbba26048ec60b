/*
 * Collects static helpers for the device binding flow: pairing timeouts, event-bus posting, a
 * context that ignores the system font scale, string, URL, colour and date helpers, permission
 * screens, and writing H5 data to a file. Nothing is instantiated. Most nested classes keep no
 * state, except ClickUtil, whose last-click time is shared by every caller in the process, and
 * inNetConfig, whose public static values can be overwritten at runtime and are read by screens
 * such as ChildDevResetActivity.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.hm.logutil.HmLogUtil;
import com.syvovio.superapp.binddevice.bean.CommonEvent;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.utility.eventbus.BusProvider;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 通用工具集合
 */
public class Kits {

    private static final String TAG = "Kits";

    /**
     * 配网相关配置，启动后由服务端配置覆盖（MainBusiness.getInNetConfig）
     */
    public static class inNetConfig {
        // 配网总超时时间，秒
        public static int BIND_ALL_TIME = 60;
        // 配网预估时间，超过后提示信号弱，秒
        public static int NET_ESTIMATE_TIME = 30;
        // 蓝牙信号强度过滤值，dBm
        public static int BLE_SIGNAL = -90;
        // UDP发送配网包时长，秒
        public static int SEND_UDP_PACKAGE_TIME = 10;
    }

    /**
     * 发送通用事件
     */
    public static void postCommonEvent(String actionName, Object data) {
        // Sends the event with dataStr set to null, so subscribers get only the object payload.
        postCommonEvent(actionName, data, null);
    }

    public static void postCommonEvent(String actionName, Object data, String dataStr) {
        CommonEvent event = new CommonEvent();
        event.setActionName(actionName);
        event.setData(data);
        event.setDataStr(dataStr);
        // Each call posts a fresh CommonEvent, so subscribers must branch on actionName to tell
        // events apart.
        BusProvider.getBus().post(event);
    }

    /**
     * 字体大小不跟随系统设置
     */
    public static Context getConfigurationContext(Context context) {
        // The configuration is copied so the context's own resources are not modified. Only
        // fontScale changes, so sp text sizes render as if the system font size were normal.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    /**
     * 电视以mac地址作为sn，如 AA:BB:CC:DD:EE:FF
     */
    public static boolean isTvMacAddress(String sn) {
        // Only the colon form with six two-digit hex groups matches. AA:bb:01:23:45:67 passes,
        // while AA-BB-CC-DD-EE-FF and AABBCCDDEEFF do not.
        return !TextUtils.isEmpty(sn) && sn.matches("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");
    }

    /**
     * 版本号数字转版本字符串，如 123 -> 1.2.3
     */
    public static String numberToVersion(byte number) {
        // The mask treats the byte as unsigned: byte -1 becomes 255 and yields 2.5.5, 5 yields 5,
        // and 10 yields 1.0.
        String digits = String.valueOf(number & 0xFF);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static class Empty {
        /**
         * Only null counts; an empty string or list returns false.
         */
        public static boolean check(Object obj) {
            return obj == null;
        }
    }

    public static class Dimens {
        public static float dpToPx(Context context, float dp) {
            return dp * context.getResources().getDisplayMetrics().density;
        }

        public static int dpToPxInt(Context context, float dp) {
            // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
            // density 2.75 gives 27.5 + 0.5, which becomes 28 px.
            return (int) (dpToPx(context, dp) + 0.5f);
        }
    }

    public static class Random {
        /**
         * 返回 [min, max] 之间的随机数
         */
        public static int getRandom(int min, int max) {
            // max must be at least min, or nextInt receives a bound of zero or less and throws
            // IllegalArgumentException. getRandom(3, 5) returns 3, 4 or 5.
            return new java.util.Random().nextInt(max - min + 1) + min;
        }
    }

    public static class ClickUtil {
        private static final long MIN_CLICK_INTERVAL = 1000;
        /**
         * Shared by every caller, so a tap on one button within one second blocks a tap on any
         * other button.
         */
        private static long mLastClickTime;

        /**
         * 防重复点击，返回true表示可以响应本次点击
         */
        public static boolean isClickAnti() {
            long now = System.currentTimeMillis();
            // Clicks at 0 ms and 1500 ms pass. One at 800 ms is rejected and does not move the
            // window, because mLastClickTime is updated only on accepted clicks.
            if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
                return false;
            }
            mLastClickTime = now;
            return true;
        }
    }

    public static class ExceptionUtil {
        public static void handleException(Exception e) {
            // Logs only; the exception is not rethrown, so callers continue after it.
            HmLogUtil.e(TAG, e, "handleException");
        }
    }

    public static class ColorUitl {
        private static final Pattern RGB_PATTERN =
                Pattern.compile("rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);

        /**
         * html中的 rgb(r, g, b) 颜色替换为 #rrggbb
         */
        public static String matchRGB2HexColor(String html) {
            if (TextUtils.isEmpty(html)) {
                return html;
            }
            Matcher matcher = RGB_PATTERN.matcher(html);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                // Each match is replaced in place, so rgb(255, 0, 16) becomes #ff0010. Components
                // are not clamped, so 300 formats as 12c.
                String hex = String.format("#%02x%02x%02x",
                        Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)),
                        Integer.parseInt(matcher.group(3)));
                // appendReplacement copies the text before each match, and appendTail then adds
                // the rest, so unmatched text is unchanged.
                matcher.appendReplacement(sb, hex);
            }
            matcher.appendTail(sb);
            return sb.toString();
        }
    }

    public static class StringUtil {

        /**
         * 新版UI包（url含 CH_）自己处理状态栏
         */
        public static boolean containsCH_(String str) {
            // The check is case-sensitive, so ch_ does not count.
            return !TextUtils.isEmpty(str) && str.contains("CH_");
        }

        public static boolean containChinese(String str) {
            // Only the basic CJK range is tested, and a new Pattern is compiled on each call.
            return !TextUtils.isEmpty(str) && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
        }

        /**
         * 是否含有中英文及数字以外的字符
         */
        public static boolean containSpecialCharacters(String str) {
            // Spaces, punctuation and underscores all count as special, so "ab c" returns true;
            // empty or null input returns false.
            return !TextUtils.isEmpty(str) && Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]").matcher(str).find();
        }

        public static String formatArray(String... array) {
            if (array == null) {
                return "";
            }
            // Joins with single spaces, so ("a", "b") gives "a b".
            return TextUtils.join(" ", array);
        }

        /**
         * 取url中的参数值，没有则返回空字符串
         */
        public static String getParamByUrl(String url, String key) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
                return "";
            }
            int index = url.indexOf('?');
            if (index < 0) {
                return "";
            }
            // Parameters are split on both & and #, so text after a fragment marker is searched
            // too. For "p?a=1&b=x%20y#c=3", key b returns "x y" and key c returns "3".
            String[] params = url.substring(index + 1).split("[&#]");
            for (String param : params) {
                int eq = param.indexOf('=');
                // eq > 0 skips pieces with no name or no = sign. The first matching key wins, and
                // later duplicates are ignored.
                if (eq > 0 && key.equals(param.substring(0, eq))) {
                    return Uri.decode(param.substring(eq + 1));
                }
            }
            return "";
        }
    }

    public static class QrUitl {
        /**
         * 扫码结果去掉首尾空白，后续由调用方按sn或url解析
         */
        public static String getSn(String result) {
            // Null becomes an empty string, so callers never receive null.
            return result == null ? "" : result.trim();
        }
    }

    public static class Date {
        public static String getYmd(long time) {
            return format("yyyy-MM-dd", time);
        }

        public static String getYmdhms(long time) {
            return format("yyyy-MM-dd HH:mm:ss", time);
        }

        // 用于文件名
        public static String getYmdhms2(long time) {
            return format("yyyyMMddHHmmss", time);
        }

        public static String getYmdhmsS(long time) {
            return format("yyyy-MM-dd HH:mm:ss.SSS", time);
        }

        /**
         * 秒倒计时，在主线程依次发出剩余秒数 seconds ... 0，然后结束
         */
        public static Observable<Integer> countDownSecond(int seconds) {
            // interval starts at 0 and take(seconds + 1) stops after the last tick, so
            // countDownSecond(3) emits 3, 2, 1 and 0 at 0, 1, 2 and 3 seconds.
            return Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(seconds + 1)
                    .map(aLong -> seconds - aLong.intValue())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        private static String format(String pattern, long time) {
            // A new formatter per call means SimpleDateFormat, which is not thread-safe, is never
            // shared. The device's default time zone and locale apply.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(time));
        }
    }

    public static class Permission {
        /**
         * 所有权限都已授予才返回true
         */
        public static boolean hasPermission(Context context, String... permissions) {
            // With no permissions passed, the loop does not run and the result is true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 跳转到应用详情页设置权限
         */
        public static void openAppPermissionSetting(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * 跳转到“所有文件访问权限”设置页（Android 11及以上）
         */
        public static void openManageAllFileAccessPermissionSetting(Activity activity, int requestCode) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // The outcome returns to the activity's onActivityResult with this requestCode, where
            // the caller must check the permission again.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class Package {
        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package yields an empty string rather than null.
                return "";
            }
        }

        /**
         * 当前栈顶Activity，取不到返回null
         */
        public static ComponentName getTopActivityComponentName(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            // Only the first running task is requested, and its topActivity is returned.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            return tasks.get(0).topActivity;
        }
    }

    public static class File {
        /**
         * 保存H5传来的字符到文件中，{fileName, data}，成功回调文件路径
         */
        public static void saveToFile(Context context, JSONObject json, Map<WebInvokeNative.ACTION, JSONObject> actionMap, CallbackContext callbackContext) {
            // getName strips any directories from fileName, so "a/b/log.txt" is saved as log.txt
            // directly inside the File folder of the app's external files storage.
            java.io.File file = new java.io.File(context.getExternalFilesDir("File"), new java.io.File(json.optString("fileName")).getName());
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates an existing file, so saving under the same name again
                // replaces the earlier contents.
                fos = new FileOutputStream(file);
                fos.write(json.optString("data").getBytes("UTF-8"));
                // The callback receives the absolute path on success, and the exception message
                // from the catch block on failure.
                callbackContext.success(file.getAbsolutePath());
            } catch (IOException e) {
                HmLogUtil.e(TAG, "saveToFile error：" + e);
                callbackContext.error(e.getMessage());
            } finally {
                // The stream is closed on every path. A failure while closing is ignored and does
                // not change the callback already sent.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
