/*
 * Connects the layout's six clickable views to DevConfigIntroduceActivity. The constructor looks
 * each view up in the source view, stores the two panels into the activity's fields, and gives
 * every view a debouncing listener that forwards to the activity's single onClick. The View
 * references are kept so unbind can detach those listeners and drop the fields, and unbind may run
 * only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;

public class DevConfigIntroduceActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and that null doubles as the sign that the bindings were already
     * cleared.
     */
    private DevConfigIntroduceActivity target;

    /**
     * These six references are held only so unbind can remove the click listeners set here.
     */
    private View continueView;
    private View continueScanView;
    private View backView;
    private View cancelView;
    private View resetDeviceView;
    private View scanDeviceView;

    public DevConfigIntroduceActivity_ViewBinding(DevConfigIntroduceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the id is missing from the layout,
        // so every id used below must exist in the inflated view.
        view = Utils.findRequiredView(source, R.id.ll_reset_device, "field 'llResetDevice' and method 'onClick'");
        target.llResetDevice = Utils.castView(view, R.id.ll_reset_device, "field 'llResetDevice'", LinearLayout.class);
        resetDeviceView = view;
        // DebouncingOnClickListener drops a click that arrives while another is still being
        // dispatched. Otherwise it calls doClick, which hands the view to the activity's switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_scan_device, "field 'llScanDevice' and method 'onClick'");
        target.llScanDevice = Utils.castView(view, R.id.ll_scan_device, "field 'llScanDevice'", LinearLayout.class);
        scanDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Views without a field are only looked up and wired; the activity keeps no reference to
        // them.
        view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onClick'");
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.btnContinue_scan, "method 'onClick'");
        continueScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_config_device_cancel, "method 'onClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DevConfigIntroduceActivity activity = target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared before anything else, so the null check above catches any repeat
            // call.
            target = null;
            activity.llResetDevice = null;
            activity.llScanDevice = null;
            // Each listener is removed before its reference is dropped, so these views no longer
            // call into the activity.
            resetDeviceView.setOnClickListener(null);
            resetDeviceView = null;
            scanDeviceView.setOnClickListener(null);
            scanDeviceView = null;
            continueView.setOnClickListener(null);
            continueView = null;
            continueScanView.setOnClickListener(null);
            continueScanView = null;
            backView.setOnClickListener(null);
            backView = null;
            cancelView.setOnClickListener(null);
            cancelView = null;
        }
    }
}
