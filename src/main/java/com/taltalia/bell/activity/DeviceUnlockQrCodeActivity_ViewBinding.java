/*
 * Binds the views of DeviceUnlockQrCodeActivity: it assigns the hint text, list, refresh layout
 * and title to the activity's fields. It also attaches debouncing click listeners on the back,
 * home and add views, and all three call onViewClicked. unbind undoes every step, and a second
 * unbind fails.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;
import com.taltalia.bell.widget.FontTextView;

public class DeviceUnlockQrCodeActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can null the activity's view fields; set to null there to mark the binding as
     * cleared.
     */
    private DeviceUnlockQrCodeActivity target;

    /**
     * Kept only so unbind can detach their click listeners.
     */
    private View viewIvLeft;
    private View viewIvRight;
    private View viewTvAdd;

    public DeviceUnlockQrCodeActivity_ViewBinding(final DeviceUnlockQrCodeActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the layout lacks the ID or the view has another type, so
        // a layout change shows up when the screen opens.
        target.rvQrCode = Utils.findRequiredViewAsType(source, R.id.rv_exist_qr_code, "field 'rvQrCode'", RecyclerView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_exist_qr_code, "field 'tvHint'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_main, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.tvTitleCenterText = Utils.findRequiredViewAsType(source, R.id.tv_title_edit, "field 'tvTitleCenterText'", FontTextView.class);
        view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
        viewIvLeft = view;
        // The debouncing listener ignores a second click that comes before the first has been
        // handled, so a double tap cannot open two add screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
        viewIvRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add, "method 'onViewClicked'");
        viewTvAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceUnlockQrCodeActivity target = this.target;
        // Guards against a second call, since the listener views are already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvQrCode = null;
        target.tvHint = null;
        target.swipeRefreshLayout = null;
        target.tvTitleCenterText = null;

        // Listeners are detached so the views no longer hold the activity after unbinding.
        viewIvLeft.setOnClickListener(null);
        viewIvLeft = null;
        viewIvRight.setOnClickListener(null);
        viewIvRight = null;
        viewTvAdd.setOnClickListener(null);
        viewTvAdd = null;

    }
}
