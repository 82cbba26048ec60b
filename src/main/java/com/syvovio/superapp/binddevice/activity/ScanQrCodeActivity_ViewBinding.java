/*
 * Connects the four clickable views of ScanQrCodeActivity to its clickMethod and detaches them
 * again. Each view is found with Utils.findRequiredView and given a DebouncingOnClickListener that
 * passes the clicked view on, so clickMethod can switch on its id. The views are kept in fields so
 * that unbind can clear their listeners and drop the references.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ScanQrCodeActivity_ViewBinding implements Unbinder {
    private ScanQrCodeActivity target;
    private View rlInputSnView;
    private View tvGotoAuthCameraView;
    private View llLightView;
    private View llPhotoView;

    public ScanQrCodeActivity_ViewBinding(ScanQrCodeActivity target) {
        // With only the activity given, its window's decor view is the root for the view lookups.
        this(target, target.getWindow().getDecorView());
    }

    public ScanQrCodeActivity_ViewBinding(final ScanQrCodeActivity target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.rl_input_sn, "method 'clickMethod'");
        rlInputSnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickMethod(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_goto_auth_camera, "method 'clickMethod'");
        tvGotoAuthCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickMethod(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_light, "method 'clickMethod'");
        llLightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickMethod(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_photo, "method 'clickMethod'");
        llPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickMethod(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // unbind may run only once: target is nulled here, so a second call throws
        // IllegalStateException instead of touching views that were already cleared.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        this.rlInputSnView.setOnClickListener(null);
        this.rlInputSnView = null;
        this.tvGotoAuthCameraView.setOnClickListener(null);
        this.tvGotoAuthCameraView = null;
        this.llLightView.setOnClickListener(null);
        this.llLightView = null;
        this.llPhotoView.setOnClickListener(null);
        this.llPhotoView = null;
    }
}
