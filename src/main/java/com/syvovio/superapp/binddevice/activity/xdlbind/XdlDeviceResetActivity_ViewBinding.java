/*
 * Wires XdlDeviceResetActivity's six annotated view fields and its Next click handler to the
 * layout. The constructor looks up each required view by id. bt_next serves both as the mBtNext
 * field and as the click source, and its debounced listener calls onViewClicked. unbind clears
 * every field and the listener, and it throws if called a second time.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.opensource.svgaplayer.SVGAImageView;

public class XdlDeviceResetActivity_ViewBinding implements Unbinder {
  private XdlDeviceResetActivity target;

  private View btNextView;

  public XdlDeviceResetActivity_ViewBinding(XdlDeviceResetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public XdlDeviceResetActivity_ViewBinding(final XdlDeviceResetActivity target, View source) {
    this.target = target;

    target.mTvResetInfo = Utils.findRequiredViewAsType(source, R.id.tv_reset_info, "field 'mTvResetInfo'", TextView.class);
    target.mNetImg = Utils.findRequiredViewAsType(source, R.id.net_img, "field 'mNetImg'", ImageView.class);
    target.mIvDevice = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'mIvDevice'", SVGAImageView.class);
    target.resetUI = Utils.findRequiredViewAsType(source, R.id.reset_ui, "field 'resetUI'", LinearLayout.class);
    target.mReadCheckbox = Utils.findRequiredViewAsType(source, R.id.read_checkbox, "field 'mReadCheckbox'", CheckBox.class);
    View view;
    // A single lookup feeds both the field and the listener; castView checks that the view is a
    // TextView, and the strings name the field and method in any error.
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'mBtNext' and method 'onViewClicked'");
    target.mBtNext = Utils.castView(view, R.id.bt_next, "field 'mBtNext'", TextView.class);
    btNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked takes no arguments, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    XdlDeviceResetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a later unbind fails the null check above.
    this.target = null;

    target.mTvResetInfo = null;
    target.mNetImg = null;
    target.mIvDevice = null;
    target.resetUI = null;
    target.mReadCheckbox = null;
    target.mBtNext = null;

    btNextView.setOnClickListener(null);
    btNextView = null;
  }
}
