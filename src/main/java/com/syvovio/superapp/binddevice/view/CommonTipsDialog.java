/*
 * Shows a tips dialog with an optional title, message and TV image, plus one button that dismisses
 * it and then runs EnsureCallback. onCreate inflates the layout, binds views with ButterKnife,
 * sizes the window to 85% of the real screen width, and registers a config-change listener that
 * reapplies that width. The overridden setOnDismissListener wraps any caller listener so a
 * dismissal also unregisters that config listener.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

/**
 * desc   : 通用提示Dialog
 */
public class CommonTipsDialog extends Dialog {

    /**
     * Injected by ButterKnife.bind in onCreate, so these are null until the dialog has been
     * created.
     */
    @BindView(R.id.iv_tips)
    ImageView ivTips;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.tv_btn)
    TextView tvBtn;

    String mTitle;
    String mTips;
    String mBtnStr;
    EnsureCallback mCallback;

    public CommonTipsDialog(@NonNull Context context, String mTitle, String mTips, String mBtnStr, EnsureCallback callback) {
        super(context);
        this.mTitle = mTitle;
        this.mTips = mTips;
        this.mBtnStr = mBtnStr;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, which follows.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_radius16_solid_white);
        setContentView(R.layout.dialog_common_tips);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);
        ButterKnife.bind(this);

        tvTitle.setText(mTitle);
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle)?View.GONE:View.VISIBLE);

        // The image shows only when the title contains the text "电视".
        ivTips.setVisibility((!TextUtils.isEmpty(mTitle) && mTitle.contains("电视"))?View.VISIBLE:View.GONE);
        tvTips.setText(mTips);
        tvTips.setVisibility(TextUtils.isEmpty(mTips)?View.GONE:View.VISIBLE);
        // An empty button string keeps the label defined in the layout.
        if (!TextUtils.isEmpty(mBtnStr)) {
            tvBtn.setText(mBtnStr);
        }
        // The dialog closes before the callback runs.
        tvBtn.setOnClickListener(v -> {
            this.dismiss();
            if (mCallback != null) {
                mCallback.callback();
            }
        });
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Re-installs the wrapper that unregisters the config-change listener, keeping any listener
        // set before show.
        setOnDismissListener(mDismissListener);
    }

    /**
     * Recomputes 85% of the real screen width so the dialog follows rotation or resizing.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    private OnDismissListener mDismissListener;

    /**
     * Stores the listener for onCreate to reinstall and installs a wrapper that unregisters the
     * config listener before calling it; a null listener still gets the unregistering wrapper.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public interface EnsureCallback {
        void callback();
    }
}
