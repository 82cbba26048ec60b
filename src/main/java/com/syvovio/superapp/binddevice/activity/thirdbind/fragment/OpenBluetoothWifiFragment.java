/*
 * Shows a bottom-anchored dialog that asks the user to turn on Bluetooth, Wi-Fi, a hotspot or
 * location, or to grant a permission. The TYPE argument picks which texts appear. onCreateView
 * reads the arguments, styles the dialog window, binds the views and then fills them in setView.
 * Button taps go to the CallBack, and cancel or close also dismiss the dialog. A config-change
 * listener registered during styling keeps the window at screen width until onDismiss removes it.
 * show adds the fragment with commitAllowingStateLoss, so it does not throw when the host has
 * already saved its state.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.hm.logutil.HmLogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Description : 打开蓝牙、Wi-Fi、热点操作弹窗；申请系统权限弹窗
 */
public class OpenBluetoothWifiFragment extends DialogFragment {


    private static final String TAG = OpenBluetoothWifiFragment.class.getSimpleName();
    /**
     * Argument key whose string value should be one of the TYPE_ values below; setView switches on
     * it.
     */
    public static final String TYPE = "TYPE";

    public static final String TYPE_BLUETOOTH = "TYPE_BLUETOOTH";
    /**
     * Used only as a boolean argument key read in Bluetooth mode, never as a TYPE value; setView
     * has no case for it.
     */
    public static final String TYPE_BLUETOOTH_FORCE = "TYPE_BLUETOOTH_FORCE";
    public static final String TYPE_WIFI = "TYPE_WIFI";
    public static final String TYPE_HOTSPOT = "TYPE_HOTSPOT";
    public static final String TYPE_GPS = "TYPE_GPS";
    public static final String TYPE_PERMISSION = "TYPE_PERMISSION";


    /**
     * Argument key for a string list; in TYPE_PERMISSION mode entry 0 becomes the title and entry
     * 1 the detail text.
     */
    public static final String HINT_TEXT = "HINT_TEXT";

