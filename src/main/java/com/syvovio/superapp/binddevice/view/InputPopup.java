/*
 * Shows a popup with a title, a text field and cancel and confirm buttons. Cancel only dismisses,
 * while confirm hands the current text to an OnConfirmListener and leaves closing to that
 * listener. Views are looked up in the constructor, so the setters work right after construction.
 * Builder stores values and applies them to a popup it creates up front.
 */
package com.syvovio.superapp.binddevice.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.popup.BasePopup;

/**
 * desc   : 底部输入弹窗，确定时把输入内容交给监听，由调用方决定是否关闭
 */
public class InputPopup extends BasePopup {
    private TextView tvTitle;
    private EditText etInput;
    private TextView tvConfirm;

    public InputPopup(Context context) {
        super(context);
        initView(getContentView());
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_input;
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        etInput = view.findViewById(R.id.et_input);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        // The field takes focus and the soft keyboard state is set to visible so typing can start
        // at once. getWindow() may return null here, so the mode is only set when a window exists.
        etInput.requestFocus();
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static class Builder {

        /**
         * Created in the Builder constructor, so every build() returns this same popup and
         * reapplies the stored values to it.
         */
        private final InputPopup inputPopup;
        private String title;
        private int confirmColor;
        private OnConfirmListener listener;

        public Builder(Context context) {
            inputPopup = new InputPopup(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public InputPopup build() {
            // title is applied even when it was never set, so a build without setTitle shows an
            // empty title instead of the layout's text.
            inputPopup.setTitle(title);
            // 未设置时保留布局中的颜色
            if (confirmColor != 0) {
                inputPopup.setConfirmColor(confirmColor);
            }
            if (listener != null) {
                inputPopup.setOnConfirmListener(listener);
            }
            return inputPopup;
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setConfirmColor(int confirmColor) {
        tvConfirm.setBackgroundTintList(ColorStateList.valueOf(confirmColor));
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        // The text is read when confirm is tapped, not when the listener is set.
        tvConfirm.setOnClickListener(v -> listener.onConfirm(etInput.getText().toString()));
    }

    public interface OnConfirmListener {
        void onConfirm(String text);
    }
}
