package com.syvovio.superapp.healthyrecipes.widges.pickerview;

/**
 * 用于实现滚轮滑动时item被选中(即滑动停止)的监听类
 */
public interface OnItemSelectedListener {

    /**
     * 滚轮滑动停止、选中某一项时被调用
     */
    void onItemSelected(int index);
}