    /**
     * Null until setCallBack runs. While null, cancel and close only dismiss, and next does
     * nothing.
     */
    private CallBack mCallBack;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.tv_tip_moreinfo)
    TextView mTvTipMoreinfo;
    @BindView(R.id.bt_cancle)
    Button mBtCancle;
    @BindView(R.id.bt_next)
    Button mBtNext;
    @BindView(R.id.bt_close)
    ImageView mBtClose;

    /**
     * Static, so every instance of this class shares it; each onCreateView overwrites it with that
     * instance's TYPE argument.
     */
    private static String mCurrentType;
    private ArrayList<String> mHintTextArray;
    /**
     * Read only in TYPE_BLUETOOTH mode. True picks the "required to add devices" detail text,
     * false picks the "adds devices faster" one.
     */
    private boolean mForceBluetooth;

    public OpenBluetoothWifiFragment() {
    }

    /**
     * The callback is held only in this field, not in the arguments, so an instance that the
     * framework recreates starts with none.
     */
    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, while the dialog exists but has no content yet, which
        // requestWindowFeature requires.
        setCustomStyle();
        if (getArguments() != null) {
            mCurrentType = getArguments().getString(TYPE);
            if (mCurrentType.equals(TYPE_PERMISSION)) {
                mHintTextArray = getArguments().getStringArrayList(HINT_TEXT);
            } else if (mCurrentType.equals(TYPE_BLUETOOTH)) {
                mForceBluetooth = getArguments().getBoolean(TYPE_BLUETOOTH_FORCE);
            }
        }
        // Inflated without a parent; the window size and position come from the attributes set in
        // setCustomStyle.
        View view = inflater.inflate(R.layout.item_connect_opentip, null);
        // Binding fills the @BindView fields and wires clickMethod, so setView must run after it
        // or the fields are still null.
        ButterKnife.bind(this, view);
        setView();
        return view;
    }

    /**
     * Sets the texts and button visibility for mCurrentType; an unmatched type keeps the layout's
     * defaults. For example, TYPE_HOTSPOT hides cancel, so next is the only button left.
     */
    private void setView() {
        switch (mCurrentType) {
            case TYPE_BLUETOOTH:
                mTvTip.setText("蓝牙未开启");
                mBtNext.setText("开启蓝牙");
                mTvTipMoreinfo.setText(mForceBluetooth ? "开启蓝牙，才能添加设备" : "开启蓝牙，添加设备更快");
                break;
            case TYPE_WIFI:
                mTvTip.setText("手机Wi-Fi未开启");
                mBtNext.setText("开启Wi-Fi");
                mTvTipMoreinfo.setText("开启Wi-Fi，才能添加设备");
                break;
            case TYPE_HOTSPOT:
                mTvTip.setText("开启手机热点");
                mBtNext.setText("去开启手机热点");
                mTvTipMoreinfo.setText("添加设备需开启手机热点");
                // With cancel gone and the dialog not cancelable, the user leaves this mode only
                // through next and the caller's handling.
                mBtCancle.setVisibility(View.GONE);
                break;
            case TYPE_GPS:
                mBtClose.setVisibility(View.VISIBLE);
                mBtCancle.setVisibility(View.GONE);
                mTvTip.setText("申请长虹智慧家居访问您的“位置信息”服务");
                mBtNext.setText("去设置");
                mTvTipMoreinfo.setText("请开启长虹智慧家居“位置信息”服务，用于发现附近设备、获取Wi-Fi列表等功能");
                break;
            case TYPE_PERMISSION:
                mBtClose.setVisibility(View.VISIBLE);
                mBtCancle.setVisibility(View.GONE);
                mBtNext.setText("去设置");
                // An empty list leaves the layout's own title and detail texts in place.
                if (!mHintTextArray.isEmpty()) {
                    mTvTip.setText(mHintTextArray.get(0));
                    mTvTipMoreinfo.setText(mHintTextArray.get(1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the dialog title-less and non-cancelable, screen-wide, as tall as its content, pinned
     * to the bottom on a plain background, and dims what is behind it.
     */
    private void setCustomStyle() {
        //1.去掉dialog默认的padding
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps no longer close it; only the buttons or the caller can
        // dismiss it.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();

            wl.width = ScreenUtil.getRealScreenWidth(getContext());
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            window.setBackgroundDrawable(new ColorDrawable());
            window.setAttributes(wl);
            // Darkens the activity behind the dialog by 40 percent.
            window.setDimAmount(0.4f);
        }

        //初始化界面
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
        // Paired with the unregister in onDismiss; the listener captures this fragment, so it
        // stays registered until then.
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    }

    /**
     * Runs on each activity configuration change, such as a rotation, and resizes the window to
     * the new screen width.
     */
    private final ActivityConfigChangeListener activityConfigChangeListener = () -> {
        ScreenUtil.setWindowWidth(getDialog().getWindow(), ScreenUtil.getRealScreenWidth(getContext()));
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregisters after the superclass dismissal so that later config changes no longer touch
        // this dialog's window.
        ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
    }

    /**
     * Cancel and close share one path: notify onCancle, then dismiss. Next only notifies and
     * leaves the dialog open for the callback to handle.
     */
    @OnClick({R.id.bt_next, R.id.bt_cancle, R.id.bt_close})
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.bt_cancle:
            case R.id.bt_close:
                if (mCallBack != null) {
                    mCallBack.onCancle();
                }
                dismiss();
                break;
            case R.id.bt_next:
                if (mCallBack != null) {
                    mCallBack.onClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 以commitAllowingStateLoss方式添加弹窗
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // If any reflective lookup below throws, for example a missing field, the catch only logs
        // and this fragment is never added.
        try {
            //反射创建DialogFragment对象
            Class<?> clz = Class.forName("androidx.fragment.app.DialogFragment");
            DialogFragment dialogFragment = (DialogFragment) clz.getConstructor().newInstance();

            //将dismissed设置为false
            Field dismissed = clz.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(dialogFragment, false);

            //将shownByMe设置为false
            Field shownByMe = clz.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(dialogFragment, false);

            //调用commitAllowingStateLoss实现commit
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Adds this instance in a transaction rather than calling super.show; the commit
            // tolerates a host whose state is already saved, but such a transaction can be lost on
            // restore.
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            HmLogUtil.d(TAG, "show dialog success");
        } catch (Exception e) {
            e.printStackTrace();
            HmLogUtil.d(TAG, "show error", e.getMessage());
        }
    }

    /**
     * onClick fires for the next button; onCancle fires for cancel or close just before the dialog
     * dismisses itself.
     */
    public interface CallBack {

        /**
         * 点击“去开启”或“去设置”按钮
         */
        void onClick();

        /**
         * 点击取消或关闭按钮
         */
        void onCancle();
    }

}
