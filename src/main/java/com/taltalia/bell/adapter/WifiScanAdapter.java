/*
 * Lists Wi-Fi scan results as device rows, each with a fixed icon and a name taken from the
 * result's SSID. The caller supplies the result list, and the adapter reads it directly for its
 * count and items.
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

import java.util.List;

public class WifiScanAdapter extends BaseAdapter {

    private List<ScanResult> results;
    private Context context;

    public WifiScanAdapter(List<ScanResult> scanResults, Context context) {
        this.results = scanResults;
        this.context = context;
    }

    /**
     * Swaps the list without notifying the view, so the caller must call notifyDataSetChanged; a
     * null list makes getCount throw.
     */
    public void setResults(List<ScanResult> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItemHolder holder;

        if (convertView == null) {
            holder = new WifiItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_device, null);
            holder.nameText = convertView.findViewById(R.id.tv_dev_name);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (WifiItemHolder) convertView.getTag();
        }

        // Drops the first three characters of the SSID, so "ABCdoor" shows as "door". An SSID
        // shorter than three characters throws StringIndexOutOfBoundsException.
        String name = results.get(position).SSID.substring(3);
        holder.nameText.setText(name);
        holder.iconView.setImageResource(R.drawable.newdevice_list_icon);
        return convertView;
    }

    private class WifiItemHolder {
        private TextView nameText;
        private ImageView iconView;
    }
}
