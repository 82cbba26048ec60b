/*
 * A tips dialog that shows the title, tip text and image passed to its constructor, and closes
 * only through its button, not by touching outside. onCreate builds the window with no title, a
 * rounded white background and a 0.4 dim. It binds the four views through ButterKnife, fills them
 * and sets the width to 85% of the screen. It then registers for configuration changes so that
 * width is reapplied. The dismiss-listener override remembers the caller's listener and wraps it
 * so that registration is removed on dismiss.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;

public class AddGatewayTipsDialog extends Dialog {
   @BindView(R.id.tv_add_title)
   TextView tvAddTitle;
   @BindView(R.id.tv_add_tips)
   TextView tvAddTips;
   @BindView(R.id.tv_btn)
   TextView tvBtn;
   @BindView(R.id.iv_add_img)
   ImageView ivAddImg;

   /**
    * These values are held until onCreate, because the views they fill exist only after
    * setContentView.
    */
   String mTitle;
   String mTips;
   /**
    * A drawable resource id, passed unchanged to setImageResource.
    */
   int mImgId;

   public AddGatewayTipsDialog(@NonNull Context context,String title,String tips,int imageid) {
      super(context);
      mTitle = title;
      mTips = tips;
      mImgId = imageid;
   }

   private final ActivityConfigChangeListener activityConfigChangeListener = () ->
         ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setCanceledOnTouchOutside(false);
      // requestFeature has to run before setContentView; Android throws if the content is already
      // set.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getWindow().setBackgroundDrawableResource(R.drawable.bg_radius16_solid_white);
      setContentView(R.layout.dialog_add_gateway_tips);
      WindowManager.LayoutParams wl = getWindow().getAttributes();
      wl.dimAmount = 0.4f;
      getWindow().setAttributes(wl);
      // Binding must follow setContentView, because the generated binding searches the decor view
      // for the ids.
      ButterKnife.bind(this);
      tvAddTitle.setText(mTitle);
      tvAddTips.setText(mTips);
      ivAddImg.setImageResource(mImgId);
      tvBtn.setOnClickListener(v -> {
         dismiss();
      });
      // Always installs the unregistering wrapper. If a listener was set before the dialog was
      // first shown, it is re-wrapped here; if none was set, mDismissListener is null and only the
      // unregister runs.
      setOnDismissListener(mDismissListener);
      ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
      ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);

   }


   /**
    * Keeps the caller's listener so onCreate can wrap it again.
    */
   private OnDismissListener mDismissListener;

   @Override
   public void setOnDismissListener(@Nullable OnDismissListener listener) {
      mDismissListener = listener;
      super.setOnDismissListener(d -> {
         ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
         if (listener != null)
            listener.onDismiss(d);
      });
   }
}
