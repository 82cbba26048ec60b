/*
 * Keeps one vertical LinearLayout as an overlay window attached through an activity's
 * WindowManager at the top of the screen, and places caller views inside it. addView attaches the
 * container on first use. Because mActivity stays set once assigned, every addView after the first
 * calls clearWindowMsg first, so the container holds only the newest view. clearWindowMsg removes
 * the views, detaches the container and builds new layout params and a new container, so the next
 * addView attaches from scratch. removeView takes out a single view. The instance is a lazily
 * created singleton.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.AppUtil;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;
import java.util.List;

public class WindowUtils {

    private static final String TAG = "WindowUtils";
    private static WindowUtils mInstance;
    LinearLayout mLLayout;
    WindowManager wManager;
    WindowManager.LayoutParams wmParams;
    Activity mActivity;
    List<View> mViews = new ArrayList<>();

    private WindowUtils() {
        initParams();
    }

    void initParams() {
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = -2;
        wmParams.flags = 134218792;
        wmParams.gravity = Gravity.TOP;
        // Moves the overlay down by the status bar height so it sits just below it.
        wmParams.y = AppUtil.getStatusBarHeight(SuperApplictacion.get());
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;

        mLLayout = new LinearLayout(SuperApplictacion.get());
        mLLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public synchronized static WindowUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WindowUtils();
        }
        return mInstance;
    }

    public void addView(Activity activity, View view) {
        try {
            if (mActivity != null) {
                clearWindowMsg();
            }
            // wManager is non-null exactly while the container is attached, so the container is
            // added to the window once per clear cycle.
            if (wManager == null) {
                wManager = activity.getWindowManager();
                wManager.addView(mLLayout, wmParams);
            }
            mActivity = activity;
            // mViews mirrors the container's children so clearWindowMsg can remove them.
            mViews.add(view);
            mLLayout.addView(view);
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "addView");
        }
    }

    public void removeView(View view) {
        try {
            if (wManager != null) {
                mViews.remove(view);
                mLLayout.removeView(view);
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "removeView");
        }
    }

    public void clearWindowMsg() {
        try {
            if (wManager != null) {
                for (View view :
                        mViews) {
                    mLLayout.removeView(view);
                }
                mViews.clear();
                // The finally block resets wManager and rebuilds the params and container even if
                // detaching throws, so the next addView attaches again.
                try {
                    wManager.removeView(mLLayout);
                } finally {
                    wManager = null;
                    initParams();
                }
            }
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "clearWindowMsg");
        }
    }

}
