/*
 * Connects ErrorAndLoadingView's fields to its child views found by id, and disconnects them
 * later. The one-argument constructor searches inside the target itself; the two-argument one
 * searches the given source view. unbind nulls every bound field and may run only once.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ErrorAndLoadingView_ViewBinding implements Unbinder {
    private ErrorAndLoadingView target;

    public ErrorAndLoadingView_ViewBinding(ErrorAndLoadingView target) {
        this(target, target);
    }

    /**
     * Each lookup requires the view to exist and be of the stated class; the quoted string names
     * the field in the failure message.
     */
    public ErrorAndLoadingView_ViewBinding(ErrorAndLoadingView target, View source) {
        this.target = target;

        target.mTvLoadingText = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'mTvLoadingText'", TextView.class);
        target.mIvError = Utils.findRequiredViewAsType(source, R.id.iv_error, "field 'mIvError'", ImageView.class);
        target.mIvLoading = Utils.findRequiredViewAsType(source, org.apache.cordova.R.id.iv_loading, "field 'mIvLoading'", ImageView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'mLoadingView'", LinearLayout.class);
        target.mErrorMsg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'mErrorMsg'", TextView.class);
        target.mTvLoading = Utils.findRequiredViewAsType(source, org.apache.cordova.R.id.tv_loading, "field 'mTvLoading'", TextView.class);
    }

    @Override
    public void unbind() {
        ErrorAndLoadingView target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvLoadingText = null;
        target.mIvError = null;
        target.mIvLoading = null;
        target.mLoadingView = null;
        target.mErrorMsg = null;
        target.mTvLoading = null;
    }
}
