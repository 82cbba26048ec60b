/*
 * Shows an update prompt with a title, an optional version line, an optional hint and an HTML
 * description, then reports the user's choice through EnsureCallback. The constructor only stores
 * the texts. onCreate builds the view, binds the fields through ButterKnife, and picks one of two
 * button rows depending on whether versionHint is empty. The window width is the real screen width
 * minus 64dp. A listener registered with ActivityConfigChangeManager in onCreate recomputes that
 * width, and the dismiss wrapper installed by setOnDismissListener unregisters it.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;

public class UpdateTipsDialog extends Dialog {

    @BindView(R.id.tv_update_title)
    TextView tv_update_title;

    @BindView(R.id.tv_update_version)
    TextView tv_update_version;

    @BindView(R.id.tv_update_must_tip)
    TextView tv_update_must_tip;

    @BindView(R.id.tv_update_desc)
    TextView tv_update_desc;

    @BindView(R.id.ll_must_update_action)
    LinearLayout ll_must_update_action;

    @BindView(R.id.ll_general_update_action)
    LinearLayout ll_general_update_action;

    @BindView(R.id.bt_exit_app)
    TextView bt_exit_app;

    @BindView(R.id.bt_update_now)
    TextView bt_update_now;

    @BindView(R.id.bt_update)
    TextView bt_update;

    @BindView(R.id.bt_next)
    TextView bt_next;

    String versionTitle;

    String versionName;

    String versionHint;

    String versionIntroduce;

    String cancelBtn;

    String ensureBtn;

    EnsureCallback mCallback;

    /**
     * Holds the caller's dismiss listener so onCreate can reinstall it inside the unregistering
     * wrapper.
     */
    private OnDismissListener mDismissListener;

    /**
     * Reapplies the width formula from onCreate on configuration changes; for example, a screen
     * 1080px wide at density 3 gives 1080 - 192 = 888px.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()) - Kits.Dimens.dpToPxInt(getContext(), 64f));

    public UpdateTipsDialog(@NonNull Context context, boolean cancelable, String versionTitle,
                            String versionName, String versionHint, String versionIntroduce, String cancelBtn,
                            String ensureBtn, EnsureCallback callback) {
        super(context, R.style.Translucent_NoTitle);
        this.versionTitle = versionTitle;
        this.versionName = versionName;
        this.versionHint = versionHint;
        this.versionIntroduce = versionIntroduce;
        this.cancelBtn = cancelBtn;
        this.ensureBtn = ensureBtn;
        this.mCallback = callback;
        // This governs only back-key cancel, because onCreate turns off cancelling on touches
        // outside the dialog.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Window features must be requested before setContentView, and the Android framework
        // enforces this with an exception.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_tips);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        // Binding has to follow setContentView, because the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);

        tv_update_title.setText(versionTitle);
        tv_update_version.setText(versionName);
        tv_update_version.setVisibility(TextUtils.isEmpty(versionName) ? View.GONE : View.VISIBLE);
        tv_update_must_tip.setText(versionHint);
        // INVISIBLE rather than GONE keeps the hint's space in the layout when there is no hint.
        tv_update_must_tip.setVisibility(TextUtils.isEmpty(versionHint) ? View.INVISIBLE : View.VISIBLE);
        Spanned text = Html.fromHtml(versionIntroduce);
        tv_update_desc.setText(text);
        tv_update_desc.setMovementMethod(LinkMovementMethod.getInstance());
        tv_update_desc.setVisibility(TextUtils.isEmpty(versionIntroduce) ? View.GONE : View.VISIBLE);

        // TextUtils.isEmpty treats null and an empty hint alike and selects the general row, where
        // bt_next cancels and bt_update ensures; any other hint selects the mandatory row, where
        // bt_exit_app cancels and bt_update_now ensures.
        if(TextUtils.isEmpty(versionHint)){
            //为空则为普通升级
            ll_general_update_action.setVisibility(View.VISIBLE);
            ll_must_update_action.setVisibility(View.GONE);
            bt_next.setText(cancelBtn);
            bt_update.setText(ensureBtn);
        } else {
            ll_general_update_action.setVisibility(View.GONE);
            ll_must_update_action.setVisibility(View.VISIBLE);
            bt_exit_app.setText(cancelBtn);
            bt_update_now.setText(ensureBtn);
        }

        // All four buttons get listeners, but only the two in the visible row can be tapped; each
        // one dismisses first and then calls the callback if there is one.
        bt_exit_app.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.cancel();
            }
        });

        bt_update_now.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.ensure();
            }
        });

        bt_next.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.cancel();
            }
        });

        bt_update.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.ensure();
            }
        });

        ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()) - Kits.Dimens.dpToPxInt(getContext(), 64f));
        // This registration stays in place until the dialog is dismissed and the wrapper removes
        // it.
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Re-wraps the stored listener, which may be null, so dismissal always unregisters the
        // width listener.
        setOnDismissListener(mDismissListener);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        mDismissListener = listener;
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public interface EnsureCallback {
        void ensure();
        void cancel();
    }
}
