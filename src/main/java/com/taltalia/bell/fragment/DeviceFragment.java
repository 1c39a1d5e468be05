/*
 * Shows the saved call log in a ListView built in code, with a two-button bar under it that is
 * visible only in edit mode. The parent fragment drives the tabs: onAttach gives it one TabFilter
 * per tab, and selecting a tab stores the filter and reloads rows from BellDatabase through
 * PushManager. onResume reloads as well, so entries saved while the page was hidden appear. The
 * adapter reports checked rows through its selector listener, and the last SparseArray it reported
 * is what the delete confirmation removes.
 */
package com.taltalia.bell.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.CallLogAdapter;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.PushManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.CallLogMode;

import java.util.ArrayList;

/**
 * Call log page of DialInfoFragment, newest entry first. It answers the parent's all / rings /
 * motion listeners by filtering the log (motion alarms have type "2"). A long press opens edit
 * mode: rows get check boxes, and the bar below deletes the checked entries or leaves the mode.
 */
public class DeviceFragment extends Fragment {
    /**
     * Filter codes. Only the motion test reads the alarm type, so RINGS keeps every entry whose
     * type is not "2".
     */
    private static final int ALL = 0, RINGS = 1, MOTION = 2;
    /**
     * The adapter holds this list by reference. A reload clears and refills it in place and then
     * notifies the adapter, so the list object is never replaced.
     */
    private final ArrayList<AlarmBean> items = new ArrayList<>();
    private CallLogAdapter adapter;
    private View editBar;
    private Button deleteButton;
    /**
     * The selection most recently reported by the adapter. It is null until the adapter's selector
     * listener first fires.
     */
    private SparseArray<AlarmBean> selection;
    private int filter = ALL;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment only attaches when nested inside DialInfoFragment.
        DialInfoFragment parent = (DialInfoFragment) getParentFragment();
        parent.setOnDiaInfoSideAllActivityListener(new TabFilter(ALL));
        parent.setOnDiaInfoSideRingsListener(new TabFilter(RINGS));
        parent.setOnDiaInfoSideMotionListener(new TabFilter(MOTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        adapter = new CallLogAdapter(items, context, CallLogMode.Normal);
        // count enables or disables delete. data arrives untyped and is cast to the SparseArray of
        // AlarmBean that removeItems takes.
        adapter.setOnItemSelectorListener((count, data) -> {
            selection = (SparseArray<AlarmBean>) data;
            deleteButton.setEnabled(count > 0);
        });
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // A long press on any row enters edit mode. Returning true consumes the press, so no click
        // follows it.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            setEditMode(true);
            return true;
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps toggle check boxes only while the edit bar is showing. In normal mode a tap
            // does nothing.
            if (editBar.getVisibility() == View.VISIBLE) {
                adapter.toggleCheck(position);
            }
        });

        deleteButton = new Button(context);
        deleteButton.setText(R.string.DM_Device_Delete);
        // Deletion asks first. Only the positive button removes the selection and then leaves edit
        // mode, which also clears the checks.
        deleteButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.CL_ConfirmDelete)
                .setPositiveButton(R.string.CL_OK, (dialog, which) -> {
                    adapter.removeItems(selection);
                    setEditMode(false);
                })
                .setNegativeButton(R.string.CL_Cancel, null)
                .show());
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.CL_Cancel);
        cancelButton.setOnClickListener(v -> setEditMode(false));
        LinearLayout bar = new LinearLayout(context);
        // Zero width with weight 1 on both buttons splits the bar into two equal halves.
        bar.addView(deleteButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editBar = bar;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the list all the space left above the bar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        // Runs after deleteButton and editBar exist, since it uses both. The page starts in normal
        // mode with the bar hidden.
        setEditMode(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCallLogs();
    }

    private void loadCallLogs() {
        // A fresh database per load, closed inside the subscriber once the rows arrive.
        BellDatabase database = new BellDatabase(getContext());
        PushManager.getInstance().loadCallLogs(database).subscribe(callLogs -> {
            database.close();
            items.clear();
            // Rows come oldest first; each kept one goes to the top.
            for (AlarmBean callLog : callLogs) {
                boolean motion = "2".equals(callLog.getAlarmType());
                // For example, with RINGS a type "2" row gives motion true, false == true is
                // false, and the row is skipped, while a type "14" row gives false == false and is
                // kept. MOTION keeps only "2", and ALL keeps every row.
                if (filter == ALL || (filter == MOTION) == motion) {
                    items.add(0, callLog);
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Leaving edit mode unchecks every row.
     */
    private void setEditMode(boolean edit) {
        if (!edit) {
            adapter.toggleAll(true);
        }
        adapter.setMode(edit ? CallLogMode.Edit : CallLogMode.Normal);
        // Disabled on entry as well, since nothing is checked yet.
        deleteButton.setEnabled(false);
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * One tab of the parent: selecting it (or a delete-all) reloads the log with its filter;
     * leaving it ends edit mode.
     */
    private class TabFilter implements DialInfoFragment.AllActivityListener, DialInfoFragment.RingsListener,
            DialInfoFragment.MotionListener {
        private final int type;

        TabFilter(int type) {
            this.type = type;
        }

        @Override
        public void onSelected() {
            // The filter is stored before the reload, so loadCallLogs applies the new tab.
            filter = type;
            loadCallLogs();
        }

        @Override
        public void onDeselected() {
            setEditMode(false);
        }
    }
}
