/*
 * Shows one name row per USB device from a private list. setDevices replaces that list with a
 * copy, and clearDevices empties it. A tap on a row hands that row's device to the
 * OnAttachListener. getDevices exposes the live list, so changes made through it bypass the
 * adapter's notifications.
 */
package com.galsario.remote.usb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.usb.UsbDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** This device's USB devices; tapping a row asks to redirect it. */
public class LocalDeviceAdapter extends RecyclerView.Adapter<LocalDeviceAdapter.ViewHolder> {

    public interface OnAttachListener {
        void onAttach(UsbDeviceInfo device);
    }

    private final OnAttachListener listener;
    /**
     * Not final because setDevices swaps in a new list. A reference taken earlier from getDevices
     * then no longer matches what is shown.
     */
    private List<UsbDeviceInfo> devices = new ArrayList<>();

    public LocalDeviceAdapter(OnAttachListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<UsbDeviceInfo> getDevices() {
        return devices;
    }

    /** The list is copied, so the caller may hand back the list getDevices returned. */
    public void setDevices(List<UsbDeviceInfo> list) {
        devices = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** With notify false the view is not told, so the caller must refresh it. */
    public void clearDevices(boolean notify) {
        devices.clear();
        if (notify) notifyDataSetChanged();
    }

    /**
     * Gives the same count as getItemCount.
     */
    public int getDeviceCount() {
        return devices.size();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.usb_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UsbDeviceInfo device = devices.get(position);
        holder.name.setText(device.getDisplayName());
        // The lambda captures the device object, not the position, so the listener gets the device
        // shown in this row.
        holder.itemView.setOnClickListener(v -> listener.onAttach(device));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per view and kept in the holder, so binding does no view search.
            name = itemView.findViewById(R.id.usb_device_name);
        }
    }
}
