/*
 * Binds the views of MusicPlayActivity from a root view into the activity's fields, and sends
 * clicks on the play, info, previous, next and random views to the single onViewClicked handler,
 * which must tell them apart by the view it receives. Each id is looked up with ButterKnife's
 * Utils, which throws if a view is absent or has the wrong type, so the layout must contain all
 * eleven ids. The five clickable views are also kept in fields here so that unbind can detach
 * their listeners after clearing the activity fields.
 */
package com.syvovio.superapp.devcontrol;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class MusicPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings were already cleared.
   */
  private MusicPlayActivity target;

  private View ivPlayView;

  private View llInfoView;

  private View ivPreView;

  private View ivNextView;

  private View llRandomView;

  public MusicPlayActivity_ViewBinding(MusicPlayActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public MusicPlayActivity_ViewBinding(final MusicPlayActivity target, View source) {
    this.target = target;

    View view;
    // The description string is only used in the exception message when the view is missing or is
    // not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onViewClicked'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    ivPlayView = view;
    // ButterKnife's debouncing listener ignores a further click that arrives before the previous
    // one has been handled on the main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_info, "field 'mLlInfo' and method 'onViewClicked'");
    target.mLlInfo = Utils.castView(view, R.id.ll_info, "field 'mLlInfo'", LinearLayout.class);
    llInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pre, "field 'mIvPre' and method 'onViewClicked'");
    target.mIvPre = Utils.castView(view, R.id.iv_pre, "field 'mIvPre'", ImageView.class);
    ivPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'mIvNext' and method 'onViewClicked'");
    target.mIvNext = Utils.castView(view, R.id.iv_next, "field 'mIvNext'", ImageView.class);
    ivNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views, and the two bound at the end, get no click listener, so no reference to them is
    // kept here for unbind.
    target.mMusicShowList = Utils.findRequiredViewAsType(source, R.id.ll_music_list, "field 'mMusicShowList'", LinearLayout.class);
    target.mTimeSetting = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'mTimeSetting'", LinearLayout.class);
    target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'mTvPlayTime'", TextView.class);
    target.mClPlay = Utils.findRequiredViewAsType(source, R.id.cl_play, "field 'mClPlay'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_random, "field 'mLlRandom' and method 'onViewClicked'");
    target.mLlRandom = Utils.castView(view, R.id.ll_random, "field 'mLlRandom'", LinearLayout.class);
    llRandomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPlaymode = Utils.findRequiredViewAsType(source, R.id.tv_playmode, "field 'mTvPlaymode'", TextView.class);
    target.mIvPlaymode = Utils.findRequiredViewAsType(source, R.id.iv_playmode, "field 'mIvPlaymode'", ImageView.class);
  }

  @Override
  public void unbind() {
    MusicPlayActivity target = this.target;
    // A second unbind throws instead of doing nothing, so an owner must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPlay = null;
    target.mLlInfo = null;
    target.mIvPre = null;
    target.mIvNext = null;
    target.mMusicShowList = null;
    target.mTimeSetting = null;
    target.mTvPlayTime = null;
    target.mClPlay = null;
    target.mLlRandom = null;
    target.mTvPlaymode = null;
    target.mIvPlaymode = null;

    // The anonymous listeners capture the activity, so they are removed from the views as well as
    // the fields being nulled.
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    llInfoView.setOnClickListener(null);
    llInfoView = null;
    ivPreView.setOnClickListener(null);
    ivPreView = null;
    ivNextView.setOnClickListener(null);
    ivNextView = null;
    llRandomView.setOnClickListener(null);
    llRandomView = null;
  }
}
