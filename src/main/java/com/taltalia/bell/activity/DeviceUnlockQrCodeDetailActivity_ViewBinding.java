/*
 * Binds the views of DeviceUnlockQrCodeDetailActivity. It assigns the QR image, the two text views
 * and the title to the activity's fields. It also attaches debouncing click listeners on six
 * action views: back, home, share, edit, share link and save. All of them call onViewClicked,
 * which tells them apart by view ID. unbind clears the fields and listeners, and throws if called
 * twice.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;
import com.taltalia.bell.widget.FontTextView;

public class DeviceUnlockQrCodeDetailActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can null the activity's fields; cleared there to mark the binding as
     * released.
     */
    private DeviceUnlockQrCodeDetailActivity target;

    /**
     * The six action views are kept only so unbind can remove their listeners.
     */
    private View viewIvLeft;
    private View viewIvRight;
    private View viewIvShare;
    private View viewIvEdit;
    private View viewClShareLink;
    private View viewIvSave;

    public DeviceUnlockQrCodeDetailActivity_ViewBinding(final DeviceUnlockQrCodeDetailActivity target, View source) {
        this.target = target;
        View view;

        // A required lookup throws if the layout has no such ID or the view is of another type, so
        // a broken layout fails when the screen opens.
        target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'tvTimes'", TextView.class);
        target.tvTitleCenterText = Utils.findRequiredViewAsType(source, R.id.tv_title_edit, "field 'tvTitleCenterText'", FontTextView.class);
        // Back: onViewClicked finishes the activity.
        view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
        viewIvLeft = view;
        // Debouncing drops a click that follows another before it is handled, so a double tap
        // cannot run an action twice.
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
        // Share image: writes the bitmap to a file, then offers it to other apps.
        view = Utils.findRequiredView(source, R.id.iv_share, "method 'onViewClicked'");
        viewIvShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Edit: opens the add screen with this code's info string and device.
        view = Utils.findRequiredView(source, R.id.iv_edit, "method 'onViewClicked'");
        viewIvEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Share link: sends a text link built from the code's info string.
        view = Utils.findRequiredView(source, R.id.cl_share_link, "method 'onViewClicked'");
        viewClShareLink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Save: writes the bitmap to a file, then passes it to FileUtil.saveImage.
        view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
        viewIvSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceUnlockQrCodeDetailActivity target = this.target;
        // A second call finds target null and throws, because the listener views below were
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivQrCode = null;
        target.tvTime = null;
        target.tvTimes = null;
        target.tvTitleCenterText = null;

        // Each listener is removed before its view field is dropped, so the views stop pointing
        // back at the activity.
        viewIvLeft.setOnClickListener(null);
        viewIvLeft = null;
        viewIvRight.setOnClickListener(null);
        viewIvRight = null;
        viewIvShare.setOnClickListener(null);
        viewIvShare = null;
        viewIvEdit.setOnClickListener(null);
        viewIvEdit = null;
        viewClShareLink.setOnClickListener(null);
        viewClShareLink = null;
        viewIvSave.setOnClickListener(null);
        viewIvSave = null;

    }
}
