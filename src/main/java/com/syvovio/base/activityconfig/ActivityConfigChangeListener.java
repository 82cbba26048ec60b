/*
 * Callback that ActivityConfigChangeManager.notifyChange calls on each registered listener.
 */
package com.syvovio.base.activityconfig;

/**
 * 界面配置（屏幕尺寸、方向等）变化回调
 */
public interface ActivityConfigChangeListener {

    void onActivityConfigChange();
}
