/*
 * Connects BindActivity's progress indicator, retry button, add and error panels, adding
 * animation, scroll view and content layout to views found by id, and sends retry-button clicks to
 * the activity's onViewClicked. The constructor looks up every view first, checking that each
 * exists and has the expected type. It keeps the retry button in its own field so unbind can
 * detach the click listener later. unbind is meant to run once after construction: it nulls each
 * view field on the activity and drops the listener, and a second call throws
 * IllegalStateException.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.view.CircleProgress;

public class BindActivity_ViewBinding implements Unbinder {
    private BindActivity target;

    private View view7f09008b;

    public BindActivity_ViewBinding(BindActivity target) {
        // The window's decor view is the top of the activity's view tree, so every id lookup
        // searches the whole screen.
        this(target, target.getWindow().getDecorView());
    }

    public BindActivity_ViewBinding(final BindActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException if the id is absent or the view has
        // another type, so the layout must contain every id bound here. The quoted text is used
        // only in that error message.
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircleProgress.class);
        view = Utils.findRequiredView(source, R.id.bt_retry, "field 'mBtRetry' and method 'onViewClicked'");
        target.mBtRetry = Utils.castView(view, R.id.bt_retry, "field 'mBtRetry'", TextView.class);
        // The raw view is kept because unbind clears the activity's mBtRetry before it removes the
        // listener.
        view7f09008b = view;
        // The debouncing listener drops a second tap that arrives before the first has been
        // handled, so a quick double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mClAddTop = Utils.findRequiredViewAsType(source, R.id.cl_add_top, "field 'mClAddTop'", ConstraintLayout.class);
        target.mClAddBottom = Utils.findRequiredViewAsType(source, R.id.cl_add_bottom, "field 'mClAddBottom'", ConstraintLayout.class);
        target.mClErrorTop = Utils.findRequiredViewAsType(source, R.id.cl_error_top, "field 'mClErrorTop'", ConstraintLayout.class);
        target.mClErrorBottom = Utils.findRequiredViewAsType(source, R.id.cl_error_bottom, "field 'mClErrorBottom'", ConstraintLayout.class);
        target.mIvAddingAnim = Utils.findRequiredViewAsType(source, R.id.iv_adding_anim, "field 'mIvAddingAnim'", ImageView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.cl_content, "field 'mContentView'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        BindActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are released means any later call hits the guard
        // above.
        this.target = null;

        target.mProgress = null;
        target.mBtRetry = null;
        target.mClAddTop = null;
        target.mClAddBottom = null;
        target.mClErrorTop = null;
        target.mClErrorBottom = null;
        target.mIvAddingAnim = null;
        target.mScrollView = null;
        target.mContentView = null;

        // The anonymous listener captures target, so it must be removed to stop the button from
        // keeping the activity reachable.
        view7f09008b.setOnClickListener(null);
        view7f09008b = null;
    }
}
