/*
 * Binds call-log entries (AlarmBean) to list rows that show the device name, a formatted time and
 * a type icon, and in CallLogMode.Edit adds a checkbox to each row for multi-selection. Two
 * SparseArrays keyed by list position share the selection. checkStates decides what each checkbox
 * shows when its row is bound. checkedItems holds the selected beans, which the ResultCallback
 * receives with their count after each change. toggleAll selects or clears every row, and
 * removeItems deletes chosen entries from storage and then from the list.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.callback.ResultCallback;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.PushManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.CallLogMode;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and replaceable through setItems; getCount treats null as an empty list.
     */
    public ArrayList<AlarmBean> items = null;
    private CallLogMode mode;
    /**
     * A missing key reads as UnCheck, so a freshly created adapter shows every checkbox unchecked.
     */
    private SparseArray<SelectState> checkStates = new SparseArray<>();
    private SparseArray<AlarmBean> checkedItems = new SparseArray<>();
    private ArrayList<HashMap<String, Object>> mapItems = new ArrayList<>();
    private ResultCallback listener;

    /**
     * Replaces the list without notifying the view, so the caller must call notifyDataSetChanged;
     * both position-keyed selection maps keep their old entries.
     */
    public void setItems(ArrayList<AlarmBean> items) {
        this.items = items;
    }

    public enum SelectState {Checked, UnCheck}

    /**
     * Resets only the displayed states; checkedItems keeps its beans and the listener is not
     * called.
     */
    public void clearCheckStates() {
        checkStates.clear();
    }

    public void setMode(CallLogMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Flips only checkStates. checkedItems catches up during the rebind, when a visible Edit-mode
     * row's setChecked changes its box and the checkbox listener runs.
     */
    public void toggleCheck(int position) {
        boolean isChecked = checkStates.get(position, SelectState.UnCheck) == SelectState.Checked;
        checkStates.put(position, isChecked ? SelectState.UnCheck : SelectState.Checked);
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(ResultCallback listener) {
        this.listener = listener;
    }

    public CallLogAdapter(ArrayList<AlarmBean> items, Context context, CallLogMode mode) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CallLogHolder holder;

        if (convertView == null) {
            holder = new CallLogHolder();
            convertView = inflater.inflate(R.layout.item_call_log_list, null);
            holder.nameText = convertView.findViewById(R.id.tv_dev_name_call_log_list);
            holder.timeText = convertView.findViewById(R.id.tv_call_time_call_log_list);
            holder.typeIcon = convertView.findViewById(R.id.iv_call_log_list);
            holder.arrowIcon = convertView.findViewById(R.id.iv_all_activity_right);
            holder.checkBox = convertView.findViewById(R.id.cb_diainfo);
            convertView.setTag(holder);
        } else {
            holder = (CallLogHolder) convertView.getTag();
        }

        final AlarmBean item = items.get(position);

        if (mode == CallLogMode.Edit) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.GONE);
            // The new listener is attached before setChecked below, so the change callback that
            // setChecked fires uses this row's position. Attached afterwards, a recycled view
            // would run its old listener with the position it showed before. Through that
            // callback, binding also syncs checkedItems with checkStates and notifies the
            // listener.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AlarmBean chkItem = checkedItems.get(position, null);

                    if (isChecked) {
                        checkStates.put(position, SelectState.Checked);
                        if (chkItem == null) {
                            checkedItems.put(position, item);
                        }
                    } else {
                        if (chkItem != null) {
                            checkedItems.delete(position);
                        }
                        checkStates.put(position, SelectState.UnCheck);
                    }

                    if (listener != null) {
                        // The callback gets the adapter's own checkedItems array, which later
                        // selections and removeItems keep changing.
                        listener.onResult(checkedItems.size(), checkedItems);
                    }
                }
            });

            SelectState state =  checkStates.get(position, SelectState.UnCheck);

            if (state == SelectState.Checked) {
                holder.checkBox.setChecked(true);
            } else if (state == SelectState.UnCheck) {
                holder.checkBox.setChecked(false);
            }

        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space in the row.
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(item.getDeviceName());

        // A null date leaves dateStr null, and setText(null) shows an empty time.
        String dateStr = null;
        if (item.getDate() != null) {
            dateStr = formatTime(item.getDate());
        }
        holder.timeText.setText(dateStr);
        int isrefuse = items.get(position).getIsRefuse();
        String alarmType = items.get(position).getAlarmType();

        // An alarm type of "2" takes precedence over the refuse flag. Otherwise 0 shows the
        // answered icon and 1 the refused icon, and any other value sets no icon.
        if (alarmType != null && alarmType.equals("2")) {
            holder.typeIcon.setImageResource(R.drawable.ico_motion);
        } else if (isrefuse == 0) {
            holder.typeIcon.setImageResource(R.drawable.ico_ring_answer);
        } else if (isrefuse == 1) {
            holder.typeIcon.setImageResource(R.drawable.ico_calling_refuse);
        }

        holder.nameText.setTextColor(context.getResources().getColor(R.color.black_bg));
        holder.arrowIcon.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Expects at least 14 characters laid out as YYYYMMDDhhmmss, and a shorter string throws. For
     * example, that layout becomes "hh:mm:ss   YYYY-MM-DD" with three spaces between time and
     * date.
     */
    private String formatTime(String time) {
        String year = time.substring(0, 4);
        String month = time.substring(4, 6);
        String day = time.substring(6, 8);
        String hour = time.substring(8, 10);
        String min = time.substring(10, 12);
        String sec = time.substring(12, 14);

        return hour + ":" + min + ":" + sec + "   " + year + "-" + month + "-" + day;
    }

    /**
     * Passing false checks every position and adds any missing bean; passing true unchecks every
     * position and drops its bean. The view is then rebound, and the listener hears the new count
     * once.
     */
    public void toggleAll(boolean clear) {
        for (int i = 0; i < items.size(); i++) {
            AlarmBean chkItem = checkedItems.get(i, null);
            AlarmBean item = items.get(i);

            if (!clear) {
                checkStates.put(i, SelectState.Checked);

                if (chkItem == null) {
                    checkedItems.put(i, item);
                }
            } else {
                checkStates.put(i, SelectState.UnCheck);

                if (chkItem != null) {
                    checkedItems.delete(i);
                }
            }
        }

        notifyDataSetChanged();

        if (listener != null) {
            listener.onResult(checkedItems.size(), checkedItems);
        }

    }

    /**
     * The parameter shadows the field: items here is the caller's selection, and this.items is the
     * adapter's list. Each selected bean removes at most one row, the first whose date equals its
     * own, so dates act as the match key.
     */
    public void removeItems(SparseArray<AlarmBean> items) {
        BellDatabase database = new BellDatabase(context);

        int size = items.size();
        for (int i = 0; i < size; i++) {
            AlarmBean item = items.valueAt(i);
            String date = item.getDate();

            for (int j = 0; j < this.items.size(); j++) {
                AlarmBean callLogBean = this.items.get(j);
                if (callLogBean.getDate().equals(date)) {
                    // The stored log is deleted by its date (delete type 4) before the row leaves
                    // the list.
                    PushManager.getInstance().deleteCallLog(database, date, 4);
                    this.items.remove(callLogBean);
                    break;
                }
            }
        }

        database.close();
        clearCheckStates();
        // Empties the caller's SparseArray; when that is checkedItems, the selection is cleared as
        // well.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class CallLogHolder {
        TextView nameText;
        TextView timeText;
        ImageView typeIcon;
        ImageView arrowIcon;
        CheckBox checkBox;
    }
}
