/*
 * Lists the stored devices and keeps their online status current. Every resume reloads the static
 * devices list from BellDatabase, reverses it and fills in each status from DeviceState.
 * DeviceStatusEvent posts arriving through EventBus update one entry in place. The adapter wraps
 * that same list, so each change is followed by notifyDataSetChanged. The title shows the device
 * count, and the add controls start AddListActivity.
 */
package com.taltalia.bell.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.adapter.DeviceListAdapter;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.pair.DeviceStatusEvent;
import com.taltalia.core.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * Class:DeviceListFragment
 * </p>
 */
public class DeviceListFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares it; the adapter holds this reference, so
     * the list must be filled in place rather than reassigned.
     */
    public static ArrayList<DeviceBean> devices = new ArrayList<>();
    private Context context;
    private TextView titleView;
    private ListView listView;
    private TextView addText;
    private ImageView addIcon;
    private DeviceListAdapter adapter;
    private Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_device, null);
        titleView = view.findViewById(R.id.tv_app_title_text);
        addText = view.findViewById(R.id.tv_add_dev);
        addIcon = view.findViewById(R.id.iv_add_dev);
        addButton = view.findViewById(R.id.btn_add_device);
        addIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView = view.findViewById(R.id.lanListview);
        adapter = new DeviceListAdapter(getActivity(), devices);
        listView.setAdapter(adapter);
        context = container.getContext();
        // Registered here and unregistered in onDestroyView, so each created view registers once;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("onDestroyView");
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery means the adapter is notified on the UI thread even when the event is posted
     * from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChange(DeviceStatusEvent event) {
        Logger.info("gid: " + event.getDeviceId() + ", status: " + event.getStatus());
        try {
            // Compares the event's device id with each gid and updates only the first match; an
            // event for an unknown gid leaves the list as it is but still refreshes the adapter.
            for (DeviceBean bean : devices) {
                if (bean.getGid().equals(event.getDeviceId())) {
                    bean.setStatus(event.getStatus());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("onActivityCreated()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_device:
            case R.id.iv_add_dev:
                Intent intent = new Intent(getActivity(), AddListActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDevices();
        // The title mode depends on the count just loaded, so it must run after loadDevices.
        updateTitle(devices.size() != 0);
    }

    private void updateTitle(boolean isModeDeviceList) {
        if (isModeDeviceList) {
            // With three devices, for example, the title becomes the TB_Device string followed by
            // (3); with none, it shows the plain string, and the add button and text replace the
            // small add icon.
            String value = getResources().getString(R.string.TB_Device)
                    + "(" + devices.size() + ")";
            titleView.setText(value);
            addButton.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.TB_Device);
            addButton.setVisibility(View.VISIBLE);
            addText.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
        }
    }

    private void loadDevices() {
        BellDatabase db = new BellDatabase(getActivity());
        DeviceManager.getInstance().queryDevices(db, devices);
        db.close();
        // The database is closed once queryDevices has returned, and the reversal flips the order
        // it produced before each status is applied.
        Collections.reverse(devices);
        for (DeviceBean bean : devices) {
            bean.setStatus(DeviceState.getChannelState(bean.getGid()));
        }
        adapter.notifyDataSetChanged();
    }
}
