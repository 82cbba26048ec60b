/*
 * Shows a bottom-anchored, non-cancelable dialog that confirms leaving the bind flow. Its window
 * styling and config-change width tracking work as in OpenBluetoothWifiFragment. There are two
 * buttons. Next calls onWaitClick and leaves the dialog open. Cancel calls onQuitClick and then
 * dismisses it.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

/**
 * Description : 退出确认弹窗
 */
public class QuitBindFragment extends DialogFragment {

    /**
     * May remain null; then next does nothing and cancel only dismisses.
     */
    private CallBack mCallBack;

    public QuitBindFragment() {
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, while the dialog has no content yet, so the no-title feature
        // request still takes effect.
        setCustomStyle();
        View view = inflater.inflate(R.layout.fragment_quit_bind, null);
        ButterKnife.bind(this, view);
        return view;
    }

    private void setCustomStyle() {
        //1.去掉dialog默认的padding
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps are ignored; only a button or the caller closes it.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();

            // No width is set here; ScreenUtil.setWindowWidth applies it right after the
            // attributes are set.
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            window.setBackgroundDrawable(new ColorDrawable());
            window.setAttributes(wl);
            window.setDimAmount(0.4f);
        }

        //初始化界面
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        // Stays registered until onDismiss, which undoes it.
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    }

    /**
     * Re-applies the screen width on every activity configuration change while the dialog is
     * showing.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> {
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
    };

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
    }

    /**
     * Only delegates to the superclass and adds no behaviour of its own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * No views are bound as fields here, so clickMethod is the only link between the layout and
     * this fragment.
     */
    @OnClick({R.id.bt_next, R.id.bt_cancle})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                if (mCallBack != null) {
                    mCallBack.onWaitClick();
                }
                break;
            case R.id.bt_cancle:
                if (mCallBack != null) {
                    mCallBack.onQuitClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * onWaitClick fires for the next button; onQuitClick fires for cancel just before the dialog
     * dismisses itself.
     */
    public interface CallBack {

        /**
         * 点击bt_next按钮
         */
        void onWaitClick();

        /**
         * 点击bt_cancle按钮，随后关闭弹窗
         */
        void onQuitClick();
    }

}
