/*
 * Copies a team from a FulongTeamJson into serializable objects: the caller's name and alias, a
 * TeamDetail with the JSON's capacity, id, name, owner and time left, and a TeamUser with its
 * role, spid and status. The constructor is the only place the outer fields are set, and it fills
 * the nested objects through their setters. A null JSON leaves detail null, and a JSON without a
 * user leaves the detail's user null, so readers must check both.
 */
package com.galsario.remote.preference;

import com.galsario.fulong.json.FulongTeamJson;

import java.io.Serializable;

public class TeamInfo implements Serializable {
    private String name;
    private String teamAlias;
    private TeamDetail detail;

    /**
     * teamName and alias are kept apart from the JSON's own name; TeamAdapter shows the first as
     * the item name and the detail's name as the team name.
     */
    public TeamInfo(String teamName, String alias, FulongTeamJson teamJson) {
        this.name = teamName;
        this.teamAlias = alias;

        if (teamJson != null) {
            detail = new TeamDetail();
            detail.setCapacity(teamJson.getCapacity());
            detail.setId(teamJson.getId());
            detail.setName(teamJson.getName());
            detail.setOwner(teamJson.getOwner());
            detail.setTimeLeft(teamJson.getTimeLeft());

            FulongTeamJson.FulongUserJson userJson = teamJson.getUser();
            if (userJson != null) {
                TeamUser user = new TeamUser();
                user.setRole(userJson.getRole());
                user.setSpid(userJson.getSpid());
                user.setStatus(userJson.getStatus());
                detail.setUser(user);
            }
        }
    }

    public String getName() {
        return name;
    }

    public TeamDetail getDetail() {
        return detail;
    }

    public String getTeamAlias() {
        return teamAlias;
    }

    /**
     * Every field is boxed, so any of them can hold null.
     */
    public static class TeamDetail implements Serializable {
        private Integer capacity;
        private Integer timeLeft;
        private String owner;
        private String name;
        private Integer id;
        private TeamUser user;

        public Integer getCapacity() {
            return capacity;
        }

        public Integer getId() {
            return id;
        }

        public String getOwner() {
            return owner;
        }

        public Integer getTimeLeft() {
            return timeLeft;
        }

        public TeamUser getUser() {
            return user;
        }

        public void setCapacity(Integer capacity) {
            this.capacity = capacity;
        }

        public String getName() {
            return name;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setTimeLeft(Integer timeLeft) {
            this.timeLeft = timeLeft;
        }

        public void setUser(TeamUser user) {
            this.user = user;
        }
    }

    /**
     * status is a Boolean, so besides true and false it can be null.
     */
    public static class TeamUser implements Serializable {
        private String role;
        private String spid;
        private Boolean status;

        public String getRole() {
            return role;
        }

        public String getSpid() {
            return spid;
        }

        public Boolean getStatus() {
            return status;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setSpid(String spid) {
            this.spid = spid;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }
    }
}
