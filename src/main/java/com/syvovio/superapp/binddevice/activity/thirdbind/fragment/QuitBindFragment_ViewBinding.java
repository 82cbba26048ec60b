/*
 * Binds clicks for QuitBindFragment: it finds the next and cancel buttons and gives each one a
 * debounced listener that calls clickMethod. No fields are assigned. unbind removes both listeners
 * and may run only once.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class QuitBindFragment_ViewBinding implements Unbinder {

    private QuitBindFragment target;

    private View view7f090089;
    private View view7f090083;

    @UiThread
    public QuitBindFragment_ViewBinding(QuitBindFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id; the quoted text names the method in that error.
        view = Utils.findRequiredView(source, R.id.bt_next, "method 'clickMethod'");
        view7f090089 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMethod(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_cancle, "method 'clickMethod'");
        view7f090083 = view;
        // Both buttons route to the same clickMethod, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMethod(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Guards against a second unbind, after which target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners stops taps from reaching a fragment that has been unbound.
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
        view7f090083.setOnClickListener(null);
        view7f090083 = null;
    }
}
