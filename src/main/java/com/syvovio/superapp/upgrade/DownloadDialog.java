/*
 * Shows update download progress in a dialog. Its title depends on whether the network is Wi-Fi,
 * and its single button passes the force-update flag to a stop callback. Views are bound in
 * onCreate, so updateProgress only works after the dialog has been created; before that the view
 * fields are null. The window width is set to the real screen width minus 64 dp. A listener
 * registered in onCreate reapplies that width on configuration changes, and the overridden
 * setOnDismissListener unregisters it when the dialog is dismissed.
 */
package com.syvovio.superapp.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.networkstatus.NetworkStatus;
import com.syvovio.base.networkstatus.NetworkStatusManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.Kits;

public class DownloadDialog extends Dialog {

  @BindView(R.id.tv_download_title)
  TextView tv_download_title;

  @BindView(R.id.tv_download_size)
  TextView tv_download_size;

  @BindView(R.id.tv_download_percent)
  TextView tv_download_percent;

  @BindView(R.id.download_progress)
  ProgressBar download_progress;

  @BindView(R.id.bt_stop)
  TextView bt_stop;

  @BindView(R.id.tv_force_update_tips)
  TextView tv_force_update_tips;

  private boolean mIsForceUpdate;
  private final OnStopListener onStopListener;
  private DialogInterface.OnDismissListener mOnDismissListener;

  /**
   * Repeats the width computation from onCreate each time the configuration-change manager
   * notifies it, so the margin stays 64 dp after the screen width changes.
   */
  private final ActivityConfigChangeListener activityConfigChangeListener = () -> ScreenUtil
      .setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()) - Kits.Dimens.dpToPxInt(getContext(), 64.0F));

  /**
   * The force flag is assigned only here. In onCreate it decides both whether the tips line is
   * visible and which label the button shows.
   */
  public DownloadDialog(Context context, boolean isForceUpdate, OnStopListener onStopListener) {
    super(context, R.style.Translucent_NoTitle);
    this.mIsForceUpdate = isForceUpdate;
    this.onStopListener = onStopListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    // Tapping outside the dialog does not close it, so the user has to use the button.
    this.setCanceledOnTouchOutside(false);
    // Android requires window features to be requested before content is added, so this must stay
    // ahead of setContentView.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE); //除去标题栏
    setContentView(R.layout.dialog_download);
    // Binding looks views up in the content view, so it has to follow setContentView.
    ButterKnife.bind(this);

    // Any status other than WIFI, including no network, selects the mobile-data title.
    NetworkStatus status = NetworkStatusManager.getInstance().getNetworkStatus();
    if(status == NetworkStatus.WIFI){
      tv_download_title.setText(R.string.download_in_wifi);
    }else{
      tv_download_title.setText(R.string.download_in_gprs);
    }

    if(mIsForceUpdate){
      tv_force_update_tips.setVisibility(View.VISIBLE);
      bt_stop.setText("停止");
    }else{
      tv_force_update_tips.setVisibility(View.GONE);
      bt_stop.setText("后台下载");
    }
    // The callback receives the force flag, so a single handler can tell which of the two button
    // labels the user pressed.
    bt_stop.setOnClickListener(view -> {
        if(onStopListener != null) {
            onStopListener.stop(mIsForceUpdate);
        }
    });
    ScreenUtil.setWindowWidth(getWindow(), ScreenUtil.getRealScreenWidth(getContext()) - Kits.Dimens.dpToPxInt(getContext(), 64.0F));
    // Registered once per onCreate; the matching unregister happens only in the dismiss wrapper
    // installed just below.
    ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
    // Installs the unregistering wrapper even when no caller listener is set, keeping any set one.
    setOnDismissListener(mOnDismissListener);
  }

  @Override
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    // Remembers the caller's listener so that onCreate can wrap it again. Each call replaces the
    // previous wrapper, so only the latest listener runs, and always after the width listener has
    // been unregistered.
    mOnDismissListener = listener;
    super.setOnDismissListener(dialog -> {
      ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
      if (listener != null) {
        listener.onDismiss(dialog);
      }
    });
  }

  /**
   * percent goes straight to the bar and is read against the bar's maximum from the layout. The
   * size strings are shown as given, with units appended; for example, "12.5" and "40" display as
   * 12.5M/ and 40M.
   */
  public void updateProgress(int percent, String downloadSizeStr, String totalSizeStr){
    download_progress.setProgress(percent);
    tv_download_percent.setText(downloadSizeStr + "M/");
    tv_download_size.setText(totalSizeStr + "M");
  }

  public interface OnStopListener {
    void stop(boolean isForceUpdate);
  }

}
