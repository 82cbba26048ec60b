/*
 * Schedules one-shot or repeating callbacks with RxJava and delivers them on the Android main
 * thread. Every public start method goes through start, which first disposes the previous
 * subscription. An instance therefore runs at most one timer, and cancel stops whichever one is
 * active.
 */
package com.syvovio.superapp.binddevice.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 定时器，回调在主线程；同一个实例同时只有一个定时任务，重新开始会取消上一个
 */
public class TimerUtil {

    private Disposable mDisposable;

    /**
     * 延时 milliseconds 毫秒后回调一次
     */
    public void timer(long milliseconds, Consumer<Long> next) {
        start(Observable.timer(milliseconds, TimeUnit.MILLISECONDS), next);
    }

    /**
     * 延时 seconds 秒后回调一次
     */
    public void timerSeconds(long seconds, Consumer<Long> next) {
        start(Observable.timer(seconds, TimeUnit.SECONDS), next);
    }

    /**
     * 每隔 milliseconds 毫秒回调一次，回调值为次数 0,1,2...，直到cancel
     */
    public void interval(long milliseconds, Consumer<Long> next) {
        start(Observable.interval(milliseconds, TimeUnit.MILLISECONDS), next);
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        // Cleared even when already disposed, so a later cancel is a no-op.
        mDisposable = null;
    }

    private void start(Observable<Long> observable, Consumer<Long> next) {
        cancel();
        // Only delivery moves to the main thread; the timer itself ticks on RxJava's default
        // computation scheduler.
        mDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(next);
    }
}
