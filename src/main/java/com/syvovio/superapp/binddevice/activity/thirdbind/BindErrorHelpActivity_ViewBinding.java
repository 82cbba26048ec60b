/*
 * Connects BindErrorHelpActivity's reason text and feedback link to views found by id, and routes
 * feedback clicks to onViewClicked, which takes no view argument. The feedback view is also kept
 * in its own field so unbind can remove the listener. unbind clears both activity fields and
 * throws IllegalStateException if it is called a second time.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class BindErrorHelpActivity_ViewBinding implements Unbinder {
    private BindErrorHelpActivity target;

    private View view7f09045a;

    public BindErrorHelpActivity_ViewBinding(BindErrorHelpActivity target) {
        // Using the decor view as the root searches the activity's entire view tree.
        this(target, target.getWindow().getDecorView());
    }

    public BindErrorHelpActivity_ViewBinding(final BindErrorHelpActivity target, View source) {
        this.target = target;

        View view;
        target.mTvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'mTvReason'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'onViewClicked'");
        target.mTvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'mTvFeedback'", TextView.class);
        // This reference outlives the activity field, so unbind can still reach the view after
        // mTvFeedback is nulled.
        view7f09045a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BindErrorHelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvReason = null;
        target.mTvFeedback = null;

        // The listener captures target, so detaching it releases the activity.
        view7f09045a.setOnClickListener(null);
        view7f09045a = null;
    }
}
