/*
 * Decides whether a USB device is supported, using a blacklist, a whitelist and a set of allowed
 * class codes; matchesDevice applies them in that order. It also converts class lists and
 * vendor/product pairs to and from int arrays, as used for sending a filter in a Bundle. The three
 * lists are CopyOnWriteArrayLists kept free of duplicates by contains checks, and each getter
 * returns a copy.
 */
package com.galsario.usb.service;

import config.UsbFilterConfig;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsbSupportFilter implements UsbDeviceFilter, UsbFilterEditor {
    /**
     * CopyOnWriteArrayList lets matching iterate a stable snapshot while another thread edits the
     * list; each write copies the whole array, which suits short, read-mostly lists.
     */
    private final List<Integer> classFilter = new CopyOnWriteArrayList<>();
    private final List<UsbFilterConfig.UsbIdPair> whitelist = new CopyOnWriteArrayList<>();
    private final List<UsbFilterConfig.UsbIdPair> blacklist = new CopyOnWriteArrayList<>();

    /**
     * Null input gives null, and null elements become 0; for example [3, null, 8] gives {3, 0, 8}.
     */
    public static int[] toIntArray(Collection<Integer> c) {
        if (c == null) {
            return null;
        }
        int[] result = new int[c.size()];
        int i = 0;
        for (Integer item : c) {
            result[i++] = item != null ? item : 0;
        }
        return result;
    }

    public static List<Integer> toIntegerList(int[] arr) {
        if (arr == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>(arr.length);
        for (int i : arr) {
            result.add(i);
        }
        return result;
    }

    /**
     * Each pair is packed with UsbIdPair.toInt() and null pairs become 0; toIdPairList reverses
     * this with the UsbIdPair(int) constructor.
     */
    public static int[] toIdArray(Collection<UsbFilterConfig.UsbIdPair> c) {
        if (c == null) {
            return null;
        }
        int[] result = new int[c.size()];
        int i = 0;
        for (UsbFilterConfig.UsbIdPair item : c) {
            result[i++] = item != null ? item.toInt() : 0;
        }
        return result;
    }

    public static List<UsbFilterConfig.UsbIdPair> toIdPairList(int[] arr) {
        if (arr == null) {
            return null;
        }
        List<UsbFilterConfig.UsbIdPair> result = new ArrayList<>(arr.length);
        for (int i : arr) {
            result.add(new UsbFilterConfig.UsbIdPair(i));
        }
        return result;
    }

    /**
     * Skips null items and items already present, relying on UsbIdPair equality.
     */
    private static void addAllUnique(List<UsbFilterConfig.UsbIdPair> target, Collection<UsbFilterConfig.UsbIdPair> source) {
        if (source == null) {
            return;
        }
        for (UsbFilterConfig.UsbIdPair item : source) {
            if (item != null && !target.contains(item)) {
                target.add(item);
            }
        }
    }

    public UsbSupportFilter() {
        // The default filter starts from UsbDeviceUtils.SUPPORTED_CLASSES.
        this(UsbDeviceUtils.SUPPORTED_CLASSES);
    }

    public UsbSupportFilter(int[] initClasses) {
        // A null array leaves the class list empty, so only whitelisted devices match.
        if (initClasses == null) {
            return;
        }
        for (int classValue : initClasses) {
            if (!classFilter.contains(classValue)) {
                classFilter.add(classValue);
            }
        }
    }

    @Override
    public List<Integer> getClasses() {
        // Returns a copy, so callers cannot change the filter through it.
        return new ArrayList<>(classFilter);
    }

    @Override
    public List<UsbFilterConfig.UsbIdPair> getBlacklist() {
        return new ArrayList<>(blacklist);
    }

    @Override
    public boolean isSupported(UsbDevice device) {
        if (device == null) {
            return false;
        }
        int vid = device.getVendorId();
        int pid = device.getProductId();
        int deviceClass = device.getDeviceClass();
        // Interface classes are only consulted when the device class is 0.
        int[] ifaceClasses = UsbDeviceUtils.getInterfaceClasses(device);
        return this.matchesDevice(vid, pid, deviceClass, ifaceClasses);
    }

    @Override
    public List<UsbFilterConfig.UsbIdPair> getWhitelist() {
        return new ArrayList<>(whitelist);
    }

    @Override
    public boolean isBlacklisted(UsbDevice device) {
        if (device == null) {
            return false;
        }
        // A null device counts as not blacklisted.
        return this.isInBlacklist(device.getVendorId(), device.getProductId());
    }

    @Override
    public UsbSupportFilter addBlacklist(int vid, int pid) {
        UsbFilterConfig.UsbIdPair pair = new UsbFilterConfig.UsbIdPair(vid, pid);
        if (!blacklist.contains(pair)) {
            blacklist.add(pair);
        }
        return this;
    }

    @Override
    public UsbSupportFilter addWhitelist(int vid, int pid) {
        UsbFilterConfig.UsbIdPair pair = new UsbFilterConfig.UsbIdPair(vid, pid);
        if (!this.whitelist.contains(pair)) {
            this.whitelist.add(pair);
        }
        return this;
    }

    @Override
    public UsbSupportFilter applyConfig(UsbFilterConfig config) {
        if (config != null) {
            if (config.getClasses() != null) {
                this.setClasses(config.getClasses());
            }
            if (config.getWhitelist() != null) {
                this.setWhitelist(config.getWhitelist());
            }
        }
        return this;
    }

    @Override
    public UsbSupportFilter clearWhitelist() {
        this.whitelist.clear();
        return this;
    }

    public boolean isInBlacklist(int vid, int pid) {
        return blacklist.contains(new UsbFilterConfig.UsbIdPair(vid, pid));
    }

    public boolean isClassAllowed(int deviceClass) {
        return this.classFilter.contains(deviceClass);
    }

    @Override
    public String toString() {
        return "UsbSupportFilter{" +
                "class=" + classFilter +
                ", whitelist=" + whitelist +
                ", blacklist=" + blacklist +
                '}';
    }

    /**
     * The blacklist wins over the whitelist, and the whitelist wins over the class check. For
     * example, with allowed classes {8}: an unlisted device of class 9 fails; an unlisted device
     * of class 0 with interface classes {3, 8} passes; and the same device on the blacklist fails
     * even if it is also whitelisted.
     */
    public boolean matchesDevice(int vid, int pid, int deviceClass, int[] ifaceClasses) {
        if (this.isInBlacklist(vid, pid)) {
            return false;
        }
        if (this.isInWhitelist(vid, pid)) {
            return true;
        }
        // Device class 0 means that each interface declares its own class, so the device matches
        // if any interface class is allowed.
        if (deviceClass == 0) {
            if (ifaceClasses == null) {
                return false;
            }
            for (int ifaceClass : ifaceClasses) {
                if (!this.isClassAllowed(ifaceClass)) continue;
                return true;
            }
            return false;
        }
        return this.isClassAllowed(deviceClass);
    }

    public boolean isInWhitelist(int vid, int pid) {
        return whitelist.contains(new UsbFilterConfig.UsbIdPair(vid, pid));
    }

    @Override
    public UsbSupportFilter removeWhitelist(int vid, int pid) {
        // The list holds no duplicates, so removing the first equal pair removes the entry
        // completely.
        this.whitelist.remove(new UsbFilterConfig.UsbIdPair(vid, pid));
        return this;
    }

    @Override
    public UsbSupportFilter setClasses(Collection<Integer> classes) {
        // Passing null clears every class, leaving the whitelist as the only way to match.
        this.classFilter.clear();
        if (classes != null) {
            for (Integer item : classes) {
                if (item == null || this.classFilter.contains(item)) continue;
                this.classFilter.add(item);
            }
        }
        return this;
    }

    @Override
    public UsbSupportFilter setBlacklist(Collection<UsbFilterConfig.UsbIdPair> blacklist) {
        // Clear-then-add replaces the whole list; null input leaves it empty.
        this.blacklist.clear();
        UsbSupportFilter.addAllUnique(this.blacklist, blacklist);
        return this;
    }

    @Override
    public UsbSupportFilter setWhitelist(Collection<UsbFilterConfig.UsbIdPair> whitelist) {
        this.whitelist.clear();
        UsbSupportFilter.addAllUnique(this.whitelist, whitelist);
        return this;
    }
}
