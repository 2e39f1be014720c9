// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** Operating system family of a computer, parsed from the backend's os text. */
public enum OsType {
    UNKNOWN(0), WINDOWS(1), MAC(2), LINUX(3), ANDROID(4), IOS(5);

    public final int value;

    OsType(int value) {
        this.value = value;
    }

    public static OsType parse(String os) {
        if (os == null) return UNKNOWN;
        String s = os.toLowerCase(java.util.Locale.ROOT);
        if (s.contains("win")) return WINDOWS;
        if (s.contains("mac") || s.contains("darwin")) return MAC;
        if (s.contains("android")) return ANDROID;
        if (s.contains("ios")) return IOS;
        if (s.contains("linux") || s.contains("ubuntu") || s.contains("debian")) return LINUX;
        return UNKNOWN;
    }
}
