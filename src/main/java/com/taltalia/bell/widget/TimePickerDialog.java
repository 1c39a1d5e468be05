/*
 * Shows three NumberPicker wheels above an OK button inside a dialog. setOptions gives each wheel
 * the range 0 to size - 1 and string labels, setSelectedTime positions the wheels, and OK
 * dismisses the dialog and hands the three indices to the listener.
 */
package com.taltalia.bell.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.extel.extelconnect.R;

import java.util.List;

/**
 * Day / hour / minute picker. Each wheel shows its option list; OK reports the chosen positions
 * (not values) to the listener and closes the dialog.
 */
public class TimePickerDialog extends Dialog {
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    /**
     * Optional; without it, OK only closes the dialog.
     */
    private OnTimeSelectListener listener;

    public interface OnTimeSelectListener {
        void onTimeSelected(int day, int hour, int minute);
    }

    public TimePickerDialog(Context context) {
        super(context);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        dayPicker = new NumberPicker(context);
        hourPicker = new NumberPicker(context);
        minutePicker = new NumberPicker(context);
        wheels.addView(dayPicker);
        wheels.addView(hourPicker);
        wheels.addView(minutePicker);
        Button okButton = new Button(context);
        okButton.setText(R.string.CL_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // getValue is the index into the list given to setOptions, because each range
                    // starts at 0: with hour labels 00 to 23, choosing the label 08 reports 8.
                    listener.onTimeSelected(dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheels);
        content.addView(okButton);
        setContentView(content);
    }

    public void setOptions(List<String> days, List<String> hours, List<String> minutes) {
        setOptions(dayPicker, days);
        setOptions(hourPicker, hours);
        setOptions(minutePicker, minutes);
    }

    private static void setOptions(NumberPicker picker, List<String> options) {
        picker.setMinValue(0);
        // An options list needs at least one entry. With three entries the wheel covers 0 to 2,
        // one value per label, which setDisplayedValues requires.
        picker.setMaxValue(options.size() - 1);
        picker.setDisplayedValues(options.toArray(new String[0]));
    }

    /**
     * Takes indices, not labels, and should follow setOptions so the wheels already have their
     * ranges.
     */
    public void setSelectedTime(int day, int hour, int minute) {
        dayPicker.setValue(day);
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    public void setOnClickListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
