/*
 * Thin wrappers that pass an Activity or a View to ButterKnife.bind and return its Unbinder, which
 * the caller keeps to release the bindings later.
 */
package com.syvovio.superapp.binddevice.utils;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * ButterKnife 绑定
 */
public class KnifeKit {

    public static Unbinder bind(Activity target) {
        return ButterKnife.bind(target);
    }

    public static Unbinder bind(View target) {
        return ButterKnife.bind(target);
    }
}
