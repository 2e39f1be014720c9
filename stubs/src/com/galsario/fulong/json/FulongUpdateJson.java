// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

/** The update server's answer: the newest version, its package url and release notes. */
public class FulongUpdateJson {
    public String version;
    public String url;
    public String notes;
    public String notesUrl;
    public String getVersion() { return version; }
    public String getUrl() { return url; }
    public String getNotes() { return notes; }
    public String getNotesUrl() { return notesUrl; }
}
