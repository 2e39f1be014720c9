package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * provide the basic profile information, and the widget list to build external presentation
 * layer
 */
public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = -7949375996323381396L;
    private final Logger mLogger = LoggerFactory.getLogger("ST-XPad");
    /**
     * list of widgets to be shown on remote display
     */
    private final ArrayList<WidgetInfo> widgets = new ArrayList<>();

    private final ArrayList<DeviceInfo> devices = new ArrayList<>();
    private String         mTitle;
    private String         mName;
    private float          mVersion;
    private int            mWidth;
    private int            mHeight;

    public ProfileInfo() {
    }

    public ProfileInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Widgets are deep-copied through copy(), and null entries are dropped. copyDevice always
     * throws, so copying a profile with any entry in its device list fails with
     * IllegalArgumentException.
     */
    public ProfileInfo(ProfileInfo info) {
        mTitle = info.getTitle();
        mName = info.getName();
        mVersion = info.getVersion();
        mWidth = info.getWidth();
        mHeight = info.getHeight();
        for (WidgetInfo item : info.getWidgetList()) {
            final WidgetInfo widget = copyWidget(item);
            if (widget != null) {
                widgets.add(widget);
            }
        }
        for (DeviceInfo item : info.getDeviceList()) {
            final DeviceInfo device = copyDevice(item);
            if (device != null) {
                devices.add(device);
            }
        }
    }

    // copying plain devices is not supported
    private DeviceInfo copyDevice(DeviceInfo item) {
        throw new IllegalArgumentException("invalid device: " + item);
    }

    private WidgetInfo copyWidget(WidgetInfo item) {
        if (item != null) {
            return item.copy();
        }
        return null;
    }

    /**
     * insert a new device to the profile, only widgets are kept
     *
     * @param device the new device to be added
     */
    public void addDevice(DeviceInfo device) {
        // Devices that are not widgets are dropped without notice. This method never adds to the
        // device list.
        if (device instanceof WidgetInfo) {
            widgets.add((WidgetInfo) device);
        }
    }

    /**
     * insert a new widget to the profile
     *
     * @param widget the new widget to be added
     */
    public void addWidget(WidgetInfo widget) {
        // A null widget is ignored, so the list never gets a null entry from here.
        if (null == widget) {
            return;
        }
        widgets.add(widget);
    }

    /**
     * Remove all the widget and devices.
     */
    public void clearContent() {
        widgets.clear();
        devices.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProfileInfo)) {
            return false;
        }
        ProfileInfo other = (ProfileInfo) o;
        // Float.compare makes NaN versions equal to each other.
        return Float.compare(mVersion, other.mVersion) == 0 && mWidth == other.mWidth
                && mHeight == other.mHeight && Objects.equals(mTitle, other.mTitle)
                && Objects.equals(mName, other.mName) && Objects.equals(widgets, other.widgets)
                && Objects.equals(devices, other.devices);
    }

    public List<DeviceInfo> getDeviceList() {
        return devices;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getVersion() {
        return mVersion;
    }

    /**
     * the list of widgets, which will be used to populate the GUI
     *
     * @return the list of widgets in the profile, which will be used to populate the GUI
     */
    public List<WidgetInfo> getWidgetList() {
        // Returns the live list. Changes made through it change the profile.
        return widgets;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTitle,
                            mName,
                            mVersion,
                            mWidth,
                            mHeight,
                            widgets,
                            devices);
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setVersion(float mVersion) {
        this.mVersion = mVersion;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    @Override
    public String toString() {
        // Width and height are not part of this text.
        return "ProfileInfo{" + "mTitle='" + mTitle + '\'' + ", mName='" + mName + '\''
                + ", mVersion=" + mVersion + ", widgets=" + widgets + ", devices=" + devices + '}';
    }
}
