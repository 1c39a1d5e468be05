/*
 * Shows one row per unlock channel, with a checkbox for each of up to two locks, marked by lock
 * numbers 1 and 2. Ticking a box writes the choice straight back into that lock's bean, so the
 * bound list itself holds the selection, and the caller reads it from its own list. The enabled
 * flag passed at construction makes every checkbox either editable or read-only.
 */
package com.taltalia.bell.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.extel.extelconnect.R;
import com.taltalia.bell.entity.qrCodeUnlock.UnlockChannelBean;

import java.util.List;

public class UnlockQrCodeAdapter extends RecyclerView.Adapter<UnlockQrCodeAdapter.UnlockQrCodeHolder> {

    private List<UnlockChannelBean> codes;
    /**
     * Applied to every lock checkbox on each bind; it cannot be changed after construction.
     */
    private boolean enabled;

    public UnlockQrCodeAdapter(List<UnlockChannelBean> code, boolean enabled) {
        this.codes = code;
        this.enabled = enabled;
    }

    @Override
    public UnlockQrCodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UnlockQrCodeHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    public UnlockQrCodeHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_add_unlock_qr_code, parent, false);
        return new UnlockQrCodeHolder(view);
    }

    public void bindHolder(UnlockQrCodeHolder holder, int position) {

        UnlockChannelBean qrCode = codes.get(position);
        holder.channelText.setText(qrCode.getChannelName());
        List<UnlockChannelBean.UnlockLockBean> locks = qrCode.getLocks();
        // A recycled holder may still show the second lock of the channel it showed before.
        holder.lock2Layout.setVisibility(View.GONE);

        // Locks numbered anything other than 1 or 2 are skipped. When a channel has two locks with
        // the same number, the later one overwrites the earlier one in its slot.
        for (final UnlockChannelBean.UnlockLockBean lock : locks) {

            if (lock.getLockNum() == 1) {//第一把锁
                holder.lock1Check.setEnabled(enabled);
                // Unlike the second lock's row, this row is never hidden; it is only made visible
                // here.
                holder.lock1Layout.setVisibility(View.VISIBLE);
                holder.lock1Text.setText(lock.getLockName());
                holder.lock1Check.setChecked(lock.isSelected());
                // A click listener is used rather than a checked-change listener, so setChecked
                // during binding never writes back into the bean. Only a user tap copies the box's
                // new state into the lock captured for this row.
                holder.lock1Check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lock.setSelected(holder.lock1Check.isChecked());
                    }
                });
            } else if (lock.getLockNum() == 2) {
                holder.lock2Check.setEnabled(enabled);
                // 有两把锁的时候才显示第二把锁的选择
                holder.lock2Layout.setVisibility(View.VISIBLE);
                holder.lock2Text.setText(lock.getLockName());
                holder.lock2Check.setChecked(lock.isSelected());
                holder.lock2Check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lock.setSelected(holder.lock2Check.isChecked());
                    }
                });

            }
        }

    }

    /**
     * channelLayout is looked up but not used during binding.
     */
    static class UnlockQrCodeHolder extends RecyclerView.ViewHolder {
        LinearLayout channelLayout;
        LinearLayout lock1Layout;
        LinearLayout lock2Layout;

        TextView channelText;

        TextView lock1Text;
        CheckBox lock1Check;

        TextView lock2Text;
        CheckBox lock2Check;

        public UnlockQrCodeHolder(View root) {
            super(root);
            channelLayout = root.findViewById(R.id.ll_channel);
            lock1Layout = root.findViewById(R.id.ll_lock1);
            lock2Layout = root.findViewById(R.id.ll_lock2);
            channelText = root.findViewById(R.id.tv_channel);
            lock1Text = root.findViewById(R.id.tv_lock1);
            lock1Check = root.findViewById(R.id.cb_lock1);
            lock2Text = root.findViewById(R.id.tv_lock2);
            lock2Check = root.findViewById(R.id.cb_lock2);
        }
    }

}
