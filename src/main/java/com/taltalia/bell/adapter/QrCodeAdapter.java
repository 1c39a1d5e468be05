/*
 * Lists unlock QR codes in a RecyclerView and reports taps on a code to an optional listener. Each
 * card shows the code's name, its remaining validity and its per-lock unlock counts. The two
 * static describe methods build that text and are public, so other screens can format a QrCode the
 * same way. One extra trailing position is bound as an invisible card.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.extel.extelconnect.R;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo.QrCode;
import com.taltalia.core.util.Logger;

import java.util.List;

public class QrCodeAdapter extends RecyclerView.Adapter<QrCodeAdapter.QrCodeHolder> {
    private List<QrCode> codes;

    private OnQrCodeClickListener listener;
    private Context context;

    public QrCodeAdapter(Context context, List<QrCode> codes) {
        this.context = context;
        this.codes = codes;
    }

    public void setOnQrCodeClickListener(OnQrCodeClickListener listener) {
        this.listener = listener;
    }

    public interface OnQrCodeClickListener {
        void onClicked(QrCode code);
    }

    @Override
    public QrCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QrCodeHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // One more than the number of codes. bindHolder hides the card at that last index, and
        // because INVISIBLE still takes layout space, the list keeps an empty slot at the end.
        return codes.size() + 1;
    }

    public QrCodeHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_unlock_qr_code, parent, false);
        return new QrCodeHolder(view);
    }

    public void bindHolder(QrCodeHolder holder, int position) {
        // Positions at or past codes.size() get a hidden card, and their click listener is left as
        // it was.
        if (position >= codes.size()) {
            holder.cardView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.cardView.setVisibility(View.VISIBLE);
        QrCode qrCode = codes.get(position);
        holder.nameText.setText(qrCode.getName());
        holder.timeText.setText(describeTime(context, qrCode));
        holder.timesText.setText(describeLocks(context, qrCode));
        // The lambda captures this position's QrCode, so a tap reports the code that the row
        // currently shows.
        holder.root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClicked(qrCode);
            }
        });
    }

    /**
     * Joins every lock's count across all channels with "/" separators. Locks with 3 and 5 give
     * "3/5/", which the step below turns into "3/5" plus a space and the times label. The loop
     * returns at the first lock whose count is -1, and that return skips the separator
     * replacement.
     */
    public static StringBuilder describeLocks(Context context, QrCode code) {
        StringBuilder stringBuilder = new StringBuilder();
        List<QvDeviceUnlockQrCodeInfo.Channel> channels = code.getChannels();

        for (QvDeviceUnlockQrCodeInfo.Channel channel : channels) {
            List<QvDeviceUnlockQrCodeInfo.Lock> locks = channel.getLocks();

            for (QvDeviceUnlockQrCodeInfo.Lock lock : locks) {

                // 如果有一把锁设置无限次，就直接显示无限次
                if (lock.getNumbers() == -1) {
                    stringBuilder.append(context.getString(R.string.key_unlimited));
                    return stringBuilder;
                } else {
                    stringBuilder.append(lock.getNumbers());
                    stringBuilder.append("/");
                }

            }
        }

        if (stringBuilder.length() > 0) {
            // Replaces only the trailing "/" with a space and the localized times label. An empty
            // result, which happens when no channel holds a lock, stays empty.
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), " " + context.getString(R.string.key_times));
        }

        return stringBuilder;
    }

    /**
     * Checks the cases in order: a times value of -1 means forever, a valid time of zero or less
     * means expired, and a valid time above times means not yet active. Only after these checks
     * does it spell out days, hours and minutes.
     */
    public static StringBuilder describeTime(Context context, QrCode code) {
        StringBuilder stringBuilder = new StringBuilder();
        if (code.getTimes() == -1) {
            stringBuilder.append(context.getString(R.string.key_forever));
            return stringBuilder;
        }

        // 获取剩余时间
        long time = code.getValidTime();
        if (time <= 0) {
            stringBuilder.append(context.getString(R.string.key_expired));
            return stringBuilder;
        }

        if (time > code.getTimes()) {
            stringBuilder.append(context.getString(R.string.key_not_active));
            return stringBuilder;
        }


        // 分钟转小时和天
        int d = (int) time / (24 * 60);
        int h = (int) (time - (24 * 60 * d)) / 60;
        int m = (int) (time - (24 * 60 * d) - h * 60);

        Logger.debug("startTime:" + code.getStartTime() + ", time:" + time + " ,day:" + d + "hour:" + h + "minute:" + m);
        if (d > 0) {
            stringBuilder.append(d);
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.key_day));
            stringBuilder.append(" ");
        }

        if (h > 0) {
            stringBuilder.append(h);
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.key_hour_h));
            stringBuilder.append(" ");
        }

        if (m > 0) {
            stringBuilder.append(m);
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.key_minute));
        }

        return stringBuilder;
    }

    /**
     * Holds the card, its clickable root and the three text views of one row.
     */
    static class QrCodeHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout root;
        private TextView nameText;

        private TextView timeText;
        private TextView timesText;

        private CardView cardView;

        public QrCodeHolder(View root) {
            super(root);
            this.root = root.findViewById(R.id.cl_background);
            nameText = root.findViewById(R.id.tv_qr_code_name);

            timeText = root.findViewById(R.id.tv_time);
            timesText = root.findViewById(R.id.tv_times);

            cardView = root.findViewById(R.id.cv_background);
        }
    }
}
