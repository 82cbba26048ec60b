/*
 * Fills the dialog's six view fields by resource id and clears them again. Every lookup uses
 * findRequiredViewAsType, which throws if a view is missing or has a different type. unbind sets
 * the fields and the stored target to null, so a second unbind call throws IllegalStateException.
 */
package com.syvovio.superapp.upgrade;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DownloadDialog_ViewBinding implements Unbinder {
  private DownloadDialog target;

  public DownloadDialog_ViewBinding(DownloadDialog target) {
    // Searches the window's decor view, so the dialog's content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadDialog_ViewBinding(DownloadDialog target, View source) {
    this.target = target;

    target.tv_download_title = Utils.findRequiredViewAsType(source, R.id.tv_download_title, "field 'tv_download_title'", TextView.class);
    target.tv_download_size = Utils.findRequiredViewAsType(source, R.id.tv_download_size, "field 'tv_download_size'", TextView.class);
    target.tv_download_percent = Utils.findRequiredViewAsType(source, R.id.tv_download_percent, "field 'tv_download_percent'", TextView.class);
    target.download_progress = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'download_progress'", ProgressBar.class);
    target.bt_stop = Utils.findRequiredViewAsType(source, R.id.bt_stop, "field 'bt_stop'", TextView.class);
    target.tv_force_update_tips = Utils.findRequiredViewAsType(source, R.id.tv_force_update_tips, "field 'tv_force_update_tips'", TextView.class);
  }

  @Override
  public void unbind() {
    // The null check on the local copy is what lets a repeated unbind fail fast instead of
    // silently doing nothing.
    DownloadDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tv_download_title = null;
    target.tv_download_size = null;
    target.tv_download_percent = null;
    target.download_progress = null;
    target.bt_stop = null;
    target.tv_force_update_tips = null;
  }
}
