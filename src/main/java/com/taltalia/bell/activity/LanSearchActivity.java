/*
 * Searches the local network for devices, lists their GIDs and opens DeviceAddActivity for the
 * chosen one. Each onResume clears the list, shows a progress bar and posts message 6, which
 * starts LanSearchIndep and schedules a 10-second timeout as message 7. onSearched appends gid and
 * ip maps to the list shared with the adapter. onSearchFinish cancels the timeout and posts
 * message 5, which hides the progress bar and then either redraws the results or shows a failure
 * toast. GIDs longer than seven characters appear masked and must be confirmed through
 * CustomUidDialog before adding.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.view.CustomUidDialog;
import com.taltalia.core.util.Logger;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LanSearchActivity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {

    private ImageView backImageView;
    private ImageView cancelImageView;
    private RelativeLayout listContainer;
    private ListView listView = null;
    private DeviceListAdapter adapter = null;
    /**
     * The same list object is handed to DeviceListAdapter, so clears and appends here appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
    private LanSearchIndep lanSearch = null;
    /**
     * Created while the activity is constructed, so it uses the main thread's looper, and its
     * messages run on that thread.
     */
    SearchHandler searchHandler = new SearchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lansearch);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        listContainer = findViewById(R.id.lanListView_RelativieLayout);
        backImageView = findViewById(R.id.iv_back);
        cancelImageView = findViewById(R.id.iv_config_device_cancel);
        listView = findViewById(R.id.lanListview);
    }

    @Override
    protected void initData() {
        backImageView.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String gid = (String) (devices.get(position).get("gid"));
                // A missing GID, or one of seven characters or fewer, goes straight to adding;
                // longer ones need their masked middle characters typed in first.
                if (gid == null || gid.length() <= 7) {
                    Intent intent = new Intent(LanSearchActivity.this, DeviceAddActivity.class);
                    intent.putExtra("GID", gid);
                    startActivity(intent);
                } else {
                    showVerifyDialog(gid);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        adapter = new DeviceListAdapter(this, devices);
        listView.setAdapter(adapter);
        // The activity serves as both context and search listener; no search runs until message 6
        // is handled.
        lanSearch = new LanSearchIndep(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen starts a fresh search and drops the earlier results.
        this.devices.clear();
        AppUtils.showProgressBar(listContainer, getApplicationContext());
        // Starting through the handler lets onResume return before start() runs on a later pass of
        // the message loop.
        searchHandler.sendEmptyMessage(6);
        refreshDeviceList();
    }

    /**
     * BellDatabase is opened and closed around refreshList, which only tells the adapter to redraw
     * from devices.
     */
    private void refreshDeviceList() {
        BellDatabase db = new BellDatabase(this);
        refreshList(db);
        db.close();
    }


    private void showVerifyDialog(final String gid) {
        final CustomUidDialog dialog = new CustomUidDialog(this);
        // The prefix is the first three characters and the suffix everything from index 7, e.g.
        // XYZ9876QR gives XYZ and QR, leaving the four masked characters for the user to enter.
        dialog.setPrefix(gid.substring(0, 3));
        dialog.setSuffix(gid.substring(7, gid.length()));
        dialog.setUidListener(new CustomUidDialog.UidInputListener() {
            @Override
            public void onUidEntered(String uid) {
                // The uid handed back must equal the whole GID; on a mismatch a toast appears and
                // the dialog stays open.
                if (!uid.equals(gid)) {
                    // 序列号错误
                    showToastById(R.string.DM_add_uid_error);
                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(LanSearchActivity.this, DeviceAddActivity.class);
                    intent.putExtra("GID", uid);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    private void refreshList(BellDatabase db) {
        adapter.notifyDataSetChanged();
    }

    class DeviceListAdapter extends BaseAdapter {

        private Context context = null;
        private ArrayList<HashMap<String, Object>> devices = null;
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context, ArrayList<HashMap<String, Object>> devices) {
            this.context = context;
            this.devices = devices;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            if (devices == null) {
                return 0;
            }
            return devices.size();
        }

        public Object getItem(int position) {
            return devices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;
            SearchHolder holder = null;
            // Rows are recycled: a row is inflated, and its views cached in a SearchHolder tag,
            // only when no convertView is offered.
            if (convertView == null) {
                holder = new SearchHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                retView = inflater.inflate(R.layout.item_lan_search_device, null);
                holder.nameView = retView.findViewById(R.id.tv_dev_name);
                holder.iconView = retView.findViewById(R.id.iv_icon);
                retView.setTag(holder);
            } else {
                retView = convertView;
                holder = (SearchHolder) convertView.getTag();
            }
            String gid = (String) (devices.get(position).get("gid"));
            // Characters 3 to 6 of a GID over 7 characters are masked, as the UID dialog asks for
            // them, e.g. "ABC1234XYZ" shows as "ABC****XYZ".
            if (!TextUtils.isEmpty(gid) && gid.length() > 7) {
                char[] charArray = gid.toCharArray();
                Arrays.fill(charArray, 3, 7, '*');
                gid = String.valueOf(charArray);
            }
            holder.nameView.setText(gid);
            holder.iconView.setImageResource(R.drawable.newdevice_list_icon);
            return retView;
        }

        private class SearchHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the search and clearing all pending handler messages keeps a queued start or
        // timeout from reaching the nulled lanSearch. Both steps run on the main thread, so no
        // message can be handled in between.
        lanSearch.release();
        lanSearch = null;
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Static, with only a weak reference, so delayed messages in the queue do not hold a destroyed
     * activity in memory. Messages handled after the activity is collected are ignored.
     */
    private static class SearchHandler extends Handler {

        private final WeakReference<LanSearchActivity> activityRef;

        private SearchHandler(LanSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LanSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 6 starts a search, 7 is its timeout, and 5 means the search reported it had
            // finished.
            switch (msg.what) {
                case 6: {
                    int ret = activity.lanSearch.start();
                    Logger.debug("lanSearcher.start:  ret =" + ret);
                    // If onSearchFinish has not arrived within 10 seconds, message 7 hides the
                    // progress bar and reports failure.
                    activity.searchHandler.sendEmptyMessageDelayed(7, 10000);
                }
                break;
                case 5: {
                    // 隐藏搜索正在搜动画
                    AppUtils.hideProgressBar(activity.listContainer);

                    // A finished search that found nothing is reported as a failure, just like a
                    // timeout.
                    if (activity.devices != null && activity.devices.size() == 0) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.DM_Search_Fail),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        activity.refreshDeviceList();
                    }

                }
                break;
                case 7: {
                    // 隐藏搜索正在搜动画
                    AppUtils.hideProgressBar(activity.listContainer);
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.DM_Search_Fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSearched(String gid, String addr) {
        Logger.debug("onSearched");
        HashMap<String, Object> mapDeviceInfo = new HashMap<>();
        mapDeviceInfo.put("gid", gid);
        mapDeviceInfo.put("ip", addr);
        // Entries are appended as they are found, and the list is redrawn once message 5 handles
        // the finished search.
        devices.add(mapDeviceInfo);
    }

    @Override
    public void onSearchFinish() {
        Logger.debug("onSearchFinish");
        // Cancelling the pending timeout first stops a failure toast from following a search that
        // did finish.
        searchHandler.removeMessages(7);

        searchHandler.sendEmptyMessage(5);
    }

    @Override
    public void onSearched2(String gid, String devName) {

    }
}
