/*
 * Builds a popup whose content is an optional title above a list of mode icons fed by
 * PlayModeAdapter. A row tap closes the popup and forwards the row position to whatever listener
 * is set at that moment.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalia.bell.adapter.PlayModeAdapter;

/**
 * Stream-mode chooser of the live view: one icon per mode, the current one pressed. A tap hands
 * the mode's position to the listener and closes the popup.
 */
public class PreviewModePopup extends PopupWindow {
    /**
     * May stay null; taps then only close the popup.
     */
    private OnModeSelectListener listener;

    public interface OnModeSelectListener {
        void switchStreamPosition(int position);
    }

    public PreviewModePopup(Context context, String title, int[] drawables, int selected) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            content.addView(titleView);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new PlayModeAdapter(context, drawables, selected));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The title is a separate view outside the list, so position 0 is always the
                    // first entry of drawables.
                    listener.switchStreamPosition(position);
                }
            }
        });
        content.addView(listView);
        setContentView(content);
        // Focusable and outside-touchable, with a background drawable set, so a touch outside the
        // popup or the back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(OnModeSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        // Drops the popup down below the anchor, with left edges aligned where space allows.
        showAsDropDown(anchor);
    }
}
