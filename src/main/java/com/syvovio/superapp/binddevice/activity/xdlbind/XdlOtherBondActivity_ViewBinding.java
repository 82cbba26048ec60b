/*
 * Connects XdlOtherBondActivity to its layout. The constructor looks up the icon and both buttons
 * in the source view, stores the icon in the activity's field, and gives each button a debouncing
 * listener that forwards the click to clickView. The button views are kept so unbind can detach
 * those listeners and drop every reference. unbind may run only once, since a second call finds
 * target null and throws.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class XdlOtherBondActivity_ViewBinding implements Unbinder {
    private XdlOtherBondActivity target;

    private View tvViewShare;
    private View tvAddAgain;

    public XdlOtherBondActivity_ViewBinding(XdlOtherBondActivity activity) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set or the required lookups fail.
        this(activity, activity.getWindow().getDecorView());
    }

    public XdlOtherBondActivity_ViewBinding(final XdlOtherBondActivity target, View source) {
        this.target = target;

        target.iv_dev_icon = Utils.findRequiredViewAsType(source, R.id.iv_dev_icon, "field 'iv_dev_icon'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_view_share, "method 'clickView'");
        tvViewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add_again, "method 'clickView'");
        tvAddAgain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    @Override
    public void unbind() {
        XdlOtherBondActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.iv_dev_icon = null;
        // Listeners are removed before the references are dropped, so later clicks no longer reach
        // the unbound activity.
        tvViewShare.setOnClickListener(null);
        tvViewShare = null;
        tvAddAgain.setOnClickListener(null);
        tvAddAgain = null;
    }
}
