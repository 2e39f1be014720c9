// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongTechnicianJson {
    public int id;
    public String email;
    public String name;
    public String group;
    public Long userPermission;
    public int status;
    public int getId() { return id; }
    public String getEmail() { return email; }
    public String getName() { return name; }
    public String getGroup() { return group; }
    public Long getUserPermission() { return userPermission; }
    public int getStatus() { return status; }
}
