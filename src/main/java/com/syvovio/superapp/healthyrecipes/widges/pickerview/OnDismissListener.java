package com.syvovio.superapp.healthyrecipes.widges.pickerview;

/**
 * 这是一个为PickerView窗口消失提供的监听类
 */
public interface OnDismissListener {

    /**
     * 窗口消失时调用
     */
    public abstract void onDismiss(Object o);
}
