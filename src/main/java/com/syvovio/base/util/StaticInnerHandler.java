/*
 * Handler that holds its target weakly and passes each message, together with the target, to
 * handlerMessage while the target is still alive.
 */
package com.syvovio.base.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 静态内部类Handler，弱引用持有外部对象，避免内存泄漏；
 * 外部对象被回收后消息不再分发
 */
public class StaticInnerHandler<T> extends Handler {
    private final WeakReference<T> mReference;

    /**
     * Bound to the looper of the thread that creates it.
     */
    public StaticInnerHandler(T t) {
        super();
        mReference = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = mReference.get();
        if (t != null) {
            handlerMessage(t, msg);
        }
    }

    /**
     * Subclasses override this; it is never called once the target has been collected.
     */
    public void handlerMessage(T object, Message msg) {
    }
}
