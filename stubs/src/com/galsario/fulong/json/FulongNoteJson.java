// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongNoteJson {
    public int id;
    public String name;
    public String subject;
    public String text;
    public String updatedAt;
    public int getId() { return id; }
    public String getName() { return name; }
    public String getSubject() { return subject; }
    public String getText() { return text; }
    public String getUpdatedAt() { return updatedAt; }
}
