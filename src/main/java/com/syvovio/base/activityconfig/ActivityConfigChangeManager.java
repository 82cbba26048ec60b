/*
 * Keeps one process-wide list of configuration-change listeners and passes each notifyChange call
 * on to all of them. Listeners register once, the activity forwards its configuration changes
 * through notifyChange, and each listener reacts, for example by resizing its window.
 */
package com.syvovio.base.activityconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 的 onConfigurationChanged 通过 notifyChange 通知已注册的弹窗等重新调整宽度
 */
public class ActivityConfigChangeManager {
    private static volatile ActivityConfigChangeManager sInstance;

    private final List<ActivityConfigChangeListener> mListeners = new ArrayList<>();

    private ActivityConfigChangeManager() {
    }

    public static ActivityConfigChangeManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityConfigChangeManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityConfigChangeManager();
                }
            }
        }
        return sInstance;
    }

    public void registerChangeListener(ActivityConfigChangeListener listener) {
        // Duplicates are ignored, so a listener is called once per notifyChange however often it
        // registers.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The list holds strong references, so a listener is kept and notified until it is removed
     * here; removing one never added does nothing.
     */
    public void unregisterChangeListener(ActivityConfigChangeListener listener) {
        mListeners.remove(listener);
    }

    public void notifyChange() {
        // A copy is iterated, so a listener may unregister itself while being notified.
        for (ActivityConfigChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityConfigChange();
        }
    }
}
