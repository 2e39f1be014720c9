/*
 * Shows ServiceDesk channels as a RecyclerView list. setDevices copies every non-hidden
 * ChannelBean into the adapter's own list and redraws all rows, onCreateViewHolder inflates a
 * view-bound row, and onBindViewHolder fills in its name, session count, marker dot and online or
 * offline icon. Row taps go to whichever DeviceClickListener is set at the moment of the tap.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.ChannelBean;

import app.ui.binding.PointItemBinding2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceDesk device list adapter
 */

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * Keeps the generated binding so that binding can reach each row view without repeated
     * lookups.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final PointItemBinding2 binding;

        public DeviceViewHolder(PointItemBinding2 binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final Context context;
    /**
     * Owned by the adapter and refilled only through setDevices, so a caller's list is never held
     * directly.
     */
    private final List<ChannelBean> devices;
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    public interface DeviceClickListener {
        void onDeviceClick(View view, ChannelBean channelBean);
    }

    /**
     * Null until setListener is called, and taps before then are ignored rather than failing.
     */
    private DeviceClickListener listener;
    public DeviceAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }

    public void setListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears first, so a null list empties the display. Hidden entries are dropped: three beans
     * with the second hidden give two rows. The whole data set is reported as changed, so every
     * visible row rebinds.
     */
    public void setDevices(List<ChannelBean> list) {
        devices.clear();
        if (list != null) {
            for (ChannelBean channelBean : list) {
                if (channelBean.isHidden()) {
                    continue;
                }

                devices.add(channelBean);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        final ChannelBean bean = devices.get(position);
        holder.binding.itemName.setText(bean.getName());
        // The session number is made visible on every bind, so a reused holder always shows it,
        // including a count of 0.
        holder.binding.itemSessionNumber.setVisibility(View.VISIBLE);
        holder.binding.itemSessionNumber.setText(String.valueOf(bean.getSessionCount()));
        // INVISIBLE, unlike GONE, keeps the dot's layout space, so the row does not reflow when
        // the dot toggles.
        holder.binding.itemPoint.setVisibility(bean.isPointVisible() ? View.VISIBLE : View.INVISIBLE);
        if (bean.isOnline()) {
            holder.binding.itemIcon.setImageResource(R.drawable.ic_device_online);//online
        } else {
            holder.binding.itemIcon.setImageResource(R.drawable.ic_device_offline);//offline
        }
        // The bean is captured at bind time, but the listener field is read at click time, so a
        // listener set after binding still receives taps.
        holder.itemView.setOnClickListener(view->{
            if (listener != null) {
                listener.onDeviceClick(view, bean);
            }
        });
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        PointItemBinding2 binding = PointItemBinding2.inflate(LayoutInflater.from(context), parent, false);
        return new DeviceViewHolder(binding);
    }
}
