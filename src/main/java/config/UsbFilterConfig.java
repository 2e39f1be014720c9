/*
 * Holds a USB filter as three ordered, duplicate-free lists: class numbers, vendor/product pairs
 * and class/subclass/protocol rules. The add methods check contains before adding, the remove
 * methods drop one matching entry, and every mutator returns this for chaining. Getters hand out
 * fresh copies so callers cannot change the internal lists, and pairs can also be read back packed
 * into ints.
 */
package config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * USB device filter sent to the daemon: allowed device/interface classes, allowed vendor/product
 * id pairs (packed as vid << 16 | pid when they travel as ints) and interface rules
 * (class/subclass/protocol) of the device groups that are allowed.
 */
public class UsbFilterConfig {

    public static class UsbIdPair {
        public final int vid;
        public final int pid;

        /**
         * Both ids are masked to 16 bits, so a vid of 0x12345 is stored as 0x2345.
         */
        public UsbIdPair(int vid, int pid) {
            this.vid = vid & 0xFFFF;
            this.pid = pid & 0xFFFF;
        }

        /**
         * Unpacks vid from the high half and pid from the low half: 0x12345678 gives vid 0x1234
         * and pid 0x5678. The unsigned shift keeps a high half of 0x8000 or more from coming out
         * negative.
         */
        public UsbIdPair(int packed) {
            this(packed >>> 16, packed);
        }

        /**
         * Packing is lossless because both fields fit in 16 bits. A vid of 0x8000 or more yields a
         * negative int, which the packed constructor still unpacks to the same pair.
         */
        public int toInt() {
            return (vid << 16) | pid;
        }

        @Override
        public boolean equals(Object o) {
            // Comparing packed values is the same as comparing vid and pid, since packing is
            // one-to-one.
            return o instanceof UsbIdPair && ((UsbIdPair) o).toInt() == toInt();
        }

        @Override
        public int hashCode() {
            return toInt();
        }

        @Override
        public String toString() {
            // Prints lowercase hex padded to four digits, so vid 0x1d and pid 0x2 print as
            // 001d:0002.
            return String.format("%04x:%04x", vid, pid);
        }
    }

    public static class Rule {
        public final int clazz;
        public final int subclass;
        public final int protocol;

        public Rule(int clazz, int subclass, int protocol) {
            this.clazz = clazz;
            this.subclass = subclass;
            this.protocol = protocol;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Rule && ((Rule) o).clazz == clazz && ((Rule) o).subclass == subclass
                    && ((Rule) o).protocol == protocol;
        }

        @Override
        public int hashCode() {
            // Fields of 0 to 255 pack without overlap. Larger values only add hash collisions,
            // because equals still compares each field.
            return (clazz << 16) | (subclass << 8) | protocol;
        }

        @Override
        public String toString() {
            return clazz + "/" + subclass + "/" + protocol;
        }
    }

    private final List<Integer> classes = new ArrayList<>();
    private final List<UsbIdPair> idPairs = new ArrayList<>();
    private final List<Rule> rules = new ArrayList<>();

    public UsbFilterConfig() {
    }

    /**
     * Copies the entries of other into this object's own lists, sharing the element objects, whose
     * fields are all final. A null other leaves all three lists empty.
     */
    public UsbFilterConfig(UsbFilterConfig other) {
        if (other != null) {
            classes.addAll(other.classes);
            idPairs.addAll(other.idPairs);
            rules.addAll(other.rules);
        }
    }

    public UsbFilterConfig addClass(int clazz) {
        if (!classes.contains(clazz)) classes.add(clazz);
        return this;
    }

    public UsbFilterConfig removeClass(int clazz) {
        // Boxing selects List.remove(Object), which removes the value; passing the plain int would
        // remove by index instead.
        classes.remove(Integer.valueOf(clazz));
        return this;
    }

    public UsbFilterConfig enableClass(int clazz) {
        return addClass(clazz);
    }

    public UsbFilterConfig disableClass(int clazz) {
        return removeClass(clazz);
    }

    public UsbFilterConfig clearClasses() {
        classes.clear();
        return this;
    }

    public UsbFilterConfig addRule(Rule rule) {
        if (rule != null && !rules.contains(rule)) rules.add(rule);
        return this;
    }

    public UsbFilterConfig removeRule(Rule rule) {
        rules.remove(rule);
        return this;
    }

    public List<Rule> getRules() {
        return new ArrayList<>(rules);
    }

    public UsbFilterConfig setIdPairs(List<UsbIdPair> pairs) {
        // Replaces the whole list. Routing through addIdPair drops null entries and duplicates,
        // and a null list leaves it empty.
        idPairs.clear();
        if (pairs != null) {
            for (UsbIdPair p : pairs) addIdPair(p);
        }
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
    public boolean equals(Object o) {
        if (!(o instanceof UsbFilterConfig)) return false;
        UsbFilterConfig c = (UsbFilterConfig) o;
        // List equality is order-sensitive, so two filters holding the same entries added in a
        // different order are not equal.
        return classes.equals(c.classes) && idPairs.equals(c.idPairs) && rules.equals(c.rules);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classes, idPairs, rules);
    }

    @Override
    public String toString() {
        return "UsbFilterConfig{classes=" + classes + ", idPairs=" + idPairs + ", rules=" + rules + '}';
    }
}
