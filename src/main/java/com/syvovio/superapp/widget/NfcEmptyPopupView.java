/*
 * A full-screen, bottom-anchored popup that shows one of six NFC tag states chosen by a status
 * code. The static show keeps at most one instance: it builds one on the first call and reuses it
 * while it exists. The dismiss listener clears that reference, so the next call builds a fresh
 * popup. The private show fills the title, name, description, image and buttons for a status. The
 * confirm button reports action 1 and the detail link reports action 0 to the current listener,
 * and each then dismisses the popup. A release above the content panel also dismisses it.
 */
package com.syvovio.superapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvovio.smarthome.R;

public class NfcEmptyPopupView extends PopupWindow {

    /**
     * Status codes used by the private show; any other value leaves the layout's defaults in
     * place.
     */
    public final static int TYPE_PIRATED        = 0;
    public final static int TYPE_EMPTY_DEVICE   = 1;
    public final static int TYPE_EMPTY_COMMON   = 2;
    public final static int TYPE_FIRST_MAIN     = 3;
    public final static int TYPE_FIRST_OTHER    = 4;
    public final static int TYPE_CONDITION_DEL  = 5;

    /**
     * Shared instance, or null before the first show and after any dismiss.
     */
    private static NfcEmptyPopupView mNfcEmptyPopupView;

    private final TextView mTitleView;
    private final TextView mNameView;
    private final TextView mDescView;
    private final ImageView mNfcPictureView;

    private final TextView mActionName;
    private final TextView mViewDetail;
    private final LinearLayout mActionLayout;

    private OnConfirmClickListener listener;
    private final TextView mCancelView;
    private final TextView mConfirmView;

    public interface OnConfirmClickListener {
        /**
         * Receives 1 from the confirm button and 0 from the view-detail link.
         */
        void onClick(int action);
    }

