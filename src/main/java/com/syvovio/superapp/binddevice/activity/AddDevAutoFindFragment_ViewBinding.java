/*
 * Connects AddDevAutoFindFragment's view fields and its onViewClick handler to views in the
 * inflated layout, and clears them again in unbind. The constructor looks up each required view by
 * ID, casts it to the field's type, and attaches debouncing listeners that forward clicks on the
 * Wi-Fi and Bluetooth buttons and both not-found entries to onViewClick. unbind nulls every field
 * and detaches those listeners, and it can run only once per binding.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class AddDevAutoFindFragment_ViewBinding implements Unbinder {
    private AddDevAutoFindFragment target;
    /**
     * These four fields hold the clickable views so unbind can remove their listeners. Two of
     * them, the not-found entries, have no matching field in the fragment.
     */
    private View view7f09049d;
    private View view7f0904a0;
    private View view7f0904c7;
    private View view7f0904c8;

    public AddDevAutoFindFragment_ViewBinding(final AddDevAutoFindFragment target, View source) {
        this.target = target;
        View view;
        // Each required lookup throws if the ID is missing from the layout, and the message names
        // the field.
        target.ivScanLarge = Utils.findRequiredViewAsType(source, R.id.iv_scan_large, "field 'ivScanLarge'", ImageView.class);
        target.ivSwitchNotOpen = Utils.findRequiredViewAsType(source, R.id.iv_switch_not_open, "field 'ivSwitchNotOpen'", ImageView.class);
        target.clScanContainer = Utils.findRequiredViewAsType(source, R.id.cl_scan_container, "field 'clScanContainer'", ConstraintLayout.class);
        target.clAuthContainer = Utils.findRequiredViewAsType(source, R.id.cl_auth_container, "field 'clAuthContainer'", ConstraintLayout.class);
        target.clSwitchContainer = Utils.findRequiredViewAsType(source, R.id.cl_switch_container, "field 'clSwitchContainer'", ConstraintLayout.class);
        target.clScanningNoDev = Utils.findRequiredViewAsType(source, R.id.cl_scanning_no_dev, "field 'clScanningNoDev'", ConstraintLayout.class);
        target.clScanningDev = Utils.findRequiredViewAsType(source, R.id.cl_scanning_dev, "field 'clScanningDev'", ConstraintLayout.class);
        target.tvScanningDev = Utils.findRequiredViewAsType(source, R.id.tv_scanning_dev, "field 'tvScanningDev'", TextView.class);
        target.tvGotoAuthLocation = Utils.findRequiredViewAsType(source, R.id.tv_goto_auth_location, "field 'tvGotoAuthLocation'", TextView.class);
        target.tvOpenSwitchNow = Utils.findRequiredViewAsType(source, R.id.tv_open_switch_now, "field 'tvOpenSwitchNow'", TextView.class);
        target.tvOpenSwitchTitle = Utils.findRequiredViewAsType(source, R.id.tv_open_switch_title, "field 'tvOpenSwitchTitle'", TextView.class);
        target.llOpenWifiContainer = Utils.findRequiredViewAsType(source, R.id.ll_open_wifi_container, "field 'llOpenWifiContainer'", LinearLayout.class);
        target.llOpenBluetoothContainer = Utils.findRequiredViewAsType(source, R.id.ll_open_bluetooth_container, "field 'llOpenBluetoothContainer'", LinearLayout.class);
        // A view that is both a field and a click target is looked up once as a plain View, then
        // cast for the field and kept for unbind.
        view = Utils.findRequiredView(source, R.id.tv_open_switch_wifi, "field 'tvOpenSwitchWifi' and method 'onViewClick'");
        target.tvOpenSwitchWifi = Utils.castView(view, R.id.tv_open_switch_wifi, "field 'tvOpenSwitchWifi'", TextView.class);
        view7f0904a0 = view;
        // The debouncing base class drops rapid repeat clicks before calling doClick, so a double
        // tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_open_switch_bluetooth, "field 'tvOpenSwitchBle' and method 'onViewClick'");
        target.tvOpenSwitchBle = Utils.castView(view, R.id.tv_open_switch_bluetooth, "field 'tvOpenSwitchBle'", TextView.class);
        view7f09049d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        target.tvScanningDesc = Utils.findRequiredViewAsType(source, R.id.tv_scanning_desc, "field 'tvScanningDesc'", TextView.class);
        // The not-found entries are used only for clicks, so they are kept only in view7f0904c7
        // and view7f0904c8.
        view = Utils.findRequiredView(source, R.id.tv_scanning_not_fond, "method 'onViewClick'");
        view7f0904c7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_scanning_not_fond2, "method 'onViewClick'");
        view7f0904c8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AddDevAutoFindFragment target = this.target;
        // Clearing target first makes a second unbind throw IllegalStateException instead of
        // nulling fields twice.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivScanLarge = null;
            target.ivSwitchNotOpen = null;
            target.clScanContainer = null;
            target.clAuthContainer = null;
            target.clSwitchContainer = null;
            target.clScanningNoDev = null;
            target.clScanningDev = null;
            target.tvScanningDev = null;
            target.tvGotoAuthLocation = null;
            target.tvOpenSwitchNow = null;
            target.tvOpenSwitchTitle = null;
            target.llOpenWifiContainer = null;
            target.llOpenBluetoothContainer = null;
            target.tvOpenSwitchWifi = null;
            target.tvOpenSwitchBle = null;
            target.tvScanningDesc = null;
            // The anonymous listeners capture target, so removing them stops the views from
            // keeping the fragment reachable after unbind.
            this.view7f0904a0.setOnClickListener(null);
            this.view7f0904a0 = null;
            this.view7f09049d.setOnClickListener(null);
            this.view7f09049d = null;
            this.view7f0904c7.setOnClickListener(null);
            this.view7f0904c7 = null;
            this.view7f0904c8.setOnClickListener(null);
            this.view7f0904c8 = null;
        }
    }
}
