/*
 * Dialog with a text field, a clear button, and cancel and confirm buttons; confirm passes the
 * trimmed, validated input to ConfirmDialogListener. Title, hint and button labels replace the
 * layout defaults only when non-empty. The window is 85% of the real screen width, set in onCreate
 * and re-applied on configuration changes by a listener that the dismiss wrapper unregisters.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.Validator;

public class InputDialog extends Dialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.clear_content)
    ImageView clearContent;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    private final String mTitle;
    private final String mContent;
    private final String LeftText;
    private final String RightText;
    /**
     * May be null; then confirm still validates the input but neither reports it nor closes the
     * dialog.
     */
    private final InputDialog.ConfirmDialogListener mConfirmDialogListener;
    private final Context mContext;
    /**
     * Example: a real width of 1080 px gives (int) 918.0 = 918 px.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    public InputDialog(Context context, String title, String content, String leftText, String rightText, InputDialog.ConfirmDialogListener confirmDialogListener) {
        super(context);
        mContext = context;
        mTitle = title;
        mContent = content;
        LeftText = leftText;
        RightText = rightText;
        mConfirmDialogListener = confirmDialogListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ButterKnife.bind(this);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            // content becomes only the hint, not prefilled text, so confirm sees just what the
            // user typed.
            etContent.setHint(mContent);
        }
        if (!TextUtils.isEmpty(LeftText)) {
            tvCancel.setText(LeftText);
        }
        if (!TextUtils.isEmpty(RightText)) {
            tvConfirm.setText(RightText);
        }
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text and hides again when it
                // empties, including after the clear button sets empty text.
                if (s.length() > 0) {
                    clearContent.setVisibility(View.VISIBLE);
                } else {
                    clearContent.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show, with the area
            // behind dimmed at 0.4.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.4f;
            window.setAttributes(wlp);
        }
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Installs the wrapper that unregisters the config listener on dismiss, so this runs even
        // when no caller sets a listener; a listener set before show is kept.
        setOnDismissListener(mDismissListener);
    }

    /**
     * The last listener passed in, kept so onCreate can install it again inside the wrapper; null
     * until a caller sets one.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        // Each call replaces the wrapper, and unregistering the width listener always runs before
        // the caller's listener.
        super.setOnDismissListener(dialog -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public interface ConfirmDialogListener {
        void confirm(String content);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm, R.id.clear_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Trimming first makes whitespace-only input count as empty and hands the caller
                // trimmed text, for example "  Hall " becomes "Hall".
                String trim = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.show("输入框内容不能为空");
                    return;
                }
                // Non-empty text must also pass Validator.isLegalCharacter; otherwise a toast is
                // shown and the dialog stays open for editing.
                if (!Validator.isLegalCharacter(trim)) {
                    ToastUtils.show("有非法字符，请重新输入！");
                    return;
                }
                if (mConfirmDialogListener != null) {
                    mConfirmDialogListener.confirm(trim);
                    // The dialog closes only after the listener has received the input.
                    dismiss();
                }
                break;
            case R.id.clear_content:
                // Emptying the field fires the text watcher, which hides the clear button.
                etContent.setText("");
                break;
        }

    }
}
