/*
 * Binds DAVoiceSetActivity's views and clicks without reflection. The constructor looks up each
 * required view in the source view, stores it in the activity's fields and sends clicks on both
 * header icons and bt_next to onViewClicked through debouncing listeners. unbind reverses this
 * once: it nulls the fields and detaches the three click listeners, and a second call throws
 * IllegalStateException.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;
import com.taltalia.bell.widget.FontButton;

public class DAVoiceSetActivity_ViewBinding implements Unbinder {
    private DAVoiceSetActivity target;

    /**
     * Clickable views are kept so unbind can detach their listeners.
     */
    private View ivLeftView;
    private View ivRightView;
    private View btNextView;

    public DAVoiceSetActivity_ViewBinding(DAVoiceSetActivity target, View source) {
        this.target = target;

        View view;
        // Fails with an error naming this field and method if the layout lacks the id.
        view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
        target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        ivLeftView = view;
        // The debouncing listener drops rapid repeat clicks before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClicked'");
        target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
        ivRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'btNext' and method 'onViewClicked'");
        target.btNext = Utils.castView(view, R.id.bt_next, "field 'btNext'", FontButton.class);
        btNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvVolumeHint = Utils.findRequiredViewAsType(source, R.id.tv_volume_hint, "field 'tvVolumeHint'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        DAVoiceSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so a repeated unbind hits the guard above; once btNext is null, the
        // activity's countdown tick stops itself.
        this.target = null;

        target.ivLeft = null;
        target.ivRight = null;
        target.btNext = null;
        target.tvVolumeHint = null;
        target.tvStatus = null;

        ivLeftView.setOnClickListener(null);
        ivLeftView = null;
        ivRightView.setOnClickListener(null);
        ivRightView = null;
        btNextView.setOnClickListener(null);
        btNextView = null;
    }
}
