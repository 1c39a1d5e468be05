/*
 * Shows Wi-Fi scan results as rows with the SSID and a signal-strength icon, strongest network
 * first. The constructor and updateData both sort the given list in place before it is displayed.
 * The list must be an ArrayList, or the cast throws ClassCastException. getView maps each result's
 * signal level onto one of four icons.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    protected Context context;
    protected List<ScanResult> scanResults;

    private LayoutInflater inflater;

    public WifiListAdapter(Context context, List<ScanResult> scanResults) {
        super();
        this.context = context;
        this.scanResults = scanResults;
        inflater = LayoutInflater.from(context);
        // Sorting in place also reorders the caller's list, since the adapter keeps that same
        // reference.
        sortByLevel((ArrayList) scanResults);
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, but on reuse it is replaced by the view's tagged
        // holder.
        WifiViewHolder holder = new WifiViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifi_info, null);
            holder.ssidText = convertView.findViewById(R.id.tvSSID);
            holder.signalIcon = convertView.findViewById(R.id.lvSign);
            holder.signText = convertView.findViewById(R.id.tvSign);
            convertView.setTag(holder);
        }
        else {
            holder = (WifiViewHolder) convertView.getTag();
        }
        holder.ssidText.setText(scanResults.get(position).SSID);
        // Levels are negative dBm values, so their absolute value grows as the signal weakens: -45
        // gives 45 and wifi_4, -65 gives 65 and wifi_2, and -80 gives 80 and wifi_1.
        setSignalIcon(Math.abs(scanResults.get(position).level), holder.signalIcon);
        return convertView;
    }

    private void setSignalIcon(int level, ImageView signalIcon) {
        if (level <=50) {
            signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_4));
        }
        else if (50 < level && level <= 60) {
            signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_3));
        }
        else if (60 < level && level <= 70) {
            signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_2));
        }
        else if (level > 70) {
            signalIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_1));
        }
    }

    private void sortByLevel(ArrayList<ScanResult> results) {
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareResults((ScanResult) lhs, (ScanResult) rhs);
            }

            public int compareResults(ScanResult object1,
                                      ScanResult object2) {
                int level1 = object1.level;
                int level2 = object2.level;
                // Sorts in descending order: for -40 and -70, -70 - (-40) = -30, so -40 comes
                // first.
                return level2 - level1;
            }
        });
    }

    /**
     * Replaces the list, sorts it and then redraws. The new list must also be an ArrayList.
     */
    public void updateData(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
        sortByLevel((ArrayList) scanResults);
        notifyDataSetChanged();
    }

    static class WifiViewHolder {
        TextView ssidText;
        /**
         * Looked up when a row is created, but getView never sets its text.
         */
        TextView signText;
        ImageView signalIcon;
    }
}
