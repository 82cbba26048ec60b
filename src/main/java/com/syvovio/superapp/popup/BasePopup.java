/*
 * Base for the app's bottom sheets. Each subclass supplies a layout id, which is inflated as the
 * content and opened fully expanded with dragging disabled. The window is stretched to the real
 * screen width on start and again whenever the activity configuration changes. That change
 * listener is registered in the constructor and unregistered on every dismissal.
 */
package com.syvovio.superapp.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BasePopup extends BottomSheetDialog {
    private static final String TAG = "BasePopup";

    public Context context;
    private final View rootView;

    public abstract int getLayoutViewId();

    public BasePopup(Context context) {
        this(context, R.style.BottomSheetDialogTheme);
    }

    public BasePopup(Context context, int theme) {
        super(context, theme);
        this.context = context;

        // getLayoutViewId is called from this constructor before subclass fields are initialised,
        // so it must return a constant and not depend on subclass state.
        rootView = LayoutInflater.from(context).inflate(getLayoutViewId(), null);
        setContentView(rootView);
        // The sheet's parent container only exists after setContentView, so the behavior is
        // fetched here.
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) rootView.getParent());
        mDialogBehavior.setDraggable(false);
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Registered once per instance; the dismiss wrapper below removes it.
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);

        // Installs the unregistering wrapper even when callers never set their own dismiss
        // listener.
        setOnDismissListener(null);

        if (getWindow() != null) {
            getWindow().setDimAmount(0.4f);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(context));
    }

    /**
     * 隐藏后统一取消屏幕尺寸变化的监听，再回调外层监听
     *
     * @param listener 外层监听
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Wraps the caller's listener so the configuration listener is always removed first; a
        // null listener still gets the unregister step.
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) listener.onDismiss(dialog);
        });
    }

    public View getContentView() {
        return rootView;
    }

    // 屏幕尺寸变化的监听
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(BasePopup.this.context));
}
