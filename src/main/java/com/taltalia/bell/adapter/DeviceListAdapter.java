/*
 * Shows one row per DeviceBean, with a name, an online or offline badge and a thumbnail, and sizes
 * each row from the screen height. The thumbnail is read from a directory per device under the
 * application's thumbnail folder; an empty directory shows a placeholder image instead. Tapping
 * the thumbnail starts PreviewActivity with the device's gid and name as extras.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.DensityUtils;
import com.taltalia.core.util.FileUtils;
import com.taltalia.core.util.ScreenUtils;
import com.taltalia.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList<DeviceBean> devices = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private final int offset = 0;
    private int previewHeight;
    private String previewDir;

    @Override
    public int getCount() {
        if (devices == null) {
            return 0;
        }

        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public DeviceListAdapter(Context context, ArrayList<DeviceBean> devices) {
        this.context = context;
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;

        if (convertView == null) {
            holder = new DeviceViewHolder();

            convertView = inflater.inflate(R.layout.device_list_item, null);
            holder.nameText = convertView.findViewById(R.id.camera_name_text);
            holder.thumbnail = convertView.findViewById(R.id.camera_thumbnail_image);
            holder.stateIcon = convertView.findViewById(R.id.state_image);
            holder.cameraLayout = convertView.findViewById(R.id.camera);
            holder.titleLayout = convertView.findViewById(R.id.title_layout);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // Recomputed on every bind. Space left after the status bar and 145 dp is split so each
        // row's camera area is half of it. For example, a 1920 px screen with 145 dp at density 3
        // (435 px) and a 72 px status bar gives 1413, so each row is 706 px tall.
        previewHeight = ScreenUtils.getScreenHeight(context)
                - DensityUtils.dpToPx(context, 145f) - ScreenUtils.getStatusBarHeight(context);

        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, previewHeight / 2);
        holder.cameraLayout.setLayoutParams(lp);

        ViewGroup.LayoutParams tp = holder.thumbnail.getLayoutParams();
        RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) holder.titleLayout
                .getLayoutParams();

        // Integer math splits the row into thumbnail and title. For a 706 px row the thumbnail
        // gets 4236 / 7 = 605 px and the title 706 / 7 = 100 px.
        tp.height = lp.height * 6 / 7;
        ip.height = lp.height * 1 / 7;

        holder.thumbnail.setLayoutParams(tp);
        holder.titleLayout.setLayoutParams(ip);

        final DeviceBean device = devices.get(position);

        holder.nameText.setText(device.getDeviceName());

        // Any status above zero counts as online; zero or negative shows the offline badge.
        if (device.getStatus() > 0) {
            holder.stateIcon.setBackgroundResource(R.drawable.icotip_online);
        } else {
            holder.stateIcon.setBackgroundResource(R.drawable.icotip_offline);
        }

        // 设备缩略图文件夹
        previewDir = ((BellApplication) context.getApplicationContext()).getThumbnailDir()
                + StringUtils.toDirName(device.getGid()) + "/";
        if(FileUtils.isDirEmpty(previewDir)) {
            holder.thumbnail.setImageResource(R.drawable.ico_no_preview);
        } else {
            // Uses the first name that File.list returns, and File.list gives no fixed order. The
            // path is built, reduced to its name, then rebuilt into the same path. When
            // BitmapFactory.decodeFile cannot decode the file it returns null, and the thumbnail
            // is cleared.
            File file = new File(previewDir);
            String[] files = file.list();
            StringBuffer sb = new StringBuffer();
            sb.append(previewDir).append(files[0]);
            File thumbnail = new File(sb.toString());
            String name = thumbnail.getName();
            Bitmap bm = BitmapFactory.decodeFile(previewDir + name);
            holder.thumbnail.setImageBitmap(bm);
        }

        // A fresh listener is set on each bind, so a recycled row opens the device at its current
        // position.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPreview(position, PreviewActivity.class);
            }
        });

        return convertView;
    }

    /**
     * The extra keys "gid" and "device_name" must match what the started activity reads.
     */
    private void openPreview(int position, Class<?> cls) {
        DeviceBean bean = devices.get(position);
        Intent intent = new Intent(context, cls);
        intent.putExtra("gid", bean.getGid());
        intent.putExtra("device_name", bean.getDeviceName());

        context.startActivity(intent);
    }

    static class DeviceViewHolder {
        TextView nameText;
        ImageView thumbnail;
        ImageView stateIcon;
        RelativeLayout titleLayout;
        RelativeLayout cameraLayout;
    }

}
