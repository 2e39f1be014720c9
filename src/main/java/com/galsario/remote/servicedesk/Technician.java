/*
 * Immutable technician record built from a FulongTechnicianJson through TechnicianBuilder, whose
 * only job is to carry the JSON into the private constructor. The permission value becomes a
 * Capability, and privilege is read from its base bit.
 */
package com.galsario.remote.servicedesk;

import com.galsario.fulong.json.FulongTechnicianJson;

import java.io.Serializable;

public class Technician implements Serializable {
    public final int id;
    public final String email;
    public final String name;
    public final String group;
    public final Capability userPermission;
    private final int status;

    public boolean isActive() {
        // Any positive status counts as active; 0, which also results from building without JSON,
        // does not.
        return status > 0;
    }

    public boolean isPrivileged() {
        return userPermission.hasBaseCapability();
    }

    public boolean isNotPrivileged() {
        return !isPrivileged();
    }

    private Technician(TechnicianBuilder builder) {
        if (builder.json != null) {
            this.id = builder.json.getId();
            this.email = builder.json.getEmail();
            this.name = builder.json.getName();
            this.group = builder.json.getGroup();
            // A missing permission value becomes a Capability with an empty bitmap, so
            // isPrivileged then returns false instead of failing.
            this.userPermission = (builder.json.getUserPermission() != null) ? new Capability(builder.json.getUserPermission().longValue()) : new Capability();
            this.status = builder.json.getStatus();
        } else {
            this.id = 0;
            this.email = null;
            this.name = null;
            this.group = null;
            this.userPermission = new Capability();
            this.status = 0;
        }
    }

    public static class TechnicianBuilder {
        private FulongTechnicianJson json;

        public Technician build() {
            return new Technician(this);
        }

        public TechnicianBuilder setJson(FulongTechnicianJson json) {
            this.json = json;
            return this;
        }
    }
}
