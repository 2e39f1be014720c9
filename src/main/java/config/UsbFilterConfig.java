package config;

import java.util.ArrayList;
import java.util.List;

/**
 * USB device filter sent to the daemon: allowed device/interface classes and allowed vendor/product
 * id pairs (packed as vid << 16 | pid when they travel as ints).
 */
public class UsbFilterConfig {

    public static class UsbIdPair {
        public final int vid;
        public final int pid;

        public UsbIdPair(int vid, int pid) {
            this.vid = vid & 0xFFFF;
            this.pid = pid & 0xFFFF;
        }

        public UsbIdPair(int packed) {
            this(packed >>> 16, packed);
        }

        public int toInt() {
            return (vid << 16) | pid;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UsbIdPair && ((UsbIdPair) o).toInt() == toInt();
        }

        @Override
        public int hashCode() {
            return toInt();
        }

        @Override
        public String toString() {
            return String.format("%04x:%04x", vid, pid);
        }
    }

    private final List<Integer> classes = new ArrayList<>();
    private final List<UsbIdPair> idPairs = new ArrayList<>();

    public UsbFilterConfig() {
    }

    public UsbFilterConfig(UsbFilterConfig other) {
        classes.addAll(other.classes);
        idPairs.addAll(other.idPairs);
    }

    public UsbFilterConfig addClass(int clazz) {
        if (!classes.contains(clazz)) classes.add(clazz);
        return this;
    }

    public UsbFilterConfig removeClass(int clazz) {
        classes.remove(Integer.valueOf(clazz));
        return this;
    }

    public UsbFilterConfig addIdPair(UsbIdPair pair) {
        if (pair != null && !idPairs.contains(pair)) idPairs.add(pair);
        return this;
    }

    public UsbFilterConfig addCode(int code) {
        return addIdPair(new UsbIdPair(code));
    }

    public List<Integer> getClasses() {
        return new ArrayList<>(classes);
    }

    public List<UsbIdPair> getIdPairs() {
        return new ArrayList<>(idPairs);
    }

    public List<UsbIdPair> getWhitelist() {
        return getIdPairs();
    }

    public List<Integer> getVidPids() {
        List<Integer> codes = new ArrayList<>();
        for (UsbIdPair p : idPairs) codes.add(p.toInt());
        return codes;
    }

    public List<Integer> getCodes() {
        return getVidPids();
    }

    @Override
    public String toString() {
        return "UsbFilterConfig{classes=" + classes + ", idPairs=" + idPairs + '}';
    }
}
