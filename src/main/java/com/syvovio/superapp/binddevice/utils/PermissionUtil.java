/*
 * Requests runtime permissions one at a time through RxPermissions and shows an in-app explanation
 * banner while the system dialog is up. requestPermission first checks whether the permission is
 * already granted. If not, it schedules a delayed banner on the main thread, runs the system
 * request, and maps the result to granted, denied or never-ask-again for the callback. A static
 * busy flag, the shared timer and the banner are cleared together in callBackResult, which each
 * outcome goes through, so a new request is accepted only after the previous one has finished,
 * timed out or been reset. PermissionDesc supplies the banner text and the settings-dialog title.
 */
package com.syvovio.superapp.binddevice.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.widget.DialogUtil;
import com.hm.logutil.HmLogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * 系统弹窗显示中（每次只允许弹一个授权框）
     */
    private static boolean mPermissionShowing;

    /**
     * Shared by the 600 ms banner delay and the 30 s banner timeout. It is cancelled before each
     * new schedule, so the timeout replaces the delay once the banner appears.
     */
    private final static TimerUtil mTimerUtil = new TimerUtil();
    private static final String NEARBY_WIFI_DEVICES = "android.permission.NEARBY_WIFI_DEVICES";


    /**
     * Pairs each permission name with the banner text (useDesc) and the title of the
     * go-to-settings dialog; the two storage entries and the two location entries share the same
     * text.
     */
    public enum PermissionDesc{
        NEARBY(NEARBY_WIFI_DEVICES, "在使用过程中，示例应用需要访问附近的设备权限，用于发现附近设备进行配对连接", "“示例应用”需开启附近的设备权限，用于发现、连接附近设备，若不授予该权限，应用的基本功能可能无法正常使用"),
        AUDIO(Manifest.permission.RECORD_AUDIO, "在使用过程中，示例应用需要访问麦克风权限，用于语音通话和语音识别等功能服务","“示例应用”需开启麦克风权限，用于语音通话和语音识别等功能服务"),
        CALL(Manifest.permission.CALL_PHONE, "在使用过程中，示例应用需要访问拨打电话权限，用户才能拨打售后服务电话","“示例应用”需开启拨打电话权限，用户才能拨打售后服务电话"),
        CONTACTS(Manifest.permission.READ_CONTACTS, "在使用过程中，示例应用需要访问读取联系人权限，用户才能选择联系人进行邀请","“示例应用”需开启读取联系人权限，用户才能选择联系人进行邀请"),
        STORAGE1(Manifest.permission.WRITE_EXTERNAL_STORAGE, "在使用过程中，示例应用需要访问存储权限，用于图片/二维码/头像的上传、扫描或者识别以及图片截图或录屏文件的存储", "“示例应用”需访问存储权限，用于图片/二维码/头像的上传、扫描或者识别以及图片截图或录屏文件的存储"),
        STORAGE2(Manifest.permission.READ_EXTERNAL_STORAGE, "在使用过程中，示例应用需要访问存储权限，用于图片/二维码/头像的上传、扫描或者识别以及图片截图或录屏文件的存储", "“示例应用”需访问存储权限，用于图片/二维码/头像的上传、扫描或者识别以及图片截图或录屏文件的存储"),
        CAMERA(Manifest.permission.CAMERA, "在使用过程中，示例应用需访问摄像头权限，用户才能扫描二维码以及拍照上传头像等功能","“示例应用”需开启摄像头权限，用户才能扫描二维码以及拍照上传头像等功能"),
        LOCATION1(Manifest.permission.ACCESS_COARSE_LOCATION,"为了帮您更快地发现智能设备、用蓝牙一键配网，并管理家庭信息，我们需要获取您的位置权限。请放心，我们仅在使用相关功能时临时调用您的位置，操作完成后立即释放，绝不会存储或上传您的行踪信息。您可以完全掌控这个权限，随时在手机【设置】里开启或关闭它。","“示例应用”需开启定位权限，用于发现附近设备、获取WLAN列表、天气服务、涉及地理位置的场景创建和家庭位置选择等功能"),
        LOCATION2(Manifest.permission.ACCESS_FINE_LOCATION,"为了帮您更快地发现智能设备、用蓝牙一键配网，并管理家庭信息，我们需要获取您的位置权限。请放心，我们仅在使用相关功能时临时调用您的位置，操作完成后立即释放，绝不会存储或上传您的行踪信息。您可以完全掌控这个权限，随时在手机【设置】里开启或关闭它。","“示例应用”需开启定位权限，用于发现附近设备、获取WLAN列表、天气服务、涉及地理位置的场景创建和家庭位置选择等功能"),
        ;

        private final String permission;
        private final String useDesc;
        private final String title;

        PermissionDesc(String permission, String useDesc, String title) {
            this.permission = permission;
            this.useDesc = useDesc;
            this.title = title;
        }

        /**
         * Linear scan by permission name; an unknown name falls back to AUDIO, so callers always
         * get non-null text.
         */
        public static PermissionDesc get(String permission){
            for (PermissionDesc permissionDesc : PermissionDesc.values()) {
                if(permissionDesc.permission.equals(permission)) {
                    return permissionDesc;
                }
            }
            return AUDIO;
        }

        /**
         * "STORAGE" maps to the write-storage entry and "LOCATION" to the fine-location entry;
         * unknown codes give null, and a null code throws NullPointerException from the string
         * switch.
         */
        public static PermissionDesc getByCode(String code) {
            switch (code) {
                case "CALL": return CALL;
                case "CONTACTS": return CONTACTS;
                case "STORAGE": return STORAGE1;
                case "CAMERA": return CAMERA;
                case "LOCATION": return LOCATION2;
                case "AUDIO": return AUDIO;
                default:
                    return null;
            }
        }

        public String getPermission() {
            return permission;
        }

        public String getUseDesc() {
            return useDesc;
        }

        public String getTitle() {
            return title;
        }
    }

    public static void checkNearbyPermission(FragmentActivity activity) {
        // Below API level 32 this returns without requesting; otherwise it requests with the
        // settings dialog enabled and no callback.
        if (Build.VERSION.SDK_INT < 32) {
            return;
        }
        requestPermission(activity, NEARBY_WIFI_DEVICES, true, null);
    }

    /**
     * 申请权限
     * @param activity activity 必填
     * @param permissionName 权限名称 必填
     * @param showSettingDialog 是否显示授权弹窗
     * @param permissionCallback 回调 可空
     */
    public static void requestPermission(FragmentActivity activity, final String permissionName, boolean showSettingDialog, final PermissionCallback permissionCallback) {
        HmLogUtil.d(TAG, "requestPermission start", permissionName);
        // A request arriving while another is in progress is dropped, and its callback is never
        // called.
        if (mPermissionShowing) return;
        mPermissionShowing = true;
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // Already granted: callBackResult clears the flag just set and reports granted, with no
        // banner or system dialog.
        if (ContextCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_GRANTED) {
            HmLogUtil.d(TAG, "requestPermission hasGranted " + permissionName);
            callBackResult(permissionCallback, true, false);
            return;
        }
        // The callable runs on the main thread and only schedules the banner; emitting
        // permissionName then starts the system request through flatMap.
        Observable.fromCallable(() -> {
            try {
                // 每次申请权限显示提示窗口（如果提示窗口在600ms内关闭，不显示）
                mTimerUtil.cancel();
                // If the request finishes within 600 ms, callBackResult cancels this task and the
                // banner never appears. If the activity is finishing when it fires, state is reset
                // with no callback, and after a reset the flag check skips the banner.
                mTimerUtil.timer(600, aLong -> {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        callBackResult(null, false, false);
                    } else if (mPermissionShowing) {
                        PermissionWindowUtil.show(activity, PermissionDesc.get(permissionName).getUseDesc());
                    }
                });
            } catch (Exception e) {
                HmLogUtil.e(TAG, "Error while showing permission window " + e);
                callBackResult(null, false, false);
                // Rethrowing routes the failure to the error handler below, which calls
                // callBackResult again, this time with the caller's callback.
                throw e;
            }
            return permissionName;
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(rxPermissions::requestEachCombined)
                .subscribe(permission -> {
                    HmLogUtil.d(TAG, "requestPermission result " + permission);
                    if (permission.granted) {
                        callBackResult(permissionCallback, true, false);
                    } else {
                        // Denied while the system would still show a rationale counts as an
                        // ordinary denial, not never-ask-again.
                        if (permission.shouldShowRequestPermissionRationale) {
                            callBackResult(permissionCallback, false, false);
                        } else {
                            // Denied with no rationale is treated as never-ask-again. The callback
                            // runs first, and the settings dialog appears only when
                            // showSettingDialog is true.
                            callBackResult(permissionCallback, false, true);
                            // 跳转至设置里去授予权限
                            if(showSettingDialog) {
                                DialogUtil.showCommonDialog(activity,
                                        PermissionDesc.get(permissionName).getTitle(), null,
                                        activity.getString(R.string.goto_auth),
                                        () -> Kits.Permission.openAppPermissionSetting(activity));
                            }
                        }
                    }
                }, error -> {
                    HmLogUtil.e(TAG, "permission request error " + error);
                    callBackResult(permissionCallback, false, false);
                });
    }

    public static void requestPermission(FragmentActivity activity, final String permissionName, final PermissionCallback permissionCallback) {
        // Overload that never shows the go-to-settings dialog.
        requestPermission(activity, permissionName, false, permissionCallback);
    }

    /**
     * Releases the busy flag, timer and banner without notifying any caller, so the next request
     * is accepted.
     */
    public static void resetPermissionShowing() {
        callBackResult(null, false, false);
    }

    /**
     * Clearing the flag and cancelling the timer first stops a pending banner or timeout from
     * firing after the result. The callback runs last, so it can start a new request.
     */
    private static void callBackResult(PermissionCallback permissionCallback, boolean granted, boolean neverAskAgain) {
        mPermissionShowing = false;
        mTimerUtil.cancel();
        PermissionWindowUtil.dismiss();
        if (permissionCallback != null) {
            permissionCallback.onResult(granted, neverAskAgain);
        }
    }

    public interface PermissionCallback {
        /**
         * 授权结果回调
         * @param granted 是否已授权
         * @param neverAskAgain 是否勾选了不再请求授权
         */
        void onResult(boolean granted, boolean neverAskAgain);
    }

    /**
     * Holds at most one banner view in static fields; show adds it through the context's window
     * manager and dismiss removes it through that same manager.
     */
    private static class PermissionWindowUtil {
        private static View mPermissionDescView;
        private static WindowManager mWindowManager;

        public static boolean isPermissionViewShowing() {
            return mPermissionDescView != null;
        }

        public static void show(Context context, String permissionDesc) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            mPermissionDescView = LayoutInflater.from(context).inflate(R.layout.permission_desc_view, null);
            TextView mTvDesc = mPermissionDescView.findViewById(R.id.tv_desc);
            mTvDesc.setText(permissionDesc);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.TRANSPARENT;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // 宽度铺满屏幕
            params.width = ScreenUtil.getRealScreenWidth(context);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Pins the full-width banner to the top of the window.
            params.gravity = Gravity.TOP;

            mWindowManager.addView(mPermissionDescView, params);

            // 超时后自动关闭提示窗口
            mTimerUtil.cancel();
            mTimerUtil.timer(30000, aLong -> {
                HmLogUtil.d(TAG, "permission window timeout");
                callBackResult(null, false, false);
            });
        }

        public static void dismiss() {
            // No-op when nothing is shown, which lets callBackResult call it on every path.
            if (mPermissionDescView != null) {
                mWindowManager.removeView(mPermissionDescView);
                mWindowManager = null;
                mPermissionDescView = null;
            }
        }
    }
}
