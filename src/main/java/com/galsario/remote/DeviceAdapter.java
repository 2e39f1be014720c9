/*
 * Feeds a RecyclerView with a sorted list of devices, plus a header row that holds a show/hide
 * toggle and a footer, built on HeaderFooterAdapter's position handling. Devices enter through
 * addDevice, which keeps the list ordered by Device.compareTo, and leave through removeDevice or
 * clearDevices. The header toggle flips the adapter-wide visible flag and every device's hidden
 * field, and binding turns a hidden device into a GONE row. Mutators are marked for the main
 * thread, and they differ in whether they trigger a redraw themselves.
 */
package com.galsario.remote;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    /**
     * Backing list, kept sorted by addDevice; the constructor stores the caller's list as is, so
     * changes the caller makes to it show up here.
     */
    private List<Device> devices;

    /**
     * Holds the last value passed to setDevicesVisible; it starts true because the constructor
     * calls setDevicesVisible(true).
     */
    private boolean visible;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // only view type 0 is a device row
        if (getItemViewType(position) != 0 || !(holder instanceof DeviceViewHolder)) return;

        // Maps the adapter position to an index in devices through the base class before indexing.
        position = getDataPosition(position);
        final Device device = devices.get(position);
        final DeviceViewHolder dvHolder = (DeviceViewHolder) holder;
        int res;
        // Picks the OS icon; any OsType not listed here gets the default icon.
        switch (device.os) {
            case WIN:
                res = R.drawable.ic_os_windows;
                break;
            case MACOS:
                res = R.drawable.ic_os_mac;
                break;
            case LINUX:
                res = R.drawable.ic_os_linux;
                break;
            case CHROMEBOOK:
                res = R.drawable.ic_os_chromebook;
                break;
            case ANDROID:
                res = R.drawable.ic_os_android;
                break;
            case IOS:
                res = R.drawable.ic_os_ios;
                break;
            default:
                res = R.drawable.ic_os_default;
                break;
        }
        dvHolder.osIcon.setImageResource(res);
        dvHolder.nameView.setText(device.name);
        String addressText = null;
        if (device.address != null) {
            addressText = device.address.getHostAddress();
        }
        if (!TextUtils.isEmpty(device.extra)) {
            addressText = String.format(Locale.US, "%s (%s)", addressText, device.extra.replace("\"", "").trim());
            dvHolder.addressView.setVisibility(View.VISIBLE);
        } else {
            // Without an extra, the address line is GONE when there is no address text, so the row
            // keeps no empty line.
            dvHolder.addressView.setVisibility(TextUtils.isEmpty(addressText) ? View.GONE : View.VISIBLE);
        }
        dvHolder.addressView.setText(addressText);
        // Hidden devices become GONE rows but stay in the list, so they still count in
        // getDataCount and keep their positions.
        dvHolder.itemView.setVisibility(device.hidden ? View.GONE : View.VISIBLE);
        // The tag lets click handlers get back the Device bound to this row.
        dvHolder.itemView.setTag(device);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        View v;
        // 1: header with the visibility toggle, 2: footer, otherwise a device row
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(getFooterResId(), parent, false);
                viewHolder = new FooterViewHolder(v);
                break;
            case 1: {
                // Inflates the id from getHeaderCount; the constructor passes the count-header
                // layout to setHeaderCount.
                final View header = LayoutInflater.from(parent.getContext())
                        .inflate(getHeaderCount(), parent, false);
                final ImageButton button = header.findViewById(R.id.toggleButton);
                // The click flips visibility first and then sets the icon from isDevicesVisible,
                // so the icon always shows the adapter's new state.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.trace("v:{}", v);
                        setDevicesVisible(!isDevicesVisible());
                        button.setImageResource(isDevicesVisible() ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);
                    }
                });
                viewHolder = new HeaderViewHolder(header);
                break;
            }
            default:
                // Device rows inflate the id from getHeaderResId; the constructor passes
                // device_list_header to setHeaderResId.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(getHeaderResId(), parent, false);
                viewHolder = new DeviceViewHolder(v);
                break;
        }
        return viewHolder;
    }


    @Override
    public int getDataCount() {
        return devices.size();
    }

    /**
     * Sets hidden on every current device to the opposite of visible and redraws everything; a
     * device added later keeps its own hidden value, which is false unless the caller sets it.
     */
    @MainThread
    private void setDevicesVisible(boolean visible) {
        logger.trace("value:{}", visible);
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            device.hidden = !visible;
        }
        this.visible = visible;
        notifyDataSetChanged();
    }

    /**
     * With false, the list is emptied without notifying the view, leaving the redraw to a later
     * call such as removeDevice or the toggle.
     */
    @MainThread
    public void clearDevices(boolean immediate) {
        logger.trace("notifyChange:{}", immediate);
        devices.clear();
        if (immediate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Re-sorts the whole list after each insert so rows stay ordered by name, OS and address; it
     * does not notify, so the new row appears only at the next notifyDataSetChanged.
     */
    @MainThread
    public void addDevice(Device item) {
        logger.trace("item:{}", item);
        devices.add(item);
        Collections.sort(devices);
    }


    public int getDeviceCount() {
        return devices.size();
    }

    public boolean isDevicesVisible() {
        return visible;
    }


    /**
     * Device does not override equals, so remove matches only the same instance, not an
     * equal-looking device.
     */
    @MainThread
    public void removeDevice(Device item) {
        logger.trace("item:{}", item);
        devices.remove(item);
        notifyDataSetChanged();
    }

    public DeviceAdapter() {
        this(new ArrayList<Device>());
    }

    /**
     * Gives the base class its layouts, then setDevicesVisible(true) clears hidden on every device
     * in the given list and sets visible.
     */
    public DeviceAdapter(List<Device> items) {
        devices = items;
        setHeaderCount(R.layout.device_list_count_header);
        setHeaderResId(R.layout.device_list_header);
        setDevicesVisible(true);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView osIcon;
        public TextView nameView;
        public TextView addressView;
        public ImageView statusIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            osIcon = itemView.findViewById(R.id.osIcon);
            nameView = itemView.findViewById(R.id.deviceName);
            addressView = itemView.findViewById(R.id.deviceAddress);
            statusIcon = itemView.findViewById(R.id.statusIcon);
        }
    }

    /**
     * Plain data holder whose public fields callers set directly; hidden is the only field the
     * adapter itself writes.
     */
    public static class Device implements Comparable<Device> {
        enum OsType {
            WIN,
            MACOS,
            LINUX,
            CHROMEBOOK,
            ANDROID,
            IOS
        }

        @NonNull
        public OsType os;

        @NonNull
        public String name;

        @Nullable
        public InetAddress address;
        @Nullable
        public String extra;

        public boolean hidden;

        /**
         * Orders by name, then by OS enum order, then by host address string in reverse, but only
         * when both addresses exist. E.g. equal names with WIN and LINUX give 0 - 2 = -2, so the
         * Windows device sorts first. Equal names and OS with either address null give 0.
         */
        @Override
        public int compareTo(@NonNull Device d) {
            int diff = this.name.compareTo(d.name);
            if (diff == 0) {
                diff = os.ordinal() - d.os.ordinal();
            }
            if (diff == 0) {
                if (d.address != null && this.address != null) {
                    return d.address.getHostAddress().compareTo(this.address.getHostAddress());
                }
            }
            return diff;
        }

        @Override
        public String toString() {
            StringBuilder rule = new StringBuilder("<");
            rule.append("@0x");
            rule.append(Integer.toHexString(hashCode()));
            rule.append(" type:" + os);
            rule.append(" name:" + name);
            rule.append(" addr:<" + (address != null ? address.getHostAddress() : null) + ">");
            rule.append(" extra:<" + extra + ">");
            return rule.toString();
        }
    }
}
