package com.syvovio.superapp.widget;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.popup.BasePopup;

/**
 * desc   : 选择图片弹窗（拍照 / 从相册选择 / 取消），点击事件都交给传入的监听处理
 */
public class SelectPicPopup extends BasePopup {

    public SelectPicPopup(FragmentActivity activity, View.OnClickListener onClickListener) {
        super(activity);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.pop_select_pic;
    }
}
