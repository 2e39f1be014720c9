// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongNotificationJson {
    public Integer id;
    public String kind;
    public String text;
    public String until;
    public Integer getId() { return id; }
    public String getKind() { return kind; }
    public String getText() { return text; }
    public String getUntil() { return until; }
}
