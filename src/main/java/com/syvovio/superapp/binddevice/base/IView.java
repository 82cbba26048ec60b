package com.syvovio.superapp.binddevice.base;

import android.os.Bundle;
import android.view.View;

/**
 * Contract for screens built on BaseActivity. BaseActivity calls bindUI and bindEvent only when
 * getLayoutId is positive, and calls initData every time.
 */
public interface IView {

    /**
     * 绑定UI控件
     *
     * @param rootView
     */
    void bindUI(View rootView);

    /**
     * 获取布局id
     *
     * @return
     */
    int getLayoutId();

    /**
     * 获取options menuId
     *
     * @return
     */
    int getOptionsMenuId();

    /**
     * 初始化数据
     *
     * @param data
     */
    void initData(Bundle data);

    /**
     * 绑定控件事件
     */
    void bindEvent();

    /**
     * 重试
     */
    void reTry();

    /**
     * 显示错误页面
     */
    void showError(String errorInfo);

    /**
     * 显示网络异常页面
     */
    void showNetError(String errorInfo);

    /**
     * 异常和加载结束
     */
    void loadingComplete();

    /**
     * 是否启用EventBus
     * 默认为false 不启用
     *
     * @return
     */
    boolean useEventBus();
}
