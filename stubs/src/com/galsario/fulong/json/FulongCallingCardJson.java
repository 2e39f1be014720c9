// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongCallingCardJson {
    public int id;
    public String name;
    public int getId() { return id; }
    public String getName() { return name; }
    public String link, download, supportLink, techName, techDomain, updatedAt;
    public int techId;
    public boolean suspended;
}
