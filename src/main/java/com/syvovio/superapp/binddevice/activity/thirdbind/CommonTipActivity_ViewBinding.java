/*
 * Binds CommonTipActivity's feedback text view and forwards its clicks, debounced, to the
 * no-argument onViewClicked. unbind may run only once and clears both the field and the listener.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class CommonTipActivity_ViewBinding implements Unbinder {
    private CommonTipActivity target;

    private View tvFeedbackView;

    public CommonTipActivity_ViewBinding(CommonTipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CommonTipActivity_ViewBinding(final CommonTipActivity target, View source) {
        this.target = target;

        View view;
        // The same view serves as a field and as a click source, so one lookup feeds both, and the
        // id must exist with a TextView type.
        view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'onViewClicked'");
        target.mTvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'mTvFeedback'", TextView.class);
        tvFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is not passed on, since the handler takes no arguments.
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CommonTipActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvFeedback = null;

        tvFeedbackView.setOnClickListener(null);
        tvFeedbackView = null;
    }
}
