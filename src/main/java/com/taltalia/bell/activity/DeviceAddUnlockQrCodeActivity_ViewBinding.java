/*
 * Connects DeviceAddUnlockQrCodeActivity to its inflated layout, in the style of ButterKnife view
 * binding. The constructor looks up each required view by id, stores it in the activity's fields,
 * and sends every click on the seven clickable views to onViewClicked through a debouncing
 * listener. unbind reverses this by clearing the fields and listeners. It may run only once per
 * binding.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;
import com.taltalia.bell.widget.FontTextView;

public class DeviceAddUnlockQrCodeActivity_ViewBinding implements Unbinder {
    private DeviceAddUnlockQrCodeActivity target;

    /**
     * The clickable views are kept here so unbind can remove their listeners, including those of
     * views with no field on the activity.
     */
    private View deleteView;
    private View unlimitedView;
    private View foreverView;
    private View timeView;
    private View leftView;
    private View rightView;
    private View okView;

    public DeviceAddUnlockQrCodeActivity_ViewBinding(DeviceAddUnlockQrCodeActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the layout lacks the id or the view has another type,
        // so every bound view must exist.
        target.llAllUnlock = Utils.findRequiredViewAsType(source, R.id.ll_all_unlock, "field 'llAllUnlock'", LinearLayout.class);
        target.rvChannelList = Utils.findRequiredViewAsType(source, R.id.rv_channel_list, "field 'rvChannelList'", RecyclerView.class);
        View view;
        // The view is looked up first and cast afterwards because it serves both as a field and as
        // a click source.
        view = Utils.findRequiredView(source, R.id.bt_delete, "field 'btDelete' and method 'onViewClicked'");
        target.btDelete = Utils.castView(view, R.id.bt_delete, "field 'btDelete'", Button.class);
        deleteView = view;
        // A debouncing listener ignores a second click fired in quick succession, so a double tap
        // on OK or delete does not send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etQrCodeName = Utils.findRequiredViewAsType(source, R.id.et_qr_code_name, "field 'etQrCodeName'", EditText.class);
        target.etQrCodeUseNum = Utils.findRequiredViewAsType(source, R.id.et_qr_code_limited, "field 'etQrCodeUseNum'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_unlimited, "field 'ivUnlimited' and method 'onViewClicked'");
        target.ivUnlimited = Utils.castView(view, R.id.iv_unlimited, "field 'ivUnlimited'", ImageView.class);
        unlimitedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_qr_code_validity_day, "field 'tvDay'", TextView.class);
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_qr_code_validity_hour, "field 'tvHour'", TextView.class);
        target.tvMinute = Utils.findRequiredViewAsType(source, R.id.tv_qr_code_validity_minute, "field 'tvMinute'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_forever, "field 'ivForever' and method 'onViewClicked'");
        target.ivForever = Utils.castView(view, R.id.iv_forever, "field 'ivForever'", ImageView.class);
        foreverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cl_time, "field 'clTime' and method 'onViewClicked'");
        target.clTime = Utils.castView(view, R.id.cl_time, "field 'clTime'", ConstraintLayout.class);
        timeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvTitleCenterText = Utils.findRequiredViewAsType(source, R.id.tv_title_edit, "field 'tvTitleCenterText'", FontTextView.class);
        // iv_left, iv_right and bt_ok have no field, only a click listener.
        view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
        leftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_ok, "method 'onViewClicked'");
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local before this.target is cleared.
        DeviceAddUnlockQrCodeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first makes a second unbind call reach the IllegalStateException.
        this.target = null;

        target.llAllUnlock = null;
        target.rvChannelList = null;
        target.btDelete = null;
        target.etQrCodeName = null;
        target.etQrCodeUseNum = null;
        target.ivUnlimited = null;
        target.tvDay = null;
        target.tvHour = null;
        target.tvMinute = null;
        target.ivForever = null;
        target.clTime = null;
        target.tvTitleCenterText = null;

        // Removing the listeners drops the views' references to the activity through the anonymous
        // listeners.
        deleteView.setOnClickListener(null);
        deleteView = null;
        unlimitedView.setOnClickListener(null);
        unlimitedView = null;
        foreverView.setOnClickListener(null);
        foreverView = null;
        timeView.setOnClickListener(null);
        timeView = null;
        leftView.setOnClickListener(null);
        leftView = null;
        rightView.setOnClickListener(null);
        rightView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
