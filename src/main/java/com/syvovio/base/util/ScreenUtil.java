/*
 * Reads the physical display size, converts dp to px and sets a window's width. A fresh
 * DisplayMetrics is filled on every call, so the sizes follow the current rotation.
 */
package com.syvovio.base.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtil {

    /**
     * 屏幕真实宽度（包含导航栏），单位px；横竖屏切换、折叠屏展开后重新获取即为新的宽度
     */
    public static int getRealScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕真实高度（包含状态栏、导航栏），单位px
     */
    public static int getRealScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // plus 0.5 is 14.25, which gives 14.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置窗口宽度，单位px
     */
    public static void setWindowWidth(Window window, int width) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        // The new width takes effect only once the changed attributes are set back on the window.
        window.setAttributes(lp);
    }
}
