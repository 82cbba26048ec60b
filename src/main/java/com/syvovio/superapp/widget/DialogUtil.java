/*
 * Static helpers that build and show the app's dialogs. The download dialog is kept in a static
 * field so later calls can update its progress or dismiss it, and the input dialog is kept in a
 * public static field so other code can reach it. The other dialogs are created on each call,
 * shown at once and not retained.
 */
package com.syvovio.superapp.widget;

import android.content.Context;

import com.syvovio.superapp.binddevice.view.AutoFindDevDetailDialog;
import com.syvovio.superapp.binddevice.view.CommonTipsDialog;
import com.syvovio.superapp.binddevice.view.ConfirmDialog;
import com.syvovio.superapp.binddevice.view.InputDialog;
import com.syvovio.superapp.binddevice.view.UpdateTipsDialog;
import com.syvovio.superapp.upgrade.DownloadDialog;
import com.pelmevia.device.DeviceInfo;

public class DialogUtil {
    /**
     * The one tracked download dialog, or null when none is tracked.
     */
    private static DownloadDialog dd;
    public static InputDialog inputDialog;

    /**
     * 显示--升级-下载对话框
     *
     * @param context  上下文
     */
    public static void showDownloadingDialog(Context context, boolean isUpData, DownloadDialog.OnStopListener onStopListener) {
        // Acts as a toggle: if a download dialog is already showing, the call dismisses it instead
        // of opening another, and the field keeps the dismissed instance. Because that instance is
        // no longer showing, the next call creates a new one. Any exception from dismiss is
        // swallowed.
        if (dd != null && dd.isShowing()) {
            try {
                dd.dismiss();
            } catch (Exception e) {
            }
        } else {
            dd = new DownloadDialog(context, isUpData, onStopListener);
            // Not cancelable, so the back key and outside touches do not close it; only
            // dismissDownloadingDialog or the toggle above do.
            dd.setCancelable(false);
            dd.show();
        }
    }

    /**
     * 取消--升级-下载对话框
     */
    public static void dismissDownloadingDialog() {
        // Only acts while a dialog is showing. The finally block drops the reference even if
        // dismiss throws, so the next show builds a new dialog. When no dialog is showing, the
        // field is left as it is.
        if (dd != null && dd.isShowing()) {
            try {
                dd.dismiss();
                dd.setCancelable(false);
            } catch (Exception e) {
            } finally {
                dd = null;
            }
        }
    }

    /**
     * 更新--升级-下载对话框--进度
     *
     * @param progress 下载进度
     * @param version  版本
     */
    public static void updateDownloadingDialog(int progress, String version, String description) {
        // Progress updates are ignored when no download dialog is showing.
        if (dd != null && dd.isShowing()) {
            dd.updateProgress(progress, version, description);
        }
    }

    public static void showInputDialog(Context context,
                                       String title, String hint, String content, String subText, InputDialog.ConfirmDialogListener listener) {
        // Each call replaces the stored reference. Any earlier input dialog is not dismissed here.
        inputDialog = new InputDialog(context, title, hint, content, subText, listener);
        inputDialog.show();
    }

    /**
     * 显示通用对话提示框
     *
     * @param context     上下文
     * @param title       标题
     * @param content     内容
     */
    public static void showCommonTipsDialog(Context context, String title, String content,
                                            String buttonText, CommonTipsDialog.EnsureCallback callback) {
        new CommonTipsDialog(context, title, content, buttonText, callback).show();
    }

    /**
     * 显示更新提示框
     *
     * @param context     上下文
     * @param title       标题
     * @param content     内容
     */
    public static void showUpdateTipsDialog(Context context, boolean isForcedUpdate, String title,
                                            String version, String fileSize, String content, String remark,
                                            String buttonText, UpdateTipsDialog.EnsureCallback callback) {
        new UpdateTipsDialog(context, isForcedUpdate, title, version, fileSize, content, remark, buttonText, callback).show();
    }

    public static void showCommonDialog(Context context, String title, String content, String btnText, ConfirmDialog.ConfirmClickListener listener) {
        // Uses "取消" as the default cancel label and no cancel listener.
        showCommonDialog(context, title, content, btnText, listener, "取消", null);
    }

    public static void showCommonDialog(Context context, String title, String content,
                                        String btnText, ConfirmDialog.ConfirmClickListener listener,
                                        String cancelText, ConfirmDialog.CancelClickListener cancelListener) {
        new ConfirmDialog.Builder(context)
                .setTitle(title).setContent(content).addConfirmListener(btnText, listener)
                .addCancelListener(cancelText, cancelListener)
                .show();
    }

    /**
     * Builds and shows a new detail dialog for one discovered device on each call.
     */
    public static void showAutoFindDevDetailDialog(Context context, DeviceInfo deviceInfo, int position) {
        new AutoFindDevDetailDialog(context, deviceInfo, position).show();
    }
}
