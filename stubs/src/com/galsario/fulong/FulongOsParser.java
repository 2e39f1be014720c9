// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong;

/** Splits the backend's os text into a display name and an os type. */
public final class FulongOsParser {
    public final String name;
    public final OsType type;

    private FulongOsParser(String name, OsType type) {
        this.name = name;
        this.type = type;
    }

    public static FulongOsParser parse(String os) {
        return new FulongOsParser(os == null ? "" : os.trim(), OsType.parse(os));
    }
}
