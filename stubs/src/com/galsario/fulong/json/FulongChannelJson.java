// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongChannelJson {
    public int id;
    public String name;
    public Boolean card;
    public int getId() { return id; }
    public String getName() { return name; }
    public Boolean getCard() { return card; }
    public boolean special, hidden, online, unread;
    public int sessionCount;
    public Long permission;
    public java.util.List<FulongTechnicianJson> technicians;
}
