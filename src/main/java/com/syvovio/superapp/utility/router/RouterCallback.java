/*
 * Callbacks receiving the calling Activity and target class, plus a Throwable on error.
 */
package com.syvovio.superapp.utility.router;

import android.app.Activity;

public interface RouterCallback {
    void onBefore(Activity context, Class<?> target);

    void onNext(Activity context, Class<?> target);

    void onError(Activity context, Class<?> target, Throwable e);
}
