// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

public class FulongTeamJson {
    public Integer capacity;
    public Long id;
    public String name;
    public String owner;
    public Integer timeLeft;
    public FulongUserJson user;
    public Integer getCapacity() { return capacity; }
    public Long getId() { return id; }
    public String getName() { return name; }
    public String getOwner() { return owner; }
    public Integer getTimeLeft() { return timeLeft; }
    public FulongUserJson getUser() { return user; }
    public static class FulongUserJson {
        public String role;
        public String spid;
        public Boolean status;
        public String getRole() { return role; }
        public String getSpid() { return spid; }
        public Boolean getStatus() { return status; }
    }
}
