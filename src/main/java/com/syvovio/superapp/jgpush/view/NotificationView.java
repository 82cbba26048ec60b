/*
 * Linear layout that inflates view_notification; tapping its finish view ends mirroring for the
 * host activity through TvCommUtil. Only the Activity constructor inflates and binds the views.
 * The Context constructor leaves the layout empty and tv_finish unbound.
 */
package com.syvovio.superapp.jgpush.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.utils.KnifeKit;

public class NotificationView extends LinearLayout {
    @BindView(R.id.tv_finish)
    TextView tv_finish;

    public NotificationView(Context context) {
        super(context);
    }

    public NotificationView(Activity activity) {
        super(activity);
        inflate(activity, R.layout.view_notification, this);
        // Binding must follow inflate so that tv_finish exists before the click listener is
        // attached.
        KnifeKit.bind(NotificationView.this);
        tv_finish.setOnClickListener(view -> TvCommUtil.getInstance().finishMirror(activity));

    }
}
