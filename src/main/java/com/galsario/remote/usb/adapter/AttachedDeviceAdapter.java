/*
 * Flattens session groups into one row list: a SessionDeviceGroup header, then that group's
 * AdapterEntry rows. View type, layout and binding are chosen by which kind of object sits at each
 * position. Clicks reach the listener with the device and the checkbox's current state. The
 * adapter changes no entry itself, so a toggled box shows only what the user did until the caller
 * passes new groups to setGroups.
 */
package com.galsario.remote.usb.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.usb.UsbDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices redirected into sessions, a header row per session (the given session's in bold)
 * followed by its devices, each with an auto-redirect box and a release button.
 */
public class AttachedDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemActionListener {
        void onRelease(UsbDeviceInfo item, boolean checked);

        void onAutoRedirect(UsbDeviceInfo item, boolean checked);
    }

    private final OnItemActionListener listener;
    /**
     * The session whose header is drawn bold.
     */
    private final long sessionId;
    /**
     * This list holds only SessionDeviceGroup and AdapterEntry objects; any other object would hit
     * the AdapterEntry cast in onBindViewHolder.
     */
    private final List<Object> rows = new ArrayList<>();

    public AttachedDeviceAdapter(OnItemActionListener listener, long sessionId) {
        this.listener = listener;
        this.sessionId = sessionId;
    }

    public void setGroups(List<SessionDeviceGroup> groups) {
        // Clearing first makes each call a replacement, not an append. Groups of 2 and 1 devices
        // give 5 rows: header, device, device, header, device.
        rows.clear();
        for (SessionDeviceGroup group : groups) {
            rows.add(group);
            rows.addAll(group.devices);
        }
        // A full refresh, since no per-row change is worked out.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means header and 1 means device row; onCreateViewHolder chooses the layout by this
        // same number.
        return rows.get(position) instanceof SessionDeviceGroup ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(viewType == 0 ? R.layout.usb_session_header : R.layout.usb_attached_item, parent, false);
        // An empty anonymous subclass is used because ViewHolder is abstract; child views are
        // looked up again on each bind.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Object row = rows.get(position);
        if (row instanceof SessionDeviceGroup) {
            // The header layout's root view must be a TextView for this cast to work.
            final TextView header = (TextView) holder.itemView;
            header.setText(((SessionDeviceGroup) row).name);
            header.setTypeface(null, ((SessionDeviceGroup) row).sessionId == sessionId ? Typeface.BOLD : Typeface.NORMAL);
            return;
        }
        final AdapterEntry entry = (AdapterEntry) row;
        final CheckBox autoRedirect = holder.itemView.findViewById(R.id.usb_auto_redirect);
        ((TextView) holder.itemView.findViewById(R.id.usb_device_name)).setText(entry.device.getDisplayName());
        // Listeners are set again on every bind, so a recycled view reports the entry now bound to
        // it rather than an earlier one.
        autoRedirect.setChecked(entry.isAutoRedirect());
        // The box has already toggled when onClick runs, so isChecked gives the new state.
        autoRedirect.setOnClickListener(v -> listener.onAutoRedirect(entry.device, autoRedirect.isChecked()));
        // Release also passes the auto-redirect box's current state along with the device.
        holder.itemView.findViewById(R.id.usb_release).setOnClickListener(v -> listener.onRelease(entry.device, autoRedirect.isChecked()));
    }
}
