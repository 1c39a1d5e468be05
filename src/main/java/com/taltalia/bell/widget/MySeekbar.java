/*
 * Couples a SeekBar to static fields of DoorDelayActivity. It reads the saved position when
 * attached, rewrites the delay label on every progress change, and exposes itself through a static
 * field so other code can read the chosen value.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.taltalia.bell.activity.DoorDelayActivity;
import com.taltalia.bell.database.BellDatabase;

/**
 * Door delay slider of DoorDelayActivity. The newest instance is kept in {@link #instance} for the
 * save button; it starts at the position saved for DoorDelayActivity.gid and shows the chosen
 * delay in DoorDelayActivity.delayTimeView. One step is one second.
 */
public class MySeekbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Each new construction replaces it and nothing clears it, so it refers to the latest slider
     * built.
     */
    public static MySeekbar instance;

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DoorDelayActivity sets gid after the layout is inflated, so the saved position is read here.
        if (DoorDelayActivity.gid != null) {
            BellDatabase database = new BellDatabase(getContext());
            setProgress(database.getSeekbarPosition(DoorDelayActivity.gid));
            database.close();
        }
        // Called directly because setProgress raises no change event when the saved position
        // equals the current one, and there is no setProgress at all when gid is null.
        showValue();
    }

    public int getValue() {
        return getProgress();
    }

    public String getValueText() {
        return String.valueOf(getProgress());
    }

    private void showValue() {
        if (DoorDelayActivity.delayTimeView != null) {
            // Progress 7 is shown as 7s; without a label view nothing is shown.
            DoorDelayActivity.delayTimeView.setText(getValueText() + "s");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
