/*
 * Shows a full-screen, edge-to-edge dialog that hosts a SlideVerifyView and reports the outcome
 * through OnVerifyResultListener. A completed slide reports true and dismisses after 200 ms; the
 * back button in the layout and the system back key both report false. The window width follows
 * the real screen width and is re-applied by a configuration listener, which the overridden
 * setOnDismissListener removes on every dismissal.
 */
package com.syvovio.superapp.login.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;

import org.apache.cordova.R;

public class SlideVerifyDialog extends Dialog {
    private static final String TAG = "SlideVerifyDialog";

    private OnVerifyResultListener mListener;

    /**
     * Keeps the window at the full real screen width after configuration changes; it is registered
     * in init and removed by the dismiss wrapper.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()));

    public SlideVerifyDialog(Context context, OnVerifyResultListener listener) {
        super(context, R.style.AppTheme);
        // init runs before mListener is assigned; this works because the click and verification
        // lambdas read mListener only when they fire.
        init(context);
        mListener = listener;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(com.syvovio.smarthome.R.layout.dialog_slide_verify, null, false);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(view);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing the translucent flags, drawing bar backgrounds with a transparent status
            // bar and setting LAYOUT_FULLSCREEN together let content extend under the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 设置状态栏为深色（亮色背景）
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(true); // 深色图标
            }
        }

        view.findViewById(com.syvovio.smarthome.R.id.btn_back).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.result(false);
            }
            // Reports the result before dismissing, so the listener sees false while the dialog is
            // still attached.
            dismiss();
        });

        SlideVerifyView verifyView = view.findViewById(com.syvovio.smarthome.R.id.slide_verify_view);
        // After success the view has already waited 800 ms before calling back, so the dialog
        // closes about a second after release.
        verifyView.setOnVerificationListener(() -> {
            if (mListener != null) {
                mListener.result(true);
            }
            view.postDelayed(() -> {
                dismiss();
            }, 200);
        });

        ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);

        // 安装销毁回调，在销毁时反注册配置变化监听
        setOnDismissListener(null);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the dialog is cancelable, super cancels it, which dismisses it and runs the
        // unregister wrapper; false is reported in either case.
        super.onBackPressed();
        if (mListener != null) {
            mListener.result(false);
        }
    }

    public interface OnVerifyResultListener {

        void result(boolean success);

    }
}