    public static void show(Activity activity, int status, String name, int actionCount, String actionName, OnConfirmClickListener listener) {
        // Returns quietly for a null or destroyed activity.
        if (null == activity || activity.isDestroyed()) {
            return;
        }
        // Later calls reuse the existing instance and replace its listener with the one given.
        if (mNfcEmptyPopupView == null) {
            mNfcEmptyPopupView = new NfcEmptyPopupView(activity, status, name, actionCount, actionName, listener);
        }
        mNfcEmptyPopupView.listener = listener;
        // A popup that is already showing only has its content refilled. Views that an earlier
        // status changed keep that change unless the new status sets them again; for example, a
        // cancel button hidden by TYPE_CONDITION_DEL stays hidden. A new instance already got its
        // content from its constructor.
        if (mNfcEmptyPopupView.isShowing()) {
            mNfcEmptyPopupView.show(activity, status, name, actionCount, actionName);
        } else {
            mNfcEmptyPopupView.setWindowLayoutType(1002);
            // 设置显示的位置
            mNfcEmptyPopupView.showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public NfcEmptyPopupView(Context context, int status, String name, int actionCount, String actionName, OnConfirmClickListener listener) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_nfc_empty_popup, null);
        mTitleView = root.findViewById(R.id.tv_popup_title);
        mNameView = root.findViewById(R.id.tv_popup_device_name);
        mDescView = root.findViewById(R.id.tv_popup_desc);
        mNfcPictureView = root.findViewById(R.id.iv_nfc_picture);
        mActionName = root.findViewById(R.id.tv_action_name);
        mViewDetail = root.findViewById(R.id.tv_view_detail);
        mActionLayout = root.findViewById(R.id.action_layout);
        mCancelView = root.findViewById(R.id.btn_cancel);
        mConfirmView = root.findViewById(R.id.btn_confirm);
        // Content is filled before the listener field is assigned. This works because the
        // detail-link lambdas read the field when clicked, not when created.
        show(context, status, name, actionCount, actionName);
        mCancelView.setOnClickListener(v -> dismiss());
        this.listener = listener;
        mConfirmView.setOnClickListener(v -> {
            // Reads the field at click time, so it calls the listener most recently set by the
            // static show.
            if (this.listener != null) {
                this.listener.onClick(1);
            }
            dismiss();
        });

        // Every dismissal path clears the shared instance, whether cancel, confirm, the detail
        // link or an outside tap.
        setOnDismissListener(() -> {
            mNfcEmptyPopupView = null;
        });

        // 支持长宽超过屏幕大小
        setClippingEnabled(false);
        // 设置里面的布局
        setContentView(root);
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Filling the whole screen lets the translucent background cover everything behind the
        // panel.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置是否获取焦点
        setFocusable(true);
        //设置动画效果
        setAnimationStyle(R.style.popuAinm);

        // 设置半透明背景
        setBackgroundDrawable(new ColorDrawable(0x50000000));

        // Compares the touch y in root coordinates with the top of the content panel: with the
        // panel top at 800 px, a release at y 500 dismisses and a release at 900 does not.
        // Returning true consumes every touch, so nothing beneath the popup reacts.
        root.setOnTouchListener((v, event) -> {
            //以下为控制点击外部收起
            int h = root.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < h) {
                    dismiss();
                }
            }
            return true;
        });
    }

    /**
     * Each case sets only the views it needs, and views it does not touch keep their current
     * state.
     */
    private void show(Context context, int status, String name, int actionCount, String actionName) {
        switch (status) {
            case TYPE_PIRATED:
                mTitleView.setText(R.string.nfc_pirated_title);
                mDescView.setText(R.string.nfc_pirated_content);
                mConfirmView.setText(R.string.goto_buy);
                mNameView.setVisibility(View.GONE);
                mNfcPictureView.setVisibility(View.VISIBLE);
                mNfcPictureView.setImageResource(R.drawable.ic_pirated);
                break;

            case TYPE_EMPTY_DEVICE:
                mTitleView.setText(context.getString(R.string.nfc_empty_title, "设备"));
                mNameView.setVisibility(View.VISIBLE);
                mNameView.setText(name);
                mDescView.setText(R.string.nfc_empty_desc_device);
                mConfirmView.setText(R.string.goto_connect_net);
                mNfcPictureView.setVisibility(View.VISIBLE);
                mNfcPictureView.setImageResource(R.drawable.ic_nfc_device);
                break;

            case TYPE_EMPTY_COMMON:
                mTitleView.setText(context.getString(R.string.nfc_empty_title, "通用"));
                mNameView.setVisibility(View.VISIBLE);
                mNameView.setText(R.string.nfc_empty_desc_normal);
                // In the common case the name view carries the explanatory text, so the
                // description is hidden.
                mDescView.setVisibility(View.GONE);
                mConfirmView.setText(R.string.goto_bind);
                mNfcPictureView.setVisibility(View.VISIBLE);
                mNfcPictureView.setImageResource(R.drawable.ic_nfc_common);
                break;

            case TYPE_FIRST_MAIN:
                mTitleView.setText(context.getString(R.string.nfc_empty_title, "设备"));
                mNameView.setVisibility(View.VISIBLE);
                mNameView.setText(name);
                mDescView.setText(R.string.nfc_device_has_bind_main);
                mConfirmView.setText(R.string.goto_use);
                // Without an action name the device picture is shown; otherwise the action row
                // appears, and its detail link reports action 0 before dismissing.
                if (TextUtils.isEmpty(actionName)) {
                    mNfcPictureView.setVisibility(View.VISIBLE);
                    mNfcPictureView.setImageResource(R.drawable.ic_nfc_device);
                } else {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mActionName.setText(actionName);
                    mViewDetail.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClick(0);
                        }
                        dismiss();
                    });
                }
                break;
            case TYPE_FIRST_OTHER:
                mTitleView.setText(context.getString(R.string.nfc_empty_title, "设备"));
                mNameView.setVisibility(View.VISIBLE);
                mNameView.setText(name);
                // actionCount is formatted into the description text.
                mDescView.setText(context.getResources().getString(R.string.nfc_device_has_bind_other, actionCount));
                mConfirmView.setText(R.string.goto_execute);
                if (TextUtils.isEmpty(actionName)) {
                    mNfcPictureView.setVisibility(View.VISIBLE);
                    mNfcPictureView.setImageResource(R.drawable.ic_nfc_device);
                } else {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mActionName.setText(actionName);
                    mViewDetail.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClick(0);
                        }
                        dismiss();
                    });
                }
                break;
            case TYPE_CONDITION_DEL:
                // The title depends on whether a name was given: with no name the common title is
                // used, otherwise the device title.
                mTitleView.setText(TextUtils.isEmpty(name)? R.string.nfc_condition_del_title_common:R.string.nfc_condition_del_title_device);
                mDescView.setText(R.string.nfc_condition_del_content);
                mConfirmView.setText(R.string.known);
                mNameView.setVisibility(View.GONE);
                mCancelView.setVisibility(View.GONE);
                mNfcPictureView.setVisibility(View.VISIBLE);
                mNfcPictureView.setImageResource(R.drawable.ic_empty_data);
                break;
            default:
                break;
        }
    }
}
