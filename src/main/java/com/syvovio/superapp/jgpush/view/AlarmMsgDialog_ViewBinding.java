package com.syvovio.superapp.jgpush.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class AlarmMsgDialog_ViewBinding implements Unbinder {
  private AlarmMsgDialog target;

  private View tvAlarmCancelView;

  private View tvAlarmLookView;

  @UiThread
  public AlarmMsgDialog_ViewBinding(AlarmMsgDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmMsgDialog_ViewBinding(final AlarmMsgDialog target, View source) {
    this.target = target;

    View view;
    target.tv_alarm_num = Utils.findRequiredViewAsType(source, R.id.tv_alarm_num, "field 'tv_alarm_num'", TextView.class);
    target.lv_alarm = Utils.findRequiredViewAsType(source, R.id.lv_alarm, "field 'lv_alarm'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_alarm_cancel, "method 'onViewClicked'");
    tvAlarmCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_alarm_look, "method 'onViewClicked'");
    tvAlarmLookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmMsgDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_alarm_num = null;
    target.lv_alarm = null;

    tvAlarmCancelView.setOnClickListener(null);
    tvAlarmCancelView = null;
    tvAlarmLookView.setOnClickListener(null);
    tvAlarmLookView = null;
  }
}
