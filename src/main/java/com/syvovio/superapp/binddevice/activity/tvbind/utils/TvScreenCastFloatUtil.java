/*
 * Shows a floating control over whichever activity is on screen during touch casting.
 * startFloatCasting turns on the casting flag, places the view near the right edge at mid-height,
 * and shows it on the current activity. It also increments the persisted cast count and may show
 * an accessibility prompt. Activities call showFloatView and pauseFloatView as they appear and
 * leave, and mFloatViewMaps tracks which activity holds which view. Dragging any view updates the
 * shared mX and mY, so the next activity shows the control where the user left it. hideFloatView
 * removes every view and clears the casting flag.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvovio.base.util.ScreenUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.activity.tvbind.TvCastingFloatView;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.view.AccessibilityDialog;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.SpUtil;
import com.hm.logutil.HmLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 触摸投屏场景下的悬浮球操作管理工具类
 */
public class TvScreenCastFloatUtil {

    private static final String TAG = "TvScreenCastFloatUtil";
    // 保存悬浮view与相应的activity实例的关联关系，在UI变化时进行对应的add或者remove操作
    private final Map<Activity, View> mFloatViewMaps = new HashMap<>();

    // 标记是否处于投屏工作状态，Activity的onResume或者onStop都可能出现调整悬浮球的时机
    // 如果调整时处于未工作状态不能调整
    private boolean mIsCasting;
    /**
     * Only stored and returned by the lock setter and getter; nothing else here reads it.
     */
    private boolean mTvScreenLock;
    // 记录悬浮球显示的位置
    private int mX;
    private int mY;
    /**
     * One params object is reused for every added view; its margins are overwritten from mX and mY
     * before each add.
     */
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Counts the cast starts that found a current activity; loaded at construction and saved after
     * each increment.
     */
    private int mHistoryCastCount;

    /**
     * 私有构造函数，防止外部实例化
     */
    private TvScreenCastFloatUtil() {
        Context context = SuperApplictacion.get();
        // Reads the same key that startFloatCasting writes, defaulting to 0 on first use.
        mHistoryCastCount = SpUtil.getInstance(context).getInt("sp_key_tv_screen_cast_count", 0);
    }

    /**
     * 全局获取唯一操作对象入口
     */
    public static TvScreenCastFloatUtil getInstance() {
        // The holder class is initialised on the first call, which gives lazy creation that the
        // JVM makes thread-safe.
        return TvScreenCastFloatUtilHolder.INSTANCE;
    }

    /**
     * 当前是否处于触摸投屏工作状态
     */
    public boolean isCasting() {
        return mIsCasting;
    }

    /**
     * 操作投屏锁定状态
     */
    public void setTVScreenLock(boolean screenLock){
        mTvScreenLock = screenLock;
    }

    /**
     * 投屏遥控器锁定状态
     */
    public boolean isTvScreenLock(){
        return mTvScreenLock;
    }

    /**
     * 开始触摸投屏
     */
    public void startFloatCasting() {
        HmLogUtil.d(TAG, "startFloatCasting");
        // The flag is set before the activity check, so with no current activity casting is still
        // active, but no view is shown and nothing is counted.
        mIsCasting = true;

        /**
         * 默认展示当前屏幕的中间位置
         * 屏幕最右侧 - 悬浮View的宽度
         * 屏幕半径 - 悬浮View的高度
         */
        Activity activity = ActivityUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }
        int screenWidth = ScreenUtil.getRealScreenWidth(activity);
        int screenHeight = ScreenUtil.getRealScreenHeight(activity);
        // For example, a 1080 × 2400 screen gives mX = 1080 − 200 = 880 and mY = 1200 − 200 =
        // 1000.
        mX = screenWidth - 200;
        mY = screenHeight / 2 - 200;
        showFloatView(activity);

        // The count rises once per start and is saved immediately, so it survives restarts.
        mHistoryCastCount = mHistoryCastCount+1;
        ContentValues values = new ContentValues();
        values.put("sp_key_tv_screen_cast_count", mHistoryCastCount);
        SpUtil.getInstance(activity).putValues(values);
        HmLogUtil.d(TAG,"投屏成功检查有没有无障碍权限 checkAccessibility="+PhoneDeviceUtil.checkAccessibility(activity),"投屏次数 mHistoryCastCount："  + mHistoryCastCount);
        // 累计第3、10、20次投屏没有无障碍服务时弹出提示
        if (!PhoneDeviceUtil.checkAccessibility(activity)) {
            // The prompt appears only on exactly the 3rd, 10th and 20th start, and only while
            // accessibility is not enabled.
            if (mHistoryCastCount == 3 || mHistoryCastCount == 10 || mHistoryCastCount == 20) {
                AccessibilityDialog.show(activity);
            }
        }
    }

    /**
     * 创建一个触摸投屏悬浮View信息
     * 设置移动回调，记录最后停留的位置，供其他界面进行悬浮显示使用
     */
    private TvCastingFloatView createFloatCastingView(Activity activity) {
        TvCastingFloatView floatView = new TvCastingFloatView(activity);
        // Each drag writes the shared position, so views created later for other activities start
        // at the last drag position.
        floatView.setOnFloatViewPositionChangeListener((x, y) -> {
            mX = x;
            mY = y;
        });

        return floatView;
    }

    /**
     * 对指定Activity进行悬浮球展示
     *
     * @param activity 目标实例
     */
    public void showFloatView(Activity activity) {
        // Does nothing while not casting or when this activity already has a view, which prevents
        // duplicates.
        if (mIsCasting && !mFloatViewMaps.containsKey(activity)) {
            TvCastingFloatView floatView = createFloatCastingView(activity);
            // The view is added to the content frame, where leftMargin and topMargin place it at
            // the remembered position.
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            params.leftMargin = mX;
            params.topMargin = mY;
            viewGroup.addView(floatView, params);
            // 记录一下是那个activity上可以显示，在TvScreenCastFloatUtil UI变化时对View进行添加或者移除
            // 在 TvScreenCastFloatUtil 的show或者hide中添加和删除目标节点View
            mFloatViewMaps.put(activity, floatView);
        }
    }

    /**
     * 暂停Activity悬浮球展示
     *
     * @param activity 目标实例
     */
    public void pauseFloatView(Activity activity) {
        // Only acts while casting; an activity with no recorded view is ignored.
        if (mIsCasting && mFloatViewMaps.containsKey(activity)) {
            // 在缓存通道中移除对应的view，用户立刻被移除展示
            View floatView = mFloatViewMaps.get(activity);
            ViewGroup view = activity.findViewById(android.R.id.content);
            view.removeView(floatView);
            mFloatViewMaps.remove(activity);
        }
    }

    /**
     * 停止触摸投屏，所有活跃的Activity实例中全部悬浮球取消
     */
    public void hideFloatView() {
        HmLogUtil.d(TAG, "hideFloatView");
        if (!mFloatViewMaps.isEmpty()) {
            Set<Activity> activities = mFloatViewMaps.keySet();
            // Removes the view from each activity's content frame; the map is cleared after the
            // loop, not during it.
            for (Activity activity : activities) {
                View floatView = mFloatViewMaps.get(activity);
                ViewGroup view = activity.findViewById(android.R.id.content);
                view.removeView(floatView);
            }
        }
        // Cleared last, so later showFloatView calls add nothing until the next startFloatCasting.
        mIsCasting = false;
        mFloatViewMaps.clear();
    }


    private static class TvScreenCastFloatUtilHolder {
        private static final TvScreenCastFloatUtil INSTANCE = new TvScreenCastFloatUtil();
    }
}
