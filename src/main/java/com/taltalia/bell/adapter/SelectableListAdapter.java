/*
 * Single-choice list adapter that works in one of two modes, chosen by its constructor: rows from
 * an array of names, or rows from an array of drawable ids. The row at selectedPosition shows a
 * check icon and every other row hides it. selectedPosition is public, so callers change it
 * directly and then call notifyDataSetChanged to move the check.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;

/**
 * 单选列表
 */
public class SelectableListAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private int[] imageIds;
    /**
     * Kept as a field, but it is reset and reassigned on every getView call, so only the row being
     * bound uses it.
     */
    private ListItemHolder holder = null;
    public int selectedPosition;

    /**
     * Returns "" when the adapter was built from image ids, and getItem returns the same value.
     */
    public String getName(int position) {
        return names != null ? names[position] : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adddev_dialog_item, parent, false);
            holder = new ListItemHolder();
            holder.nameText = convertView.findViewById(R.id.tv_left);
            holder.checkIcon = convertView.findViewById(R.id.iv_right);
            holder.icon = convertView.findViewById(R.id.iv_left);
            holder.divider = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        // Image mode applies only when names is null: the text is hidden, and the icon and divider
        // are shown. In name mode only the text is set, and the icon and divider keep whatever
        // visibility the layout gives them.
        if (names == null && imageIds != null) {
            holder.nameText.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(imageIds[position]);
        } else {
            holder.nameText.setText(names != null ? names[position] : null);
        }

        if (selectedPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Names take precedence over image ids for the count; with neither array, the list is
        // empty.
        if (names != null) {
            return names.length;
        }

        if (imageIds != null) {
            return imageIds.length;
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SelectableListAdapter(Context context, String[] names, int selectedPosition) {
        this.context = context;
        this.names = names;
        this.selectedPosition = selectedPosition;
    }

    public SelectableListAdapter(Context context, int[] imageIds, int selectedPosition) {
        this.context = context;
        this.imageIds = imageIds;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returning false makes the list ask isEnabled for each position. BaseAdapter's default
     * isEnabled still returns true for every row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private class ListItemHolder {
        private TextView nameText;
        private ImageView checkIcon;
        private ImageView icon;
        private View divider;
    }
}
