/*
 * A full-screen, non-cancelable dialog that shows an inflated LoadingView on a transparent window
 * drawn under the status bar. The constructor registers a config-change listener that reapplies
 * the window width. The overridden setOnDismissListener wraps every listener, so dismissing the
 * dialog unregisters that config listener. The view's back button dismisses the dialog and
 * finishes the owning activity.
 */
package com.syvovio.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.syvovio.base.R;
import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;

/**
 * @desc: 默认主题的loading dialog
 * 点击返回图标时关闭dialog并结束activity
 */
public class LoadingDialog extends Dialog {
    LoadingView rootView;
    /**
     * On each activity config change, such as a rotation, reads the real screen width and applies
     * it to the window.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()));

    public LoadingDialog(Activity activity) {
        super(activity,R.style.AppTheme);
        // The back key and outside touches do not close the dialog; only the back button listener
        // below or a dismiss call does.
        setCancelable(false);
        // The layout's root must be a LoadingView, or this cast throws.
        rootView = (LoadingView) LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null, false);
        setContentView(rootView);

        Window window = getWindow();
        if(window !=null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Clearing the translucent flags and enabling system bar backgrounds lets the
            // transparent status bar color take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // 获取window对应的WindowInsetsController（可能为空）
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);
            if (insetsController != null) {
                // Asks for dark status bar icons, which suit a light background behind them.
                insetsController.setAppearanceLightStatusBars(true);
            }
        }

        // dialog添加横竖屏监听来处理宽度
        ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // 在dismiss时注销横竖屏监听
        setOnDismissListener(null);

        rootView.setOnBackClickListener(view -> {
            // Dismissing first runs the unregister step before the activity finishes.
            dismiss();
            activity.finish();
        });

    }

    /**
     * dismiss时注销横竖屏监听，避免内存泄漏
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Any listener passed in is chained after the unregister step; a later call replaces the
        // wrapper with a new one that also unregisters.
        super.setOnDismissListener(dialogInterface -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if(onDismissListener!=null)
                onDismissListener.onDismiss(dialogInterface);
        });
    }

    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setText(String msg) {
        rootView.setText(msg);
    }
}
